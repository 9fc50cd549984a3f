// Stand-in server: policy details, losses, attachments, transactions and insurance installments.
package com.syvelio.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

class PolicyService {

    static void register(final StandInServer s) {
        // The policy's row in the shared list (name, number, finish dates) with its details.
        s.on("GetPolicyByPolicyNumber", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject policy = s.row("policies", "PolicyNumber", r.param("PolicyNumber"));
                JSONObject detail = s.row("policyDetails", "PolicyNumber", r.param("PolicyNumber"));
                if (policy == null || detail == null)
                    return JSONObject.NULL;
                JSONObject answer = new JSONObject();
                for (String key : new String[]{"BranchName", "PolicyNumber", "PersianFinishtDate", "FinishDate"})
                    answer.put(key, policy.opt(key) == null ? JSONObject.NULL : policy.opt(key));
                for (Iterator<String> keys = detail.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    answer.put(key, detail.get(key));
                }
                return answer;
            }
        });
        s.on("GetLossByPolicyNumber", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                return new JSONArray(s.rows("losses", "policyNumber", r.param("PolicyNumber")));
            }
        });
        s.on("GetAttachmentByPolicyNumber", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                return new JSONArray(s.rows("attachments", "policyNumber", r.param("PolicyNumber")));
            }
        });
        // The policy's transactions in date order, each with the balance after it.
        s.on("Details", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject t : s.rows("transactions", "policyNumber", r.param("PolicyNumber")))
                    if (t.getString("branchCode").equals(r.param("BranchCode")))
                        rows.add(t);
                Collections.sort(rows, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return a.optString("commitDate").compareTo(b.optString("commitDate"));
                    }
                });
                JSONArray answer = new JSONArray();
                long remaining = 0;
                for (JSONObject t : rows) {
                    remaining += t.getLong("amount");
                    answer.put(new JSONObject().put("description", t.getString("description"))
                            .put("amount", String.valueOf(t.getLong("amount")))
                            .put("remaining", String.valueOf(remaining))
                            .put("commitDate", t.getString("commitDate")));
                }
                return answer;
            }
        });
        s.on("getInsuranceInstallment", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                return StandInServer.envelope(0, "", new JSONArray(s.rows("insuranceInstallments", "policyId", r.json().optString("policyId"))));
            }
        });
    }
}
