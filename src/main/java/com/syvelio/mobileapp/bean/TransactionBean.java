package com.syvelio.mobileapp.bean;

import org.json.JSONObject;

/**
 * One policy transaction from JSON. Values are kept as text, so a leading "-" on the amount
 * stays; a missing key gives "".
 */
public class TransactionBean {
    private String description;
    private String amount;
    private String remaining;
    private String commitDate;

    public TransactionBean(JSONObject content) {
        this.description = content.optString("description", "");
        this.amount = content.optString("amount", "");
        this.remaining = content.optString("remaining", "");
        this.commitDate = content.optString("commitDate", "");
    }

    public String getDescription() {
        return description;
    }

    public String getAmount() {
        return amount;
    }

    public String getRemaining() {
        return remaining;
    }

    public String getCommitDate() {
        return commitDate;
    }
}
