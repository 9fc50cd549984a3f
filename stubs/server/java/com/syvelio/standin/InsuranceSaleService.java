// Stand-in server: travel insurance and the car-body price inquiry.
package com.syvelio.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;

class InsuranceSaleService {

    private static final BigDecimal HUNDRED = new BigDecimal(100);

    static void register(final StandInServer s) {
        s.on("getTravelInsuranceCompanyPlusZone", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                return StandInServer.envelope(0, "", s.table("travelCompanies"));
            }
        });
        // The price for the company, zone, trip length and the traveller's age, from the tariff.
        s.on("getTravelInsurancePrice", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject q = r.json();
                JSONObject company = s.row("travelCompanies", "code", q.optInt("companyCode"));
                if (company == null || !hasZone(company, q.optInt("zoneCode")))
                    return travelError(1, "شرکت کمک رسان یا منطقه سفر معتبر نیست");
                int days = q.optInt("duration");
                JSONObject tariff = null;
                for (JSONObject t : s.rows("travelTariff", "companyCode", q.optInt("companyCode")))
                    if (t.getInt("zoneCode") == q.optInt("zoneCode") && t.getInt("maxDays") >= days
                            && (tariff == null || t.getInt("maxDays") < tariff.getInt("maxDays")))
                        tariff = t;
                if (days < 1 || tariff == null)
                    return travelError(2, "مدت سفر برای این منطقه مجاز نیست");
                Calendar birth = Calendar.getInstance();
                birth.setTime(new SimpleDateFormat("yyyy/MM/dd").parse(q.getString("gregorianBirthDate")));
                Calendar today = Calendar.getInstance();
                int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
                        - (today.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR) ? 1 : 0);
                JSONObject factor = null;
                JSONArray factors = s.table("travelAgeFactors");
                for (int i = 0; i < factors.length(); i++)
                    if (factors.getJSONObject(i).getInt("fromAge") <= age && age <= factors.getJSONObject(i).getInt("toAge"))
                        factor = factors.getJSONObject(i);
                if (factor == null)
                    return travelError(3, "سن مسافر برای این بیمه مجاز نیست");
                JSONObject charges = s.data.getJSONObject("travelCharges");
                BigDecimal gross = percent(new BigDecimal(tariff.getLong("price")), factor.getString("percent"));
                BigDecimal avarez = percent(gross, charges.getString("avarezPercent"));
                BigDecimal tax = percent(gross, charges.getString("taxPercent"));
                return travelError(0, "").put("grossPrice", gross.toPlainString()).put("avarezPrice", avarez.toPlainString())
                        .put("taxPrice", tax.toPlainString()).put("totalPrice", gross.add(avarez).add(tax).toPlainString());
            }
        });
        // The portal's list: a branch's agents (BranchCode), or an agent's marketers (AgentCode).
        s.on("MarketerList", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONArray result = new JSONArray();
                if (r.param("Token") == null || r.param("Token").isEmpty())
                    return result;
                if (r.param("AgentCode") != null) {
                    for (JSONObject m : s.rows("marketers", "agentCode", r.param("AgentCode")))
                        result.put(new JSONObject().put("Name", m.get("Name")).put("Code", m.get("Code")));
                    return result;
                }
                for (JSONObject a : s.rows("agents", "branchCode", r.param("BranchCode"))) {
                    JSONObject agent = new JSONObject(a.toString());
                    agent.remove("branchCode");
                    result.put(agent);
                }
                return result;
            }
        });
        s.on("getAutoBodyStaticParams", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                return StandInServer.envelope(0, "", s.data.getJSONObject("autoBodyParams"));
            }
        });
        // Premium from the car's value, usage, model, coverages and history; year fine for an old car; tax on both.
        s.on("autoBodyInsuranceAmountInquiry", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject q = r.json();
                JSONObject tariff = s.data.getJSONObject("autoBodyTariff");
                String value = q.optString("financialCoverage");
                if (!value.matches("\\d+") || new BigDecimal(value).signum() == 0)
                    return StandInServer.envelope(1, "ارزش خودرو معتبر نیست", null);
                int year = q.optString("productionYear").matches("\\d{4}") ? Integer.parseInt(q.getString("productionYear")) : 0;
                if (year < 1300 || year > tariff.getInt("tariffYear"))
                    return StandInServer.envelope(2, "سال ساخت خودرو معتبر نیست", null);
                String usage = tariff.getJSONObject("usagePercent").optString(q.optString("usageCode"), null);
                String model = tariff.getJSONObject("modelPercent").optString(q.optString("systemCode"), null);
                if (usage == null || model == null || !q.optString("dayDuration").matches("\\d+"))
                    return StandInServer.envelope(3, "نوع کاربری، خودرو یا مدت بیمه معتبر نیست", null);
                BigDecimal car = new BigDecimal(value);
                BigDecimal premium = percent(percent(car, usage), model);
                JSONObject coverages = tariff.getJSONObject("coveragePercent");
                for (Iterator<String> keys = coverages.keys(); keys.hasNext(); ) {
                    String coverage = keys.next();
                    if (q.optBoolean(coverage))
                        premium = premium.add(percent(car, coverages.getString(coverage)));
                }
                if (q.optBoolean("stealCoverage"))
                    premium = premium.add(percent(new BigDecimal(q.optString("stealCoveragePrice").matches("\\d+") ? q.getString("stealCoveragePrice") : "0"), tariff.getString("stealPercent")));
                int discount = Math.min(tariff.getInt("maxNoLossDiscountPercent"), tariff.getInt("noLossDiscountPercentPerYear") * q.optInt("noLossYearNum"));
                int history = 100 - discount + tariff.getInt("lossSurchargePercent") * q.optInt("lossCount");
                premium = percent(premium, String.valueOf(history)).multiply(new BigDecimal(q.getString("dayDuration")))
                        .divide(new BigDecimal(365), 0, RoundingMode.DOWN);
                int oldYears = Math.max(0, tariff.getInt("tariffYear") - year - tariff.getInt("freeYears"));
                BigDecimal yearFine = percent(premium, String.valueOf(tariff.getInt("yearFinePercentPerYear") * oldYears));
                BigDecimal tax = percent(premium.add(yearFine), tariff.getString("taxPercent"));
                return StandInServer.envelope(0, "", new JSONObject().put("premium", premium.toPlainString())
                        .put("yearFine", yearFine.toPlainString()).put("tax", tax.toPlainString())
                        .put("totalAmount", premium.add(yearFine).add(tax).toPlainString()));
            }
        });
    }

    private static boolean hasZone(JSONObject company, int zoneCode) throws Exception {
        JSONArray zones = company.getJSONArray("zone");
        for (int i = 0; i < zones.length(); i++)
            if (zones.getJSONObject(i).getInt("zoneCode") == zoneCode)
                return true;
        return false;
    }

    private static JSONObject travelError(int code, String text) throws Exception {
        return new JSONObject().put("errorCode", code).put("errorText", text);
    }

    /**
     * The percent of an amount, whole rials, rounded down.
     */
    private static BigDecimal percent(BigDecimal amount, String percent) {
        return amount.multiply(new BigDecimal(percent)).divide(HUNDRED, 0, RoundingMode.DOWN);
    }
}
