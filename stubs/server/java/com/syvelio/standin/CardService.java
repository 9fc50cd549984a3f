// Stand-in server: credit cards: points, unpaid installments, in-store purchase and card purchases.
package com.syvelio.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class CardService {

    /**
     * Registers five handlers on the given server, keyed by action name. Each reads its request as
     * JSON and finds rows by one column through s.row and s.rows in the tables cards, merchants,
     * purchases and creditInstallments. Four handlers answer through StandInServer.envelope, with
     * 0 for success and 1 for a failed lookup. creditPayment instead answers with a three-digit
     * responseCode and appends rows to the arrays that s.table returns.
     */
    static void register(final StandInServer s) {
        s.on("getAccountPoint", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                // A card's name column serves as its account number; a request without accountNo
                // looks up "".
                JSONObject card = s.row("cards", "name", r.json().optString("accountNo"));
                if (card == null)
                    return StandInServer.envelope(1, "حساب یافت نشد", null);
                return StandInServer.envelope(0, "", card.getString("points"));
            }
        });
        s.on("getAllNotPaidInstallmentList", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject q = r.json();
                JSONObject card = s.row("cards", "name", q.optString("accountNo"));
                // An unknown account and a wrong paymentId give the same code 1 and message.
                if (card == null || !card.getString("paymentId").equals(q.optString("paymentId")))
                    return StandInServer.envelope(1, "شناسه پرداخت صحیح نمی باشد", null);
                JSONArray due = new JSONArray();
                BigDecimal sum = BigDecimal.ZERO;
                // Walks every purchase of the account and every installment of that purchase. Each
                // unpaid one is added to the list, and its outstanding part goes into sum: for
                // example amount 1000, payedAmount 400, fine 50, payedFine 0 adds 650.
                for (JSONObject purchase : s.rows("purchases", "accountNo", card.getString("name")))
                    for (JSONObject installment : s.rows("creditInstallments", "payId", purchase.getString("payId")))
                        if (!installment.optBoolean("isPayed")) {
                            due.put(installment);
                            sum = sum.add(money(installment, "amount")).subtract(money(installment, "payedAmount"))
                                    .add(money(installment, "fine")).subtract(money(installment, "payedFine"));
                        }
                // toPlainString keeps the sum free of exponent notation. paymentId is put on the
                // outer object, beside whatever envelope returns.
                return StandInServer.envelope(0, "", new JSONObject().put("sum", sum.toPlainString()).put("installment", due))
                        .put("paymentId", card.getString("paymentId"));
            }
        });
        s.on("getMerchantDetails", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject merchant = s.row("merchants", "qrCode", r.json().optString("qrCode"));
                if (merchant == null)
                    return StandInServer.envelope(1, "پذیرنده یافت نشد", null);
                JSONObject details = new JSONObject().put("merchantName", merchant.getString("name"))
                        .put("merchantId", merchant.getString("id")).put("terminalId", merchant.getString("terminalId"));
                // validCount is optional on a merchant and is passed on only when present;
                // creditPayment reads the same array to limit installment counts.
                if (merchant.has("validCount"))
                    details.put("validCount", merchant.getJSONArray("validCount"));
                return StandInServer.envelope(0, "", details);
            }
        });
        s.on("creditPayment", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject p = r.json();
                JSONObject card = s.row("cards", "pan", p.optString("pan"));
                JSONObject merchant = s.row("merchants", "qrCode", p.optString("merchantQRCode"));
                // The merchant is looked up above but checked last. Checks run as card, PIN, CVV2,
                // expiry, merchant, and the first failure decides the code, so a bad card with a
                // bad merchant gives 014.
                if (card == null)
                    return failure("014", "شماره کارت نامعتبر است");
                if (!card.getString("pin").equals(p.optString("pin")))
                    return failure("055", "رمز کارت اشتباه است");
                if (!card.getString("cvv2").equals(p.optString("cvv2")))
                    return failure("056", "CVV2 اشتباه است");
                // Month and year are compared as integers after trimming, so "03" matches "3".
                if (!number(card.getString("expMonth")).equals(number(p.optString("expMonth")))
                        || !number(card.getString("expYear")).equals(number(p.optString("expYear"))))
                    return failure("054", "تاریخ انقضای کارت اشتباه است");
                if (merchant == null)
                    return failure("003", "پذیرنده نامعتبر است");
                int count = p.optInt("installmentCount");
                JSONArray valid = merchant.optJSONArray("validCount");
                // Without validCount any count from 1 to 20 is allowed; with it, only the listed
                // counts are allowed. A missing installmentCount reads as 0, which fails the first
                // rule.
                boolean allowed = valid == null && count >= 1 && count <= 20;
                for (int i = 0; valid != null && i < valid.length(); i++)
                    allowed |= valid.getInt(i) == count;
                if (!allowed)
                    return failure("012", "تعداد اقساط برای این پذیرنده مجاز نیست");
                BigDecimal cash = money(p, "cashAmount");
                BigDecimal amount = money(p, "installmentAmount");
                // A negative part, or a total of zero, is refused; a cash-only purchase with
                // installmentAmount 0 passes.
                if (cash.signum() < 0 || amount.signum() < 0 || cash.add(amount).signum() == 0)
                    return failure("013", "مبلغ خرید نامعتبر است");

                // The new payId is the highest numeric suffix after the first character, plus one:
                // with P1 and P7 stored it is P8, and trackCode becomes TR8. Every stored payId
                // must be one character followed by digits, or parseInt throws.
                int last = 0;
                JSONArray purchases = s.table("purchases");
                for (int i = 0; i < purchases.length(); i++)
                    last = Math.max(last, Integer.parseInt(purchases.getJSONObject(i).getString("payId").substring(1)));
                String payId = "P" + (last + 1);
                Calendar now = Calendar.getInstance();
                // This fixed-width pattern makes dates sort by plain string comparison, which
                // getCardPurchaseList relies on.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                JSONObject purchase = new JSONObject().put("payId", payId).put("accountNo", card.getString("name"))
                        .put("pan", card.getString("pan")).put("merchantId", merchant.getString("id"))
                        .put("terminalId", merchant.getString("terminalId")).put("date", format.format(now.getTime()))
                        .put("loanSourceType", "Credit").put("cashAmount", cash.toPlainString()).put("amount", amount.toPlainString())
                        .put("total", cash.add(amount).toPlainString()).put("insCount", String.valueOf(count))
                        .put("trackCode", "TR" + (last + 1)).put("receipt", "RC-" + payId);
                purchases.put(purchase);
                // Installment rows are created only when part of the price is financed.
                if (amount.signum() > 0) {
                    JSONArray installments = s.table("creditInstallments");
                    // Each installment but the last is the amount divided by count, rounded down;
                    // the last takes the rest. For example, 1000 over 3 gives 333, 333 and 334.
                    BigDecimal each = amount.divide(new BigDecimal(count), 0, RoundingMode.DOWN);
                    SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd000000");
                    for (int i = 1; i <= count; i++) {
                        // now has already been formatted as the purchase date, so advancing it
                        // here puts installment i due i months later, with the time part written
                        // as zeros.
                        now.add(Calendar.MONTH, 1);
                        BigDecimal part = i < count ? each : amount.subtract(each.multiply(new BigDecimal(count - 1)));
                        installments.put(new JSONObject().put("payId", payId).put("uId", String.valueOf(i))
                                .put("date", day.format(now.getTime())).put("isPayed", false).put("gotDeadline", false)
                                .put("amount", part.toPlainString()).put("payedAmount", "0").put("fine", "0").put("payedFine", "0"));
                    }
                }
                // Success is code "000", with the receipt as description and the track code as
                // response, not an envelope.
                return new JSONObject().put("responseCode", "000").put("description", purchase.getString("receipt"))
                        .put("response", purchase.getString("trackCode"));
            }
        });
        s.on("getCardPurchaseList", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                String pan = r.json().optString("pan");
                if (s.row("cards", "pan", pan) == null)
                    return StandInServer.envelope(1, "کارت یافت نشد", null);
                List<JSONObject> purchases = s.rows("purchases", "pan", pan);
                // Oldest first; the app lists them the other way round.
                Collections.sort(purchases, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        // The comparison is on the date strings, which compare in time order only
                        // while every date has the yyyyMMddHHmmss form that creditPayment writes.
                        return a.optString("date").compareTo(b.optString("date"));
                    }
                });
                JSONArray result = new JSONArray();
                for (JSONObject purchase : purchases) {
                    // allPaid starts true, so a purchase with no installments, such as a cash-only
                    // one, is reported as fully paid.
                    boolean allPaid = true;
                    for (JSONObject installment : s.rows("creditInstallments", "payId", purchase.getString("payId")))
                        allPaid &= installment.optBoolean("isPayed");
                    // A purchase whose merchant row no longer exists is listed with an empty
                    // merchant name.
                    JSONObject merchant = s.row("merchants", "id", purchase.getString("merchantId"));
                    result.put(new JSONObject().put("payId", purchase.getString("payId")).put("accountNo", purchase.getString("accountNo"))
                            .put("date", purchase.getString("date")).put("merchantName", merchant == null ? "" : merchant.getString("name"))
                            .put("loanSourceType", purchase.getString("loanSourceType")).put("cashAmount", purchase.getString("cashAmount"))
                            .put("amount", purchase.getString("amount")).put("total", purchase.getString("total"))
                            .put("insCount", purchase.getString("insCount")).put("allPaid", allPaid));
                }
                return StandInServer.envelope(0, "", result);
            }
        });
    }

    /**
     * This is the shape creditPayment uses for every rejection: a three-digit responseCode and a
     * description, with no response field.
     */
    private static JSONObject failure(String code, String description) throws Exception {
        return new JSONObject().put("responseCode", code).put("description", description);
    }

    /**
     * Both a missing key (read as "0") and non-numeric text give zero, so bad amounts in a row
     * never stop a sum.
     */
    private static BigDecimal money(JSONObject row, String key) {
        try {
            return new BigDecimal(row.optString(key, "0"));
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Text that is not an integer after trimming gives -1 instead of throwing.
     */
    private static Integer number(String text) {
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
