/*
 * Shared base for the treatment claim forms. It holds the date, description, amount and expert
 * comment fields, adds three of them to the base payload, and checks that the required photos are
 * attached.
 */
package com.syvelio.mobileapp.form.impl;

import com.syvelio.mobileapp.bean.MediaModel;
import com.syvelio.mobileapp.form.Form;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CureForm extends Form {

    String cureDate;
    String description;
    String amount;
    String expertComment;

    public CureForm(String owner) {
        super(owner);
    }

    public String getCureDate() {
        return cureDate;
    }

    public void setCureDate(String cureDate) {
        this.cureDate = cureDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getExpertComment() {
        return expertComment;
    }

    public void setExpertComment(String expertComment) {
        this.expertComment = expertComment;
    }

    @Override
    public JSONObject getData() {
        // The base payload is extended in place: cureDate goes under "lossDate" and description
        // under "comment", while expertComment is not added.
        JSONObject data = super.getData();
        try {
            data.put("lossDate", getCureDate());
            data.put("amount", getAmount());
            data.put("comment", getDescription());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public void validate() throws Exception {

        for (MediaModel m : getMediaList()) {
            // Every item except those with id "EXTRA_PHOTO", matched ignoring case, must have a
            // URI. For example, a new CureDrugForm with neither photo taken throws on its first
            // item.
            if (m.getUri() == null && !m.getUniqueId().equalsIgnoreCase("EXTRA_PHOTO")) {
                throw new Exception("لطفا تمام مدارک را وارد کنید");
            }
        }
    }
}
