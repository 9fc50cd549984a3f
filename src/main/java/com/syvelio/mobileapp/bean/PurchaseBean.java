/*
 * Holds one purchase row: a card number or merchant name, date, type, amounts, installment
 * details, a terminal id, flags and the raw JSONObject it came from. The constructor decides from
 * its first argument whether that value is a card number or a merchant name, so at most one of pan
 * and merchantName is set. Getters reformat on each read: the card number is masked, amounts go
 * through StringUtils.formatSimpleMoney, and several text fields go through
 * StringUtils.convertNumberToPersian. Setters store values unchanged.
 */
package com.syvelio.mobileapp.bean;

import leo.utils.string.StringUtils;

import org.json.JSONObject;

public class PurchaseBean {
    String pan;
    String merchantName;
    String date;
    String type;
    String cash;
    String total;
    String installment;
    String installmentCount;

    /**
     * Not a constructor argument; it stays null until setTerminalId is called.
     */
    String terminalId;
    String faType;
    Boolean allPaid;
    JSONObject data;
    /**
     * Selection flag. It starts false and changes only through setSelected.
     */
    boolean isSelected = false;

    public PurchaseBean(String pan, String date, String type, String cash, String installment, String total, String installmentCount, String faType, Boolean allPaid, JSONObject data) {
        // Treats the value as a card number only when it is exactly 16 digits and starts with the
        // fixed prefix. Anything else, such as a 10-digit number or a name, becomes merchantName.
        // A null value leaves both fields null.
        if (pan != null && pan.length() == 16 && pan.matches("\\d+") && pan.startsWith("888842"))
            this.pan = pan;
        else
            this.merchantName = pan;
        this.date = date;
        this.type = type;
        this.cash = cash;
        this.installment = installment;
        this.total = total;
        this.installmentCount = installmentCount;

        this.faType = faType;
        this.allPaid = allPaid;
        this.data = data;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getPan() {
        // Keeps characters 1–6 and 13 onward and replaces the six between them. A 16-digit pan
        // becomes its first six digits, then ******, then its last four. The pan must have at
        // least 12 characters, which the constructor ensures.
        return pan != null ? pan.substring(0, 6) + "******" + pan.substring(12) : pan;
    }

    /**
     * Stores the value without the constructor's length, digit and prefix checks, and leaves
     * merchantName unchanged.
     */
    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getFaType() {
        return faType;
    }

    public void setFaType(String faType) {
        this.faType = faType;
    }

    public Boolean getAllPaid() {
        return allPaid;
    }

    public void setAllPaid(Boolean allPaid) {
        this.allPaid = allPaid;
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

    public String getMerchantName() {
        return StringUtils.convertNumberToPersian(merchantName);
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getDate() {
        return StringUtils.convertNumberToPersian(date);
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Formats the stored amount on every read; setCash, setInstallment and setTotal keep the
     * unformatted string.
     */
    public String getCash() {
        return StringUtils.formatSimpleMoney(cash);
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public String getInstallment() {
        return StringUtils.formatSimpleMoney(installment);
    }

    public void setInstallment(String installment) {
        this.installment = installment;
    }

    public String getTotal() {
        return StringUtils.formatSimpleMoney(total);
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getInstallmentCount() {
        return StringUtils.convertNumberToPersian(installmentCount);
    }

    public void setInstallmentCount(String installmentCount) {
        this.installmentCount = installmentCount;
    }

}
