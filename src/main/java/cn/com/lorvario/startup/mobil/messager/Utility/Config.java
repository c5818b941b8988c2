/*
 * Global settings that other code can change at run time: the local log switch, the API base URL,
 * and the marker that starts user data inside a QR code.
 */
package cn.com.lorvario.startup.mobil.messager.Utility;

/**
 * 应用配置
 */
public class Config {
    public static boolean LOG_PRINT = true;               // 是否打印本地log
    public static String HOST = "http://203.0.113.10:8080/stpapi/";    // API HOST
    public static String QR_CODE_ID_TAG = "$_";           // 二维码中用户数据标记起始字符

    // The "startup.server" setting points the messager at the same server as the app's Config.
    static {
        String server = System.getProperty("startup.server");
        if (server != null) {
            HOST = server + "stpapi/";
        }
    }
}
