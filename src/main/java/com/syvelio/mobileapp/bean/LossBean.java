/*
 * Holds one loss record read from a JSONObject, with its five fields taken from same-named keys
 * and passed through StringUtils.convertNumberToPersian once, at construction. There are only
 * getters, so the values do not change after the object is built.
 */
package com.syvelio.mobileapp.bean;

import leo.utils.string.StringUtils;

import org.json.JSONObject;

public class LossBean {
    private String policyNumber;
    private String lossNo;
    private String payableAmount;
    private String stationNo;
    private String payDate;

    public LossBean(JSONObject content) {
        // One catch covers all the reads: a missing key stops parsing, the earlier fields keep
        // their values and the rest stay null.
        try {
            this.policyNumber = StringUtils.convertNumberToPersian(content.getString("policyNumber"));
            this.lossNo = StringUtils.convertNumberToPersian(content.getString("lossNo"));
            this.payableAmount = StringUtils.convertNumberToPersian(content.getString("payableAmount"));
            this.stationNo = StringUtils.convertNumberToPersian(content.getString("stationNo"));
            this.payDate = StringUtils.convertNumberToPersian(content.getString("payDate"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getPolicyNumber() {
        return policyNumber;
    }

    public String getLossNo() {
        return lossNo;
    }

    public String getPayableAmount() {
        return payableAmount;
    }

    public String getStationNo() {
        return stationNo;
    }

    public String getPayDate() {
        return payDate;
    }
}
