/*
 * One row of an order detail; isCategory marks rows that stand for a category.
 */
package cn.com.lorvario.startup.mobile.API.Data;

/**
 * 描述 订单项目
 */
public class OrderItem {
    public int id;
    public String productName;
    public String category;
    public double price;

    public boolean isCategory;      //是否为分类
}
