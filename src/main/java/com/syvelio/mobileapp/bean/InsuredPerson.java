/*
 * Holds one insured person read from a JSONObject, keeping the names and national code as fields
 * and the whole object in data. The isPrimary argument also chooses the record shape: a non-null
 * value reads Relation, and null reads IBAN. Parsing errors are thrown to the caller as
 * JSONException rather than caught.
 */
package com.syvelio.mobileapp.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class InsuredPerson {
    Boolean isPrimary;
    String name;
    String family;
    String nationalCode;
    String relation;
    JSONObject data;
    String iban;
    /**
     * Selection state for the UI, false until setSelected is called.
     */
    Boolean isSelected = false;

    public InsuredPerson(JSONObject data, Boolean isPrimary) throws JSONException {
        this.isPrimary = isPrimary;
        this.name = data.getString("FirstName");
        // Accepts either LastName or Family for the surname, preferring LastName when both are
        // present.
        this.family = data.has("LastName") ? data.getString("LastName") : data.getString("Family");
        this.nationalCode = data.getString("NationalCode");
        // Both true and false read Relation and leave iban null; only null switches to the IBAN
        // shape, which leaves relation null.
        if (isPrimary != null) {
            this.relation = data.getString("Relation");
        } else this.iban = data.getString("IBAN");
        this.data = data;

    }

    public Boolean getSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

    public String getIban() {
        return iban;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public String getNationalCode() {
        return nationalCode;
    }

    public void setNationalCode(String nationalCode) {
        this.nationalCode = nationalCode;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public Boolean getPrimary() {
        return isPrimary;
    }

    public void setPrimary(Boolean primary) {
        isPrimary = primary;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
