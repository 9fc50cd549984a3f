/*
 * Builds a policy detail model from one JSONObject. Fixed keys fill the branch, policy, amount,
 * station and date fields, FinishDate gives a whole-day countdown, and the PolicyDetail array
 * becomes "Title : Value" lines. An entry keyed CustomerIdentityCode is not listed; instead its
 * digits become payId and mark the policy as payable online. Most strings pass through
 * StringUtils.convertNumberToPersian before they are stored, and a failure at any step stops
 * parsing and leaves the remaining fields at their defaults.
 */
package com.syvelio.mobileapp.bean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import leo.utils.string.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class InsuranceDetailsBean {
    String branchName;
    String policyNumber;
    String payableAmount;
    String stationNo;
    String persianDocDate;
    String persianStartDate;
    String persianFinishDate;
    String remainigDays;
    List<String> policyDetails = new ArrayList<>();
    /**
     * Stays false unless a CustomerIdentityCode entry is found and its value is read.
     */
    private boolean onlinePayable = false;
    private String payId;

    /**
     * Matches FinishDate after its "T" separator has been replaced by a space; shared by all
     * instances.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    public InsuranceDetailsBean(JSONObject json) {
        try {
            this.setBranchName(StringUtils.convertNumberToPersian(json.getString("BranchName")));
            this.setPolicyNumber(StringUtils.convertNumberToPersian(json.getString("PolicyNumber")));
            this.setPayableAmount(StringUtils.convertNumberToPersian(json.getString("PayableAmount")));
            this.setStationNo(StringUtils.convertNumberToPersian(json.getString("StationNo")));
            this.setPersianDocDate(StringUtils.convertNumberToPersian(json.getString("PersianDocDate")));
            this.setPersianStartDate(StringUtils.convertNumberToPersian(json.getString("PersianStartDate")));
            // Reads the key as it is spelled, "PersianFinishtDate".
            this.setPersianFinishDate(StringUtils.convertNumberToPersian(json.getString("PersianFinishtDate")));

            // A JSON null comes back from getString as the text "null", which selects the "---"
            // placeholder instead of parsing.
            if (!json.getString("FinishDate").equalsIgnoreCase("null")) {
                Date date = sdf.parse(json.getString("FinishDate").replace("T", " "));
                // TimeUnit.DAYS.convert truncates toward zero, so a finish 36 hours ahead gives 1,
                // one 12 hours past gives 0, and one 30 hours past gives -1.
                this.setRemainigDays(StringUtils.convertNumberToPersian("" + TimeUnit.DAYS.convert(date.getTime() - new Date().getTime(), TimeUnit.MILLISECONDS)));
            } else {
                this.setRemainigDays("---");

            }


            // A missing PolicyDetail array throws into the outer catch, leaving policyDetails
            // empty and onlinePayable false.
            JSONArray jArray = json.getJSONArray("PolicyDetail");

            for (int i = 0; i < jArray.length(); i++) {
                // Only an entry whose Key is exactly "CustomerIdentityCode" is handled specially;
                // an entry without a Key goes to the listed details and must have Title and Value.
                if (jArray.getJSONObject(i).has("Key") && jArray.getJSONObject(i).getString("Key").equals("CustomerIdentityCode")) {
                    // The inner catch keeps a bad identity entry from stopping the loop;
                    // onlinePayable is then left as it was.
                    try {
                        String identityCode = jArray.getJSONObject(i).getString("Value");
                        String id = "";
                        // keep only the digits of the identity code
                        for (int k = 0; k <= identityCode.length() - 1; k++) {
                            // Each one-character substring is tested against a digit pattern, so
                            // "AB-12 3" yields "123"; a value with no digits makes payId "" but
                            // still sets onlinePayable to true.
                            if (identityCode.substring(k, k + 1).matches("\\d+")) {
                                id += identityCode.substring(k, k + 1);
                            }
                        }
                        this.payId = id;
                        this.onlinePayable = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A listed entry that lacks Title or Value throws into the outer catch, which
                    // ends the loop and skips the entries after it.
                    policyDetails.add(StringUtils.convertNumberToPersian(jArray.getJSONObject(i).getString("Title") + " : " + jArray.getJSONObject(i).getString("Value")));

                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isOnlinePayable() {
        return onlinePayable;
    }

    public void setOnlinePayable(boolean onlinePayable) {
        this.onlinePayable = onlinePayable;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public String getPolicyNumber() {
        // Trims on read, so padding around the stored number is dropped; returns null when the
        // number is unset.
        return policyNumber != null ? policyNumber.trim() : null;
    }

    public void setPolicyNumber(String policyNumber) {
        this.policyNumber = policyNumber;
    }

    public String getPayableAmount() {
        return payableAmount;
    }

    public void setPayableAmount(String payableAmount) {
        this.payableAmount = payableAmount;
    }

    public String getStationNo() {
        return stationNo;
    }

    public void setStationNo(String stationNo) {
        this.stationNo = stationNo;
    }

    public String getPersianDocDate() {
        return persianDocDate;
    }

    public void setPersianDocDate(String persianDocDate) {
        this.persianDocDate = persianDocDate;
    }

    public String getPersianStartDate() {
        return persianStartDate;
    }

    public void setPersianStartDate(String persianStartDate) {
        this.persianStartDate = persianStartDate;
    }

    public String getPersianFinishDate() {
        return persianFinishDate;
    }

    public void setPersianFinishDate(String persianFinishDate) {
        this.persianFinishDate = persianFinishDate;
    }

    public String getRemainigDays() {
        return remainigDays;
    }

    public void setRemainigDays(String remainigDays) {
        this.remainigDays = remainigDays;
    }

    public List<String> getPolicyDetails() {
        return policyDetails;
    }

    public void setPolicyDetails(List<String> policyDetails) {
        this.policyDetails = policyDetails;
    }


}
