/*
 * Single integer result, which ResourcesService.shoppingCarCount returns for a user's cart.
 */
package cn.com.lorvario.startup.mobile.API.Data;

public class Count {
    public int count;//需要获取的数字

}
