/*
 * Order summary with integer orderId, name, total and a boxed Long date that may be null.
 */
package cn.com.lorvario.startup.mobile.API.Data;

public class ShoppingOrder {
    public int orderId;
    public String orderName;
    public double total;
    public Long date;
}
