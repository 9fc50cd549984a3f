// Stand-in server: health (cure) insurance: insured persons, their details, claim requests and the claim upload.
package com.syvelio.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

import leo.utils.calendar.Roozh;

class CureService {

    /**
     * The claim forms the app sends (its class names), in the order of their loss type codes 1..7.
     */
    private static final String[] FORM_TYPES = {"CureVisitForm", "CureDrugForm", "CureLabForm", "CureDentistryForm",
            "CurePhysiotherapyForm", "CureAmbulanceForm", "CureGeneralForm"};

    static void register(final StandInServer s) {
        s.on("GetInsuredInfo", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject insured = s.row("cureInsured", "NationalCode", r.param("NationalCode"));
                if (insured == null)
                    return new JSONObject().put("insured", JSONObject.NULL).put("insuredList", new JSONArray());
                return new JSONObject().put("insured", insured)
                        .put("insuredList", new JSONArray(s.rows("cureInsured", "MainInsured", r.param("NationalCode"))));
            }
        });
        s.on("GetInsuredDetails", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                String nc = r.param("NationalCode");
                JSONArray credits = new JSONArray();
                for (JSONObject coverage : s.rows("cureCoverages", "NationalCode", nc)) {
                    BigDecimal losses = sum(s.rows("cureLosses", "NationalCode", nc), "PayableAmount", coverage.get("LossType"));
                    BigDecimal recommendations = sum(s.rows("cureRecommendations", "NationalCode", nc), "TotalCredit", coverage.get("LossType"));
                    BigDecimal credit = new BigDecimal(coverage.getString("InitCredit")).subtract(losses);
                    credits.put(new JSONObject(coverage.toString()).put("TotLoss", losses.toPlainString()).put("TotReco", recommendations.toPlainString())
                            .put("Credit", credit.toPlainString()).put("EffectiveCredit", credit.subtract(recommendations).toPlainString()));
                }
                return new JSONObject().put("lossDetail", numbered(s.rows("cureLosses", "NationalCode", nc)))
                        .put("chequeDetail", numbered(s.rows("cureCheques", "NationalCode", nc)))
                        .put("creditDetail", credits)
                        .put("recommendDetail", numbered(s.rows("cureRecommendations", "NationalCode", nc)));
            }
        });
        s.on("getLossList", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONArray list = new JSONArray();
                for (JSONObject request : s.rows("cureRequests", "nationalCode", r.json().getString("nationalCode"))) {
                    JSONObject item = new JSONObject(request.toString());
                    item.remove("nationalCode");
                    String filePath = "";
                    JSONArray files = (JSONArray) item.remove("files");
                    for (int i = 0; i < files.length(); i++)
                        filePath += (i > 0 ? "," : "") + files.getJSONObject(i).getString("name") + "," + files.getJSONObject(i).getString("md5");
                    list.put(item.put("filePath", filePath));
                }
                return StandInServer.envelope(0, "", list);
            }
        });
        s.on("deleteLoss", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject request = request(s, r.json().getString("nationalCode"), r.json().getString("trackCode"));
                if (request == null)
                    return StandInServer.envelope(1, "درخواست یافت نشد", null);
                if (!request.getBoolean("isEditable"))
                    return StandInServer.envelope(2, "درخواست در حال بررسی قابل حذف نیست", null);
                JSONArray table = s.table("cureRequests");
                for (int i = table.length() - 1; i >= 0; i--)
                    if (table.getJSONObject(i) == request)
                        table.remove(i);
                return StandInServer.envelope(0, "درخواست " + request.getString("trackingCode") + " حذف شد", null);
            }
        });
        // The claim upload (RestWebserviceCaller): the answer is wrapped as {"Response": envelope}.
        s.on("inquiryFiles", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject form = r.json();
                if (s.row("cureInsured", "NationalCode", form.optString("owner")) == null)
                    return new JSONObject().put("Response", StandInServer.envelope(1, "بیمه شده یافت نشد", null));
                JSONArray missing = new JSONArray();
                JSONArray media = form.getJSONArray("mediaMap");
                for (int i = 0; i < media.length(); i++)
                    if (!media.getJSONObject(i).isNull("uri") && held(media.getJSONObject(i)) == null)
                        missing.put(new JSONObject().put("uri", media.getJSONObject(i).getString("uri")).put("md5", media.getJSONObject(i).getString("md5")));
                return new JSONObject().put("Response", StandInServer.envelope(0, "", missing));
            }
        });
        s.on("registerForm", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject form = r.json();
                String owner = form.optString("owner");
                int type = java.util.Arrays.asList(FORM_TYPES).indexOf(form.optString("type")) + 1;
                if (s.row("cureInsured", "NationalCode", owner) == null || type == 0)
                    return answer(1, "اطلاعات درخواست صحیح نیست", null);
                if (!form.optString("amount").matches("\\d+") || !form.optString("lossDate").matches("\\d{4}/\\d{2}/\\d{2}"))
                    return answer(2, "مبلغ یا تاریخ خسارت صحیح نیست", null);
                JSONArray files = new JSONArray();
                JSONArray media = form.getJSONArray("mediaMap");
                for (int i = 0; i < media.length(); i++) {
                    if (media.getJSONObject(i).isNull("uri"))
                        continue;
                    File file = held(media.getJSONObject(i));
                    if (file == null)
                        return answer(3, "مدارک ارسالی دریافت نشده است", null);
                    files.put(new JSONObject().put("id", media.getJSONObject(i).getString("id")).put("name", file.getName())
                            .put("md5", media.getJSONObject(i).getString("md5")));
                }
                JSONObject request;
                if (form.has("trackCode")) {
                    request = request(s, owner, form.getString("trackCode"));
                    if (request == null || !request.getBoolean("isEditable"))
                        return answer(4, "درخواست قابل ویرایش یافت نشد", null);
                    request.put("editDate", today());
                } else {
                    long last = 140300000;
                    JSONArray table = s.table("cureRequests");
                    for (int i = 0; i < table.length(); i++)
                        last = Math.max(last, Long.parseLong(table.getJSONObject(i).getString("trackingCode")));
                    request = new JSONObject().put("nationalCode", owner).put("trackingCode", String.valueOf(last + 1))
                            .put("lossReportDate", today()).put("expertComment", "").put("assessDate", "").put("editDate", "");
                    table.put(request);
                }
                request.put("lossTypeCode", type).put("lossType", form.optString("title").replace("مدارک ", ""))
                        .put("isEditable", false).put("status", "در حال بررسی")
                        .put("lossAmount", form.getString("amount")).put("lossDate", form.getString("lossDate"))
                        .put("ownerComment", form.optString("comment")).put("files", files);
                return answer(0, "", request.getString("trackingCode"));
            }
        });
    }

    private static JSONObject answer(int code, String description, Object response) throws Exception {
        return new JSONObject().put("Response", StandInServer.envelope(code, description, response));
    }

    private static JSONObject request(StandInServer s, String nationalCode, String trackingCode) {
        for (JSONObject request : s.rows("cureRequests", "nationalCode", nationalCode))
            if (request.optString("trackingCode").equals(trackingCode))
                return request;
        return null;
    }

    /**
     * The file the FTP server holds for a media entry (under Medical/, by the phone file's name).
     */
    private static File held(JSONObject media) throws Exception {
        String uri = media.getString("uri");
        return FtpStandIn.file("Medical/" + uri.substring(uri.lastIndexOf('/') + 1));
    }

    private static BigDecimal sum(List<JSONObject> rows, String amount, Object lossType) throws Exception {
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject row : rows)
            if (String.valueOf(lossType).equals(row.optString("LossType")))
                total = total.add(new BigDecimal(row.getString(amount)));
        return total;
    }

    private static JSONArray numbered(List<JSONObject> rows) throws Exception {
        JSONArray result = new JSONArray();
        for (int i = 0; i < rows.size(); i++)
            result.put(new JSONObject(rows.get(i).toString()).put("RowNo", String.valueOf(i + 1)));
        return result;
    }

    private static String today() {
        Calendar c = Calendar.getInstance();
        Roozh r = new Roozh();
        r.GregorianToPersian(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        return String.format("%04d/%02d/%02d", r.getYear(), r.getMonth(), r.getDay());
    }
}
