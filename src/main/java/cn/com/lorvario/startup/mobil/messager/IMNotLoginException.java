/*
 * Checked exception that sendMessageToIM throws while no IM login is active.
 */
package cn.com.lorvario.startup.mobil.messager;

public class IMNotLoginException extends Exception {
}
