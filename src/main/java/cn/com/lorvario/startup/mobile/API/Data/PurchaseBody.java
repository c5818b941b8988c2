/*
 * Body for ResourcesService.purchase: items with content ids and counts, plus a description.
 */
package cn.com.lorvario.startup.mobile.API.Data;

import java.util.ArrayList;

public class PurchaseBody {
    public ArrayList<Purchase> items;
    public String description;
}
