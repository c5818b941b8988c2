/*
 * Holds global settings as mutable static fields: a logging switch, an environment flag, server
 * base URLs, login and protocol page URLs, and the SMS code timer. IS_PRD picks between the two
 * address sets when the class initializes. The static block may then override those addresses from
 * a system property.
 */
package cn.com.lorvario.startup.mobile.Utility;

public class Config {
    public static boolean LOG_PRINT = true;
    public static boolean IS_PRD = true; //是否是最终生产环境

    /**
     * Field initializers run in textual order, so IS_PRD must stay declared above every field that
     * reads it. Changing IS_PRD at runtime does not recompute these values.
     */
    public static String HOST = IS_PRD ?  "http://203.0.113.1:8080/stpapi/" : "http://203.0.113.2:9002/stpapi/";
    public static String WX_APP_ID = "YOUR_WX_APP_ID";
    public static int REGISTER_CODES_TIME = 30; // 发送短信 验证码 的获取时间
    public static String DDOU_LOGIN_URL_STAGE = "http://203.0.113.3:5105/oauth2/authorize?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&redirect_uri=http://localhost/Callback&response_type=token";
    public static String DDOU_LOGIN_JUMP_URL_STAGE = "http://203.0.113.3:5105/oauth2/authorize";

    public static String DDOU_LOGIN_URL_PRE = "http://203.0.113.4:8080/oauth2/authorize?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&redirect_uri=http://localhost/Callback&response_type=token&scope=basic%20comments%20likes%20relationships";
    public static String DDOU_LOGIN_JUMP_URL_PRD = "http://203.0.113.4:8080/oauth2/authorize";

    public static String DDOU_LOGIN_URL = IS_PRD ? DDOU_LOGIN_URL_PRE : DDOU_LOGIN_URL_STAGE;
    public static String DDOU_LOGIN_JUMP_URL = IS_PRD ? DDOU_LOGIN_JUMP_URL_PRD : DDOU_LOGIN_JUMP_URL_STAGE;

    public static String PROTOCOL_URL_STAGE = "http://203.0.113.2:9002/service-agree.html";
    public static String PROTOCOL_URL_PRD = "http://203.0.113.1:8080/service-agree.html";
    public static String PROTOCOL_URL = IS_PRD ? PROTOCOL_URL_PRD :  PROTOCOL_URL_STAGE;

    public static String STATIC_MAP_URL = "http://api.map.baidu.com/staticimage";

    // The "startup.server" setting (a system property, e.g. http://127.0.0.1:8080/) points the app at
    // another server; without it the addresses above stay.
    static {
        String server = System.getProperty("startup.server");
        if (server != null) {
            // The property value is appended as is, so it must end with a slash.
            HOST = server + "stpapi/";
            // Both login URLs begin with their jump URL, so replacing that prefix swaps the host
            // but keeps the client id, redirect and scope query. This line must run before
            // DDOU_LOGIN_JUMP_URL is reassigned, or the old prefix would no longer match.
            DDOU_LOGIN_URL = DDOU_LOGIN_URL.replace(DDOU_LOGIN_JUMP_URL, server + "oauth2/authorize");
            DDOU_LOGIN_JUMP_URL = server + "oauth2/authorize";
            PROTOCOL_URL = server + "service-agree.html";
            STATIC_MAP_URL = server + "staticimage";
        }
    }
}
