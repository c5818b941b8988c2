/*
 * Extends Code with a ddouId, so a code response can also carry that id.
 */
package cn.com.lorvario.startup.mobile.API.Data;

public class DdouGotoLoginOrRegisterError extends Code {
    public String ddouId;
}
