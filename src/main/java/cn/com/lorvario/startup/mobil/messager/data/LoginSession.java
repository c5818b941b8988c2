/*
 * Holds one IM login as a plain Serializable bean that setters fill field by field, with nothing
 * checked, so it can go wherever Serializable is accepted.
 */
package cn.com.lorvario.startup.mobil.messager.data;

import java.io.Serializable;

/**
 * An IM login: the way (Constants.NON_LOGIN), the identifier and its user sig.
 */
public class LoginSession implements Serializable {

    private int loginWay;
    private String identifer;
    private String access_token;

    public void setLoginWay(int loginWay) {
        this.loginWay = loginWay;
    }

    public String getIdentifer() {
        return identifer;
    }

    public void setIdentifer(String identifer) {
        this.identifer = identifer;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    @Override
    public String toString() {
        // access_token is left out of the text, so logging a session does not print the sig.
        return "LoginSession{" + loginWay + ", " + identifer + "}";
    }
}
