/*
 * One cart entry from ResourcesService.shoppingCars, with string id and contentId, count, price
 * and category name; isSelect holds a selection flag.
 */
package cn.com.lorvario.startup.mobile.API.Data;

public class ShopCarProduct {
    public String id;      //id
    public String contentId;
    public String title;    //标题
    public String description;   //描述
    public int count;       //数量
    public double price;    //价格
    public String categoryName;     //类型名称
    public boolean isSelect;
}
