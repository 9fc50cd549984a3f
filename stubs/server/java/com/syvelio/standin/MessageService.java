// Stand-in server: messages, change password, the policy-holder registration and the marketer list.
package com.syvelio.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class MessageService {

    /**
     * The company's side of every conversation.
     */
    private static final String COMPANY = "+985550100";

    static void register(final StandInServer s) {
        s.on("GetConversationByAccountID", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                // Oldest first, as a conversation reads.
                List<JSONObject> conversation = s.rows("messages", "AccountID", r.param("AccountID"));
                Collections.sort(conversation, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return a.optString("Date").compareTo(b.optString("Date"));
                    }
                });
                JSONArray result = new JSONArray();
                for (JSONObject m : conversation)
                    result.put(new JSONObject().put("Id", m.get("Id")).put("Direction", m.get("Direction")).put("OtherSide", m.get("OtherSide"))
                            .put("Subject", m.get("Subject")).put("Body", m.get("Body")).put("Date", m.get("Date")));
                return result;
            }
        });
        s.on("SendMessage", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject answer = new JSONObject().put("Result", false);
                if (s.row("users", "UserId", r.param("AccountID")) == null || blank(r.param("Subject")) || blank(r.param("Body"))
                        || blank(r.param("Id")) || s.row("messages", "Id", r.param("Id")) != null)
                    return answer;
                s.table("messages").put(new JSONObject().put("Id", r.param("Id")).put("AccountID", r.param("AccountID")).put("Direction", 1)
                        .put("OtherSide", COMPANY).put("Subject", r.param("Subject")).put("Body", r.param("Body"))
                        .put("Date", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date())));
                return answer.put("Result", true);
            }
        });
        s.on("ChangePassword", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject answer = new JSONObject().put("Result", false);
                JSONObject user = s.row("users", "UserId", r.param("UserId"));
                if (user == null || !user.getString("Password").equals(r.param("CurrentPassword")))
                    return answer.put("Message", "رمز عبور فعلی اشتباه است");
                if (blank(r.param("NewPassword")))
                    return answer.put("Message", "رمز عبور جدید نمیتواند خالی باشد");
                user.put("Password", r.param("NewPassword"));
                return answer.put("Result", true).put("Message", "");
            }
        });
        s.on("RegisterNewPerson", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject person = r.json();
                List<String> messages = new ArrayList<>();
                for (String key : new String[]{"FirstName", "LastName", "NationalCode", "BirthDate", "Mobile", "AddressCityCode", "Address", "ZipCode",
                        "AgentCode", "UserName", "PassWord"})
                    if (blank(person.optString(key)))
                        messages.add("اطلاعات " + key + " وارد نشده است");
                if (!person.optString("NationalCode").matches("\\d{10}"))
                    messages.add("کد ملی صحیح نمی باشد");
                else if (s.row("registeredPersons", "NationalCode", person.getString("NationalCode")) != null)
                    messages.add("این کد ملی قبلا ثبت شده است");
                if (s.row("registeredPersons", "UserName", person.optString("UserName")) != null || s.row("users", "UserName", person.optString("UserName")) != null)
                    messages.add("این نام کاربری قبلا ثبت شده است");
                if (person.optInt("IsInsured") == 1 && !isMarketerOf(s, person.optString("MarketerCode"), person.optString("AgentCode")))
                    messages.add("بازاریاب انتخاب شده از آن معرف نیست");
                if (!messages.isEmpty())
                    return new JSONObject().put("Result", false).put("Messages", new JSONArray(messages));
                JSONArray persons = s.table("registeredPersons");
                long last = 0;
                for (int i = 0; i < persons.length(); i++)
                    last = Math.max(last, Long.parseLong(persons.getJSONObject(i).getString("PaymentId")));
                String paymentId = String.valueOf(last + 1);
                persons.put(person.put("PaymentId", paymentId));
                return new JSONObject().put("Result", true).put("PaymentId", paymentId);
            }
        });
    }

    private static boolean isMarketerOf(StandInServer s, String marketerCode, String agentCode) {
        for (JSONObject m : s.rows("marketers", "agentCode", agentCode))
            if (m.optString("Code").equals(marketerCode))
                return true;
        return false;
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
