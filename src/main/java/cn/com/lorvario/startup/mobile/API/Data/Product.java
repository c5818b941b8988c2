/*
 * Product with a numeric contentId and a string id; isSelect records whether it is selected.
 */
package cn.com.lorvario.startup.mobile.API.Data;

public class Product {
    public int contentId ;
    public String id ;
    public String imageUrl;
    public double price;
    public String title;
    public String description;
    public boolean isSelect;    //是否选择
}
