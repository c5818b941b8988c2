/*
 * Static settings for the TLS and IM SDKs: a timeout that setTimeout overwrites, version and
 * locale codes, and the fixed app ID and account type used at init and login.
 */
package cn.com.lorvario.startup.mobil.messager;

public class TLSConfiguration {

		public static int TIMEOUT = 8000;						
		public static String APP_VERSION = "1.0";
		public static int LANGUAGE_CODE = 2052;
		public static String COUNTRY_CODE = "86";
        public static final int ACCOUNT_TYPE = 3356;
        public static final int SDK_APPID = 1400006580;

		public TLSConfiguration() {
		}
		public static void setTimeout(int timeout){
			TIMEOUT = timeout;
		}
}
