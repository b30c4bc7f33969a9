/*
 * Holds the outcome of initialization: an access token, its token type and two expiry integers, on
 * top of what Result carries. MainAc reads getAccessAoken only when getCode equals
 * RESPONSE_SUCCESS.
 */
package com.nortalio.sdk.callback;

public class InitResult extends Result {

    public InitResult(String accessAoken, String tokenType, int expires, int expiresIn) {
        this.accessAoken = accessAoken;
        this.tokenType = tokenType;
        this.expires = expires;
        this.expiresIn = expiresIn;
    }

    /**
     * Defaults mark absent data: empty strings for token and type, and -1 for both expiry values,
     * so an unset expiry can be told apart from 0.
     */
    public InitResult() {
        this.accessAoken = "";
        this.tokenType = "";
        this.expires = -1;
        this.expiresIn = -1;
    }

    String accessAoken;
    String tokenType;
    int expires;
    int expiresIn;

    /**
     * Passes message, code and userId to Result with the callback type fixed to DEFAULT, then sets
     * the token fields itself.
     */
    public InitResult(String message, int code, String userId, String accessAoken, String tokenType, int expires, int expiresIn) {
        super(message, code, userId, GBConstants.GBCallbackType.DEFAULT);
        this.accessAoken = accessAoken;
        this.tokenType = tokenType;
        this.expires = expires;
        this.expiresIn = expiresIn;
    }

    public String getAccessAoken() {
        return accessAoken;
    }

    public void setAccessAoken(String accessAoken) {
        this.accessAoken = accessAoken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public int getExpires() {
        return expires;
    }

    public void setExpires(int expires) {
        this.expires = expires;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    @Override
    public String toString() {
        // Puts Result's own toString first, so inherited fields appear before the token fields.
        return super.toString()+"InitResult{" +
                "accessAoken='" + accessAoken + '\'' +
                ", tokenType='" + tokenType + '\'' +
                ", expires=" + expires +
                ", expiresIn=" + expiresIn +
                '}';
    }
}
