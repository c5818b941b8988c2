/*
 * Pairs a ShoppingOrder with the array of OrderItem rows belonging to it.
 */
package cn.com.lorvario.startup.mobile.API.Data;

/**
 * 描述 订单详情
 */
public class ShoppingOrderDetail {

    public ShoppingOrder order;

    public OrderItem[] orderItem;
}
