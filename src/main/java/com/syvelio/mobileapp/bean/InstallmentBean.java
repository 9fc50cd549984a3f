/*
 * Holds one installment row, keeping the raw strings as given to the constructor or setters and
 * formatting them only when read. The amount getters go through StringUtils.formatSimpleMoney, and
 * the date, due-time and number getters go through StringUtils.convertNumberToPersian. The status,
 * the paid flag and the source JSONObject are returned as stored. The selected flag is separate
 * from the data and starts false.
 */
package com.syvelio.mobileapp.bean;

import leo.utils.string.StringUtils;

import org.json.JSONObject;

public class InstallmentBean {
    /**
     * Selection state for the UI, not part of the installment data; the constructor leaves it
     * false.
     */
    boolean isSelected = false;
    String deadTime;
    String status;
    String installmentNo;
    String installmentAmount;
    String paidAmount;
    String fineAmount;
    String paidFine;
    String date;
    /**
     * Boxed, so it is null when the caller passes null; getPaid returns it as is.
     */
    Boolean isPaid;
    JSONObject data;

    public InstallmentBean(String deadTime, String status, String installmentNo, String installmentAmount, String paidAmount, String fineAmount, String paidFine, String date, Boolean isPaid, JSONObject data) {
        this.deadTime = deadTime;
        this.status = status;
        this.installmentNo = installmentNo;
        this.installmentAmount = installmentAmount;
        this.paidAmount = paidAmount;
        this.fineAmount = fineAmount;
        this.paidFine = paidFine;
        this.date = date;
        this.isPaid = isPaid;
        this.data = data;
    }

    public String getDeadTime() {
        // Converted on every read, so the field and the setter keep the raw value.
        return StringUtils.convertNumberToPersian(deadTime);
    }

    public void setDeadTime(String deadTime) {
        this.deadTime = deadTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getInstallmentNo() {
        return StringUtils.convertNumberToPersian(installmentNo);
    }

    public void setInstallmentNo(String installmentNo) {
        this.installmentNo = installmentNo;
    }

    public String getInstallmentAmount() {
        // Money formatting is applied on read; the field keeps the raw amount that was passed in.
        return StringUtils.formatSimpleMoney(installmentAmount);
    }

    public void setInstallmentAmount(String installmentAmount) {
        this.installmentAmount = installmentAmount;
    }

    public String getPaidAmount() {
        return StringUtils.formatSimpleMoney(paidAmount);
    }

    public void setPaidAmount(String paidAmount) {
        this.paidAmount = paidAmount;
    }

    public String getFineAmount() {
        return StringUtils.formatSimpleMoney(fineAmount);
    }

    public void setFineAmount(String fineAmount) {
        this.fineAmount = fineAmount;
    }

    public String getPaidFine() {
        return StringUtils.formatSimpleMoney(paidFine);
    }

    public void setPaidFine(String paidFine) {
        this.paidFine = paidFine;
    }

    public String getDate() {
        return StringUtils.convertNumberToPersian(date);
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Boolean getPaid() {
        return isPaid;
    }

    public void setPaid(Boolean paid) {
        isPaid = paid;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
