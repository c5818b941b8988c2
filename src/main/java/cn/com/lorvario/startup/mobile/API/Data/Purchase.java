package cn.com.lorvario.startup.mobile.API.Data;

/**
 * 描述  购买
 */
public class Purchase {
    /**
     * contentId is a String here, though Product holds it as an int.
     */
    public String contentId ;
    public int count;       //数量
}
