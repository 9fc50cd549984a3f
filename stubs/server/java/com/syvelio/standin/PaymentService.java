// Stand-in server: the payment server (billing: orders are registered and always reported unpaid), credit installments and settlement.
package com.syvelio.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

class PaymentService {

    private static final String INSURANCE_PROVIDER = "MellatInsuranceShetabProvider";
    private static final String CREDIT_PROVIDER = "MellatInsuranceCreditShetabProvider";

    static void register(final StandInServer s) {
        // Payment server: registers an order for a known pay id ("01" and the new order id), "52" otherwise.
        s.on("Register", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject order = r.json();
                String id = order.isNull("paymentId") ? null : order.getString("paymentId");
                String amount = order.isNull("amount") ? null : order.getString("amount");
                String business = order.isNull("business") ? null : order.getString("business");
                String extraId = order.isNull("extraId") ? null : order.getString("extraId");
                String provider = order.optString("provider");
                JSONObject purchase = purchase(s, id, extraId);
                boolean known;
                if (business != null)
                    known = payable(s, id, provider, business) && !order.isNull("optionalData");
                else if (INSURANCE_PROVIDER.equals(provider))
                    known = payable(s, id, provider, null) || customerIdentityCode(s.data, id)
                            || s.row("registeredPersons", "PaymentId", id) != null;
                else if (CREDIT_PROVIDER.equals(provider) && amount == null)
                    known = purchase != null;
                else
                    known = CREDIT_PROVIDER.equals(provider) && s.row("cards", "paymentId", id) != null;
                if (!known)
                    return new JSONObject().put("responseCode", "52").put("description", "شناسه پرداخت صحیح نمی باشد");
                if (amount == null)
                    amount = settlementAmount(s, purchase.getString("payId")).toPlainString();
                if (new BigDecimal(amount).signum() <= 0)
                    return new JSONObject().put("responseCode", "53").put("description", "مبلغ پرداخت صحیح نمی باشد");
                JSONArray orders = s.table("orders");
                String orderId = String.valueOf(700001 + orders.length());
                orders.put(order.put("orderId", orderId).put("amount", amount).put("state", "REGISTERED"));
                return new JSONObject().put("responseCode", "01").put("orderId", orderId);
            }
        });
        // Billing: the bank never confirms, so every registered order is reported unpaid.
        s.on("Result", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                String orderId = r.json().optString("orderId");
                JSONObject order = s.row("orders", "orderId", orderId);
                if (order == null)
                    return new JSONObject().put("responseCode", "25").put("orderId", orderId)
                            .put("details", new JSONObject().put("businessMessage", "سفارش پرداخت یافت نشد"));
                order.put("state", "NOT_PAID");
                return new JSONObject().put("responseCode", "17").put("orderId", orderId)
                        .put("details", new JSONObject().put("businessMessage", "پرداخت انجام نشد و مبلغی از حساب شما کسر نشده است"));
            }
        });
        s.on("getInstallmentList", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                String payId = r.json().isNull("payId") ? null : r.json().getString("payId");
                if (s.row("purchases", "payId", payId) == null)
                    return StandInServer.envelope(1, "خریدی با این شناسه یافت نشد", null);
                return StandInServer.envelope(0, "", new JSONArray(s.rows("creditInstallments", "payId", payId).toString()));
            }
        });
        s.on("getSettlementAmount", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject purchase = purchase(s, r.json().optString("payId"), r.json().optString("paymentId"));
                if (purchase == null)
                    return StandInServer.envelope(1, "خریدی با این شناسه یافت نشد", null);
                return StandInServer.envelope(0, "", settlementAmount(s, purchase.getString("payId")).toPlainString());
            }
        });
        // A purchase whose debt is already covered is closed without a payment.
        s.on("settlementOnZeroAmount", new StandInServer.Handler() {
            @Override
            public Object handle(StandInServer.Request r) throws Exception {
                JSONObject purchase = purchase(s, r.json().optString("payId"), r.json().optString("paymentId"));
                if (purchase == null)
                    return StandInServer.envelope(1, "خریدی با این شناسه یافت نشد", null);
                if (settlementAmount(s, purchase.getString("payId")).signum() != 0)
                    return StandInServer.envelope(2, "مبلغ تسویه صفر نیست، لطفا پرداخت کنید", null);
                String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                for (JSONObject installment : s.rows("creditInstallments", "payId", purchase.getString("payId")))
                    if (!installment.getBoolean("isPayed"))
                        installment.put("isPayed", true).put("payDate", now);
                return StandInServer.envelope(0, "تسویه حساب با موفقیت انجام شد", null);
            }
        });
    }

    private static JSONObject purchase(StandInServer s, String payId, String accountNo) {
        JSONObject purchase = s.row("purchases", "payId", payId);
        return purchase != null && purchase.optString("accountNo").equals(accountNo) ? purchase : null;
    }

    /**
     * What is still owed on a purchase: the unpaid part of its open installments and their fines.
     */
    private static BigDecimal settlementAmount(StandInServer s, String payId) throws Exception {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject i : s.rows("creditInstallments", "payId", payId))
            if (!i.getBoolean("isPayed"))
                sum = sum.add(new BigDecimal(i.getString("amount"))).subtract(new BigDecimal(i.getString("payedAmount")))
                        .add(new BigDecimal(i.getString("fine"))).subtract(new BigDecimal(i.getString("payedFine")));
        return sum;
    }

    private static boolean payable(StandInServer s, String id, String provider, String business) {
        for (JSONObject p : s.rows("payables", "payId", id))
            if (p.optString("provider").equals(provider) && (business == null ? p.isNull("business") : business.equals(p.optString("business"))))
                return true;
        return false;
    }

    /**
     * Whether a policy's details (seeded by the policy service) name the id as its
     * CustomerIdentityCode, of which the app sends the ASCII digits only.
     */
    private static boolean customerIdentityCode(Object node, String id) {
        if (node instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) node).length(); i++)
                if (customerIdentityCode(((JSONArray) node).opt(i), id))
                    return true;
        } else if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            if ("CustomerIdentityCode".equals(o.optString("Key")) && o.optString("Value").replaceAll("[^0-9]", "").equals(id))
                return true;
            for (Iterator<String> keys = o.keys(); keys.hasNext(); )
                if (customerIdentityCode(o.opt(keys.next()), id))
                    return true;
        }
        return false;
    }
}
