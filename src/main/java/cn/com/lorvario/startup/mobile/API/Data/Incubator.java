package cn.com.lorvario.startup.mobile.API.Data;

import android.text.TextUtils;

/**
 * 描述 基地
 */
public class Incubator {
    public int id;
    public String name;
    public IncubatorContent content;
    public IncubatorAddress address;
    public int memberCount;     //基地人数

    /**
     * Joins province, city, county and street in that order with no separator, skipping null or
     * empty parts. For example, A, B, C and an empty street give "ABC". address must be non-null.
     */
    @Override
    public String toString(){

        StringBuilder bulder = new StringBuilder();

        if(!TextUtils.isEmpty(address.province)){
            bulder.append(address.province);
        }

        if(!TextUtils.isEmpty(address.city)){
            bulder.append(address.city);
        }

        if(!TextUtils.isEmpty(address.county)){
            bulder.append(address.county);
        }

        if(!TextUtils.isEmpty(address.street)){
            bulder.append(address.street);
        }


        return bulder.toString();
    }
}
