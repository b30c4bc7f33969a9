/*
 * Holds one customer-service question as a mutable bean of ten String fields. Each field stays
 * null until its setter is called, and no method checks, trims or converts a value.
 */
package com.nortalio.sdk.customerservice;

public class QuestionBean {
    private String subject;
    private String content;
    private String region;
    private String acctel;
    private String sendEmail;
    private String serverId;
    private String chaName;
    private String eventGroupId;
    /**
     * imgName and roleID have accessors like the other fields, but they are not part of the
     * toString text below.
     */
    private String imgName;
    private String roleID;

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAcctel() {
        return acctel;
    }

    public void setAcctel(String acctel) {
        this.acctel = acctel;
    }

    public String getSendEmail() {
        return sendEmail;
    }

    public void setSendEmail(String sendEmail) {
        this.sendEmail = sendEmail;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getChaName() {
        return chaName;
    }

    public void setChaName(String chaName) {
        this.chaName = chaName;
    }

    public String getEventGroupId() {
        return eventGroupId;
    }

    public void setEventGroupId(String eventGroupId) {
        this.eventGroupId = eventGroupId;
    }

    @Override
    public String toString() {
        // Builds a one-line description from eight of the ten fields, each value in single quotes.
        // A field that was never set prints as null, because string concatenation turns a null
        // reference into that text.
        return "QuestionBean{" +
                "subject='" + subject + '\'' +
                ", content='" + content + '\'' +
                ", region='" + region + '\'' +
                ", acctel='" + acctel + '\'' +
                ", sendEmail='" + sendEmail + '\'' +
                ", serverId='" + serverId + '\'' +
                ", chaName='" + chaName + '\'' +
                ", eventGroupId='" + eventGroupId + '\'' +
                '}';
    }
}
