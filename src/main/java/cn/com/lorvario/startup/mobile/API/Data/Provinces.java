/*
 * Region entry used for provinces, cities and counties; toString returns only the name.
 */
package cn.com.lorvario.startup.mobile.API.Data;

/**
 * 描述 省份 城市 县
 */
public class Provinces {
    public int id;
    public String code;
    public String name;

    @Override
    public String toString() {
        return name;
    }
}
