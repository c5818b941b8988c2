/*
 * Payment parameters returned by PayService.wxpay: app, partner and prepay ids, nonce, timestamp,
 * sign and package.
 */
package cn.com.lorvario.startup.mobile.API.Data;

public class WxPay {
   public String appid;
   public String noncestr;
   public String prepayid;
   public String timestamp;
   public String sign;
   public String partnerid;
   public String pkg;

}
