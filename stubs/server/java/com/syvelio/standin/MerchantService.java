// Stand-in server: merchants: merchant login, sales, receipt check, shop search, shop location and reports.
package com.syvelio.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

class MerchantService {

    static void register(final StandInServer s) {
        s.on("authenticateMerchant", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject m = s.row("merchants", "userName", r.json().optString("userName"));
                if (m == null || !m.getString("password").equals(r.json().optString("password")))
                    return StandInServer.envelope(1, "نام کاربری یا رمز عبور پذیرنده اشتباه است", null);
                return StandInServer.envelope(0, "", new JSONObject().put("id", m.get("id")).put("name", m.get("name"))
                        .put("terminalId", m.get("terminalId")));
            }
        });
        s.on("getMerchantPurchaseList", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject q = r.json();
                String merchantId = q.isNull("merchantId") ? "" : q.optString("merchantId");
                String terminal = q.isNull("terminalNo") ? "" : q.optString("terminalNo").trim();
                if (!terminal.isEmpty()) {
                    JSONObject owner = s.row("merchants", "terminalId", terminal);
                    if (owner == null || (!merchantId.isEmpty() && !owner.getString("id").equals(merchantId)))
                        return StandInServer.envelope(1, "شماره پایانه معتبر نیست", null);
                }
                String from = q.optString("fromDate"), to = q.optString("toDate");
                List<JSONObject> found = new ArrayList<>();
                JSONArray purchases = s.table("purchases");
                for (int i = 0; i < purchases.length(); i++) {
                    JSONObject p = purchases.getJSONObject(i);
                    String day = p.getString("date").substring(0, 8);
                    if ((merchantId.isEmpty() || merchantId.equals(p.getString("merchantId")))
                            && (terminal.isEmpty() || terminal.equals(p.getString("terminalId")))
                            && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0))
                        found.add(p);
                }
                found.sort((a, b) -> a.optString("date").compareTo(b.optString("date")));
                JSONArray result = new JSONArray();
                for (JSONObject p : found) {
                    boolean allPaid = true;
                    for (JSONObject installment : s.rows("creditInstallments", "payId", p.get("payId")))
                        allPaid &= installment.optBoolean("isPayed");
                    JSONObject merchant = s.row("merchants", "id", p.get("merchantId"));
                    JSONObject row = new JSONObject();
                    for (String key : new String[]{"date", "loanSourceType", "cashAmount", "amount", "total", "insCount", "payId", "accountNo", "pan", "terminalId"})
                        row.put(key, p.get(key));
                    result.put(row.put("merchantName", merchant == null ? "" : merchant.get("name")).put("allPaid", allPaid));
                }
                return StandInServer.envelope(0, "", result);
            }
        });
        s.on("getPurchaseDetails", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject p = s.row("purchases", "receipt", r.json().opt("qrCode"));
                if (p == null)
                    return StandInServer.envelope(1, "رسید خرید معتبر نیست", null);
                String pan = p.getString("pan");
                String date = p.getString("date");
                return StandInServer.envelope(0, "", new JSONObject()
                        .put("cashAmount", p.get("cashAmount"))
                        .put("installmentAmount", p.get("amount"))
                        .put("installmentCount", p.get("insCount"))
                        .put("trackCode", p.get("trackCode"))
                        .put("pan", pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4))
                        .put("dateTime", date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6, 8) + " "
                                + date.substring(8, 10) + ":" + date.substring(10, 12) + ":" + date.substring(12, 14))
                        .put("responseCode", p.optString("responseCode", "000")));
            }
        });
        s.on("searchMerchant", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject q = r.json();
                String category = q.optString("category"), name = q.optString("name").trim(), city = q.optString("city");
                JSONArray result = new JSONArray();
                JSONArray merchants = s.table("merchants");
                for (int i = 0; i < merchants.length(); i++) {
                    JSONObject m = merchants.getJSONObject(i);
                    if ((category.isEmpty() || category.equals(m.getString("categoryCode")))
                            && (city.isEmpty() || city.equals(m.getString("cityCode")))
                            && m.getString("name").contains(name)) {
                        JSONObject row = new JSONObject();
                        for (String key : new String[]{"id", "name", "field", "state", "city", "address", "tel", "latitude", "longitude"})
                            row.put(key, m.opt(key) == null ? JSONObject.NULL : m.get(key));
                        result.put(row);
                    }
                }
                return StandInServer.envelope(0, "", result);
            }
        });
        s.on("RegisterMerchantShopPosition", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject answer = new JSONObject();
                if (s.row("users", "UserId", r.param("UserId")) == null)
                    return answer.put("Message", "فروشگاهی با این شناسه یافت نشد");
                JSONObject location = s.row("shopLocations", "UserId", r.param("UserId"));
                if (location == null) {
                    location = new JSONObject().put("UserId", r.param("UserId"));
                    s.table("shopLocations").put(location);
                }
                location.put("Latitude", Double.parseDouble(r.param("Latitude"))).put("Longitude", Double.parseDouble(r.param("Longitude")));
                return answer.put("Message", "موقعیت فروشگاه شما ثبت شد");
            }
        });
        s.on("getMajorOrganizationReport", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                return report(s, "organization", r.json(), new String[]{"auto", "fire", "life", "accident"});
            }
        });
        s.on("getMajorMerchantReport", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                return report(s, "merchant", r.json(), new String[0]);
            }
        });
    }

    /**
     * Sums the year's sales of the organisation by Persian month: the sales, the insurance sold
     * with them and, where asked, the insurance of each kind.
     */
    private static JSONObject report(StandInServer s, String report, JSONObject q, String[] kinds) throws Exception {
        TreeMap<Integer, JSONObject> months = new TreeMap<>();
        JSONArray sales = s.table("majorSales");
        for (int i = 0; i < sales.length(); i++) {
            JSONObject sale = sales.getJSONObject(i);
            if (!sale.getString("report").equals(report) || !sale.getString("organization").equals(q.optString("organization"))
                    || !sale.getString("date").startsWith(q.optString("year") + "/"))
                continue;
            int month = Integer.parseInt(sale.getString("date").split("/")[1]);
            if (!months.containsKey(month)) {
                JSONObject row = new JSONObject().put("month", String.valueOf(month)).put("amount", 0L).put("insuranceAmount", 0L);
                for (String kind : kinds)
                    row.put(kind + "Amount", 0L);
                months.put(month, row);
            }
            JSONObject row = months.get(month);
            long insurance = Long.parseLong(sale.optString("insuranceAmount", "0"));
            row.put("amount", row.getLong("amount") + Long.parseLong(sale.getString("amount")));
            row.put("insuranceAmount", row.getLong("insuranceAmount") + insurance);
            if (row.has(sale.optString("insurance") + "Amount"))
                row.put(sale.getString("insurance") + "Amount", row.getLong(sale.getString("insurance") + "Amount") + insurance);
        }
        if (months.isEmpty())
            return StandInServer.envelope(1, "برای این سال و سازمان گزارشی ثبت نشده است", null);
        JSONArray result = new JSONArray();
        for (JSONObject row : months.values()) {
            JSONArray keys = row.names();
            for (int i = 0; i < keys.length(); i++)
                row.put(keys.getString(i), String.valueOf(row.get(keys.getString(i))));
            result.put(row);
        }
        return StandInServer.envelope(0, "", result);
    }
}
