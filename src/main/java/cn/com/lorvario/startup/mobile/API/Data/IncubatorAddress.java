/*
 * Address parts that Incubator.toString joins province first, plus postal code and lat/lon
 * coordinates.
 */
package cn.com.lorvario.startup.mobile.API.Data;

/**
 * 描述 基地地址
 */
public class IncubatorAddress {
    public String province;
    public String city;
    public String county;
    public String street;
    public String postalCode;
    public double lat;
    public double lon;
}
