/*
 * Holds the payInfo string that PayService.alipay returns for an order.
 */
package cn.com.lorvario.startup.mobile.API.Data;

public class AliPay {
   public String payInfo;
}
