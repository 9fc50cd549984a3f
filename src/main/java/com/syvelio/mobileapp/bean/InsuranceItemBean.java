/*
 * Turns one policy JSONObject into a card model. The branch name, attachment and loss counts,
 * policy number, finish date text and branch code are copied as strings, and the whole object is
 * kept in details. FinishDate gives a whole-day countdown, or "---" when it is a JSON null, and
 * branchCode selects the icon string shown on the card. Unlike InsuranceDetailsBean, no value here
 * is passed through StringUtils.convertNumberToPersian.
 */
package com.syvelio.mobileapp.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class InsuranceItemBean {

    /**
     * Boxed selection flag; the constructor sets it to false before reading any key, so a parse
     * failure never leaves it null.
     */
    Boolean selected;
    String title;
    String riderCount, damageCount;
    String remainedDays;
    String icon;
    String policyId;
    String insuranceDateJalali;
    String branchCode;
    JSONObject details;

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public String getPolicyId() {
        return policyId;
    }

    public String getInsuranceDateJalali() {
        return insuranceDateJalali;
    }

    /**
     * Parses FinishDate after its "T" has been replaced by a space; shared by all instances.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    public InsuranceItemBean(JSONObject jsonContent) {
        try {
            this.selected = false;
            // get(...).toString() turns any JSON type, numbers included, into text; a missing key
            // throws, and the catch leaves the later fields null.
            this.title = jsonContent.get("BranchName").toString();
            this.riderCount = jsonContent.get("AttachmentCount").toString();
            this.damageCount = jsonContent.get("LossCount").toString();
            this.policyId = jsonContent.get("PolicyNumber").toString();
            this.insuranceDateJalali = jsonContent.get("PersianFinishtDate").toString();

            if (!jsonContent.get("FinishDate").toString().equalsIgnoreCase("null")) {
                Date date = sdf.parse(jsonContent.get("FinishDate").toString().replace("T", " "));
                // DAYS.convert truncates toward zero, so 47 hours ahead gives 1 and 23 hours past
                // gives 0; the number is stored as plain text.
                this.remainedDays = "" + TimeUnit.DAYS.convert(date.getTime() - new Date().getTime(), TimeUnit.MILLISECONDS);

            } else {
                this.remainedDays = "---";


            }

            this.branchCode = jsonContent.get("BranchCode").toString();
            // The whole source object is kept, so keys not copied into fields can still be reached
            // through getDetails.
            this.details = jsonContent;

            // insurance card icon
            switch (branchCode) {
                case "305":
                    icon = "\uf1f2";
                    break;
                case "602":
                    icon = "\uf121";
                    break;
                case "708":
                    icon = "\uf2a8";
                    break;
                case "804":
                    icon = "\uf102";
                    break;
                case "813":
                    icon = "\uf101";
                    break;
                case "821":
                    icon = "\uf10c";
                    break;
                case "822":
                    icon = "\uf10a";
                    break;
                case "653":
                    icon = "\uf1f2";
                    break;
                case "101":
                    icon = "\uf1c4";
                    break;
                case "102":
                    icon = "\uf1c4";
                    break;
                default:
                    icon = "\uf31f";
                    break;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String getBranchCode() {
        return branchCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRiderCount() {
        return riderCount;
    }

    public String getDamageCount() {
        return damageCount;
    }

    public String getRemainedDays() {
        return remainedDays;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public JSONObject getDetails() {
        return details;
    }

    public void setDetails(JSONObject details) {
        this.details = details;
    }
}
