/*
 * Order returned by ResourcesService.purchase; its string orderId is what the PayService payment
 * calls take.
 */
package cn.com.lorvario.startup.mobile.API.Data;

public class Order {
    public String orderId;
    public String orderName;
    public String category;
    public String status;
    public String paymentType; //直接购物、购物车、合作、APP
    public double total;
    public long date;
}
