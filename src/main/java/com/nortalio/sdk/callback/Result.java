/*
 * Carries one SDK answer to IGBCallback listeners: the server's message, code and user id, a
 * status string, the callback type, and, for list, order and verify replies, a data array, price
 * and revenue. GBHttpHelper fills it from a reply JSON in which code 0 means success, and
 * subclasses such as LoginResult add their own fields.
 */
package com.nortalio.sdk.callback;

import org.json.JSONArray;

/**
 * Base result handed to IGBCallback listeners; type tells which SDK call it answers.
 */
public class Result {

    private String message;
    private int code;
    private String userId;
    private String status;
    /**
     * Starts as DEFAULT, so a result built with the no-argument constructor and never given
     * setType still has a type rather than null.
     */
    private GBConstants.GBCallbackType type = GBConstants.GBCallbackType.DEFAULT;
    /**
     * Stays null unless set; GBHttpHelper takes it from the reply's "data" array, which
     * optJSONArray leaves null when the key is absent.
     */
    private JSONArray data;
    private int price;
    private int revenue;

    public Result() {
    }

    public Result(String message, int code, String userId, GBConstants.GBCallbackType type) {
        this.message = message;
        this.code = code;
        this.userId = userId;
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public GBConstants.GBCallbackType getType() {
        return type;
    }

    public void setType(GBConstants.GBCallbackType type) {
        this.type = type;
    }

    public JSONArray getData() {
        return data;
    }

    public void setData(JSONArray data) {
        this.data = data;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getRevenue() {
        return revenue;
    }

    public void setRevenue(int revenue) {
        this.revenue = revenue;
    }

    @Override
    public String toString() {
        // Leaves out data, price and revenue, so log lines show only the scalar fields;
        // LoginResult appends its own fields after this string.
        return "Result{" +
                "message='" + message + '\'' +
                ", code=" + code +
                ", userId='" + userId + '\'' +
                ", status='" + status + '\'' +
                ", type=" + type +
                '}';
    }
}
