package com.nortalio.sdk.callback;

/**
 * LOGIN result: the user name and the login type (1 account, 2 Facebook, 3 new account, 4 guest,
 * 6 Google, 7 LINE) beside the user id.
 */
public class LoginResult extends Result {

    private String userName;
    /**
     * This stays 0 until it is set. The class comment lists the other values.
     */
    private int loginType;

    public LoginResult() {
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    @Override
    public String toString() {
        // The base fields come first, then the login fields.
        return super.toString() + "LoginResult{" +
                "userName='" + userName + '\'' +
                ", loginType=" + loginType +
                '}';
    }
}
