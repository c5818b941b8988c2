// Stand-in for the Tencent IM SDK's sign-in part (own code written from its callers, not recalled from the real SDK).
package tencent.tls.platform;

public class TLSUserInfo {
    public String identifier;
}
