/*
 * Category entry listed by ResourcesService.categorys, with a numeric id and a string categoryid.
 */
package cn.com.lorvario.startup.mobile.API.Data;

/**
 * 描述 产品 分类
 */
public class ProductCategory {
    public int id;
    public String name;
    public String categoryid;
}
