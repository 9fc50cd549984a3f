/*
 * Holds one attachment record read from a JSONObject. Each of its eight string fields is taken
 * from the same-named key and passed through StringUtils.convertNumberToPersian once, at
 * construction. The getters return the stored values unchanged, and there are no setters, so the
 * object does not change after it is built.
 */
package com.syvelio.mobileapp.bean;

import leo.utils.string.StringUtils;

import org.json.JSONObject;

public class AttachmentBean {
    String policyNumber;
    String attachmentType;
    String attachmentNo;
    String payableAmount;
    String stationNo;
    String attachmentIssuanceDate;
    String attachmentStartDate;
    String attachmentFinishDate;


    public AttachmentBean(JSONObject content) {
        // The fields are read in order under one catch: if a key is missing, getString throws, the
        // fields read before it keep their values and the rest stay null.
        try {
            this.policyNumber = StringUtils.convertNumberToPersian(content.getString("policyNumber"));
            this.attachmentType = StringUtils.convertNumberToPersian(content.getString("attachmentType"));
            this.attachmentNo = StringUtils.convertNumberToPersian(content.getString("attachmentNo"));
            this.payableAmount = StringUtils.convertNumberToPersian(content.getString("payableAmount"));
            this.stationNo = StringUtils.convertNumberToPersian(content.getString("stationNo"));
            this.attachmentIssuanceDate = StringUtils.convertNumberToPersian(content.getString("attachmentIssuanceDate"));
            this.attachmentStartDate = StringUtils.convertNumberToPersian(content.getString("attachmentStartDate"));
            this.attachmentFinishDate = StringUtils.convertNumberToPersian(content.getString("attachmentFinishDate"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getPolicyNumber() {
        return policyNumber;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public String getAttachmentNo() {
        return attachmentNo;
    }

    public String getPayableAmount() {
        return payableAmount;
    }

    public String getStationNo() {
        return stationNo;
    }

    public String getAttachmentIssuanceDate() {
        return attachmentIssuanceDate;
    }

    public String getAttachmentStartDate() {
        return attachmentStartDate;
    }

    public String getAttachmentFinishDate() {
        return attachmentFinishDate;
    }


}
