// Stand-in server: sign-in, profile, policy list, password and user registration, and the lists
// the app caches at sign-in (cards, merchant categories and cities).
package com.syvelio.standin;

import org.json.JSONArray;
import org.json.JSONObject;

class SessionService {

    static void register(final StandInServer s) {
        s.on("SignIn", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject answer = new JSONObject();
                if ("true".equals(r.param("Guest")))
                    return answer.put("Result", true);
                JSONObject user = s.row("users", "UserName", r.param("UserName"));
                if (user == null || !user.getString("Password").equals(r.param("Password")))
                    return answer.put("Result", false).put("Message", "نام کاربری یا رمز عبور اشتباه است");
                return answer.put("Result", true)
                        .put("SecurityWarning", user.optBoolean("SecurityWarning"))
                        .put("UserId", user.getString("UserId"))
                        .put("NationalCode", user.getString("NationalCode"))
                        .put("Permissions", user.getJSONArray("Permissions"));
            }
        });
        s.on("GetPersonProfile", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject user = s.row("users", "UserId", r.param("UserId"));
                return new JSONObject().put("FirstName", user.getString("FirstName")).put("LastName", user.getString("LastName"))
                        .put("Photo", user.optString("Photo"));
            }
        });
        s.on("GetPolicy", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONArray result = new JSONArray();
                for (JSONObject policy : s.rows("policies", "NationalCode", r.param("NationalCode"))) {
                    JSONObject p = new JSONObject(policy.toString());
                    p.put("LossCount", s.rows("losses", "policyNumber", p.get("PolicyNumber")).size());
                    p.put("AttachmentCount", s.rows("attachments", "policyNumber", p.get("PolicyNumber")).size());
                    result.put(p);
                }
                return result;
            }
        });
        s.on("ForgetPassword", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject user = s.row("users", "UserName", r.param("UserName"));
                String mobile = user == null ? null : user.getString("Mobile");
                return new JSONObject().put("Message", user == null ? "کاربری با این نام یافت نشد"
                        : "رمز عبور جدید به شماره " + mobile.substring(0, 4) + "***" + mobile.substring(mobile.length() - 4) + " پیامک شد");
            }
        });
        s.on("Registration", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject answer = new JSONObject().put("Result", false);
                for (String key : new String[]{"FirstName", "LastName", "NationalCode", "BirthDate", "Mobile", "Email"})
                    if (r.param(key) == null || r.param(key).trim().isEmpty())
                        return answer.put("Message", "اطلاعات " + key + " وارد نشده است");
                if (!r.param("NationalCode").matches("\\d{10}"))
                    return answer.put("Message", "کد ملی صحیح نمی باشد");
                if (s.row("customers", "NationalCode", r.param("NationalCode")) != null || s.row("users", "NationalCode", r.param("NationalCode")) != null)
                    return answer.put("Message", "این کد ملی قبلا ثبت شده است");
                JSONObject customer = new JSONObject();
                for (String key : r.params.keySet())
                    customer.put(key, r.param(key));
                s.table("customers").put(customer);
                return answer.put("Result", true);
            }
        });
        s.on("getCardList", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONArray cards = new JSONArray();
                for (JSONObject card : s.rows("cards", "nationalCode", r.json().getString("nationalCode")))
                    cards.put(new JSONObject().put("pan", card.get("pan")).put("name", card.get("name")).put("paymentId", card.get("paymentId")));
                return StandInServer.envelope(0, "", cards);
            }
        });
        s.on("getMerchantCategory", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                return StandInServer.envelope(0, "", s.table("merchantCategories"));
            }
        });
        s.on("getMerchantCity", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                return StandInServer.envelope(0, "", s.table("merchantCities"));
            }
        });
    }
}
