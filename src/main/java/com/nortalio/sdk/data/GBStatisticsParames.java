/*
 * Carries the values of one statistics report as a mutable bean with a getter and setter for each
 * field: server, login type, order, payment, product and role data. The no-argument constructor
 * starts every String as an empty string and both int fields at 0. The eleven-argument constructor
 * stores its arguments exactly as given, nulls included. No method checks or converts a value, so
 * a report holds whatever the caller last set.
 */
package com.nortalio.sdk.data;

public class GBStatisticsParames {

    /**
     * 服务器ID
     */
    private String serverId;
    /**
     * 登陆类型
     */
    private String loginType;
    /**
     * 订单号
     */
    private String payOrderNumber;
    /**
     * 支付总额
     */
    private int payAmount;
    /**
     * 平台币的单位
     */
    private String currencyType;
    /**
     * 支付方式
     */
    private String paymentType;
    /**
     * 角色等级
     */
    private String roleLevel;
    /**
     * 商品数量
     */
    private int productNum;
    /**
     * 商品Id
     */
    private String productId;
    /**
     * 角色名称
     */
    private String roleName;
    /**
     * 角色id
     */
    private String roleId;

    /**
     * Because every String starts non-null here, each getter returns a non-null value unless a
     * setter or the other constructor has stored null.
     */
    public GBStatisticsParames()
    {
        serverId = "";
        loginType = "";
        payOrderNumber = "";
        payAmount = 0;
        currencyType = "";
        paymentType = "";
        roleLevel = "";
        productNum = 0;
        productId = "";
        roleName = "";
        roleId = "";
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getPayOrderNumber() {
        return payOrderNumber;
    }

    public void setPayOrderNumber(String payOrderNumber) {
        this.payOrderNumber = payOrderNumber;
    }

    public int getPayAmount() {
        return payAmount;
    }

    /**
     * Stored as an int with no unit or range check; zero or a negative amount is kept unchanged.
     */
    public void setPayAmount(int payAmount) {
        this.payAmount = payAmount;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getProductNum() {
        return productNum;
    }

    /**
     * Like payAmount, any int is accepted, including zero and negative counts.
     */
    public void setProductNum(int productNum) {
        this.productNum = productNum;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleId() {return roleId;}

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }


    @Override
    public String toString() {
        // Lists all eleven fields in declaration order. String values are wrapped in single
        // quotes; the two int fields are printed bare.
        return "GBStatisticsParames{" +
                ", serverId='" + serverId + '\'' +
                ", loginType='" + loginType + '\'' +
                ", payOrderNumber='" + payOrderNumber + '\'' +
                ", payAmount=" + payAmount +
                ", currencyType='" + currencyType + '\'' +
                ", paymentType='" + paymentType + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", productNum=" + productNum +
                ", productId='" + productId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleId='" + roleId + '\'' +
                '}';
    }

    /**
     * Arguments follow the field order, with payAmount fourth and productNum eighth as the only
     * int positions. Two String arguments given in the wrong order still compile and land in the
     * wrong fields.
     */
    public GBStatisticsParames(String serverId,
                         String loginType, String payOrderNumber, int payAmount,
                         String currencyType,String paymentType, String roleLevel, int productNum
            , String productId, String roleName,String roleId) {
        this.serverId = serverId;
        this.loginType = loginType;
        this.payOrderNumber = payOrderNumber;
        this.payAmount = payAmount;
        this.currencyType = currencyType;
        this.paymentType = paymentType;
        this.roleLevel = roleLevel;
        this.productNum = productNum;
        this.productId = productId;
        this.roleName = roleName;
        this.roleId  = roleId;

    }
}
