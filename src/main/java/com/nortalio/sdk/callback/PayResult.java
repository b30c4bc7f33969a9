/*
 * Carries the details of a purchase: the amount, developer payload, purchase token, order ids
 * under three names (googleOrderId, cpOrderId, nortalioOrderId) and extInfo. getInStance creates
 * one shared instance on its first call and returns that same object afterwards, so a setter
 * called through any reference to it changes what every other holder sees.
 */
package com.nortalio.sdk.callback;

public class PayResult extends Result {

    /**
     * Stored as an int, while MainAc puts GB_AMOUNT into the pay Bundle as the string "30".
     */
    private int amount;
    private String developerPayload;
    private String purchaseToken;

    private String googleOrderId;
    private String cpOrderId;
    private String nortalioOrderId;
    private String extInfo;

    /**
     * Public and static, so code can read or replace the shared instance directly without going
     * through getInStance.
     */
    public static PayResult payResult;

    public static PayResult getInStance() {
        if (payResult == null) {
            payResult = new PayResult();
        }
        return payResult;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getGoogleOrderId() {
        return googleOrderId;
    }

    public void setGoogleOrderId(String googleOrderId) {
        this.googleOrderId = googleOrderId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getNortalioOrderId() {
        return nortalioOrderId;
    }

    public void setNortalioOrderId(String nortalioOrderId) {
        this.nortalioOrderId = nortalioOrderId;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    @Override
    public String toString() {
        // Lists only the order and token fields; the amount and anything from Result are left out,
        // whereas InitResult's toString puts super.toString() first.
        return "PayResult{" +
                "googleOrderId='" + googleOrderId + '\'' +
                ", developerPayload='" + developerPayload + '\'' +
                ", purchaseToken='" + purchaseToken + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", nortalioOrderId='" + nortalioOrderId + '\'' +
                ", extInfo='" + extInfo + '\'' +
                '}';
    }
}
