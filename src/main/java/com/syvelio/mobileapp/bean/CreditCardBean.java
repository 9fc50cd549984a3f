/*
 * Holds one saved card and converts it to and from JSON using the keys pan, name and paymentId. A
 * card written by toJSON can therefore be read back by the JSON constructor.
 */
package com.syvelio.mobileapp.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A saved credit card. The pan is its unique id. toJSON() writes the keys the JSONObject
 * constructor reads; paymentId may be null.
 */
public class CreditCardBean {
    private String pan;
    private String name;
    private String paymentId;

    public CreditCardBean(String pan, String name, String paymentId) {
        this.pan = pan;
        this.name = name;
        this.paymentId = paymentId;
    }

    public CreditCardBean(JSONObject json) throws JSONException {
        this.pan = json.getString("pan");
        this.name = json.getString("name");
        // isNull is true both for a missing key and for JSON null, so either case gives a null
        // paymentId instead of the text "null" that getString would return.
        this.paymentId = json.isNull("paymentId") ? null : json.getString("paymentId");
    }

    public JSONObject toJSON() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("pan", pan);
            jo.put("name", name);
            // JSONObject.NULL keeps the key present; putting a plain null would remove the key
            // instead.
            jo.put("paymentId", paymentId == null ? JSONObject.NULL : paymentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If put throws, the exception is only printed and the object is returned with the keys
        // written so far.
        return jo;
    }

    public String getUniqueId() {
        return pan;
    }

    public String getPan() {
        return pan;
    }

    public String getName() {
        return name;
    }

    public String getPaymentId() {
        return paymentId;
    }
}
