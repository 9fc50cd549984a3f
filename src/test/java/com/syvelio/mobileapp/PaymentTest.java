/*
 * Covers the payment screens: the menu payment form with its checks, card installment payment, the
 * purchase installment list with its settlement frame, and a settlement that needs no bank
 * payment. A payment that goes ahead sends a Register request, adds a row to the server's orders
 * table and starts WebActivity for result with a URL built from that order's id; paymentPage
 * checks that start and bankAnswers drives the page until it closes. Tests change rows in the
 * server's creditInstallments table before or between loads, and they count server.requests to see
 * whether a reload happened. The static helpers are also used by PolicyDetailTest.
 */
package com.syvelio.mobileapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syvelio.mobileapp.constants.Constants;
import com.syvelio.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentTest extends AppTestBase {

    /**
     * Pay id the server accepts for the policy payments here; PolicyDetailTest uses it through
     * this class.
     */
    static final String POLICY_PAY_ID = "PAY-813-1001";

    /**
     * Waits for the screen to open the payment page of the order the stand-in registered, and
     * returns the intent.
     */
    static Intent paymentPage(StandInServer server, Activity from) throws Exception {
        // Request code 1 marks the bank page start; any other code fails here, before the URL
        // check.
        ShadowActivity.IntentForResult started = startedForResult(from, WebActivity.class);
        assertEquals(1, started.requestCode);
        JSONArray orders = server.table("orders");
        // The last row of orders is the newest, so this is the order the payment just registered.
        String orderId = orders.getJSONObject(orders.length() - 1).getString("orderId");
        // The page URL is PAYMENT_DRIVER_URL + "?ORDER_ID=" + the order id, carried in the "Data"
        // extra.
        assertEquals(Constants.PAYMENT_DRIVER_URL + "?ORDER_ID=" + orderId, started.intent.getStringExtra("Data"));
        return started.intent;
    }

    /**
     * Waits for the screen to start an activity of the type (earlier starts, recorded in the same
     * queue, are skipped).
     */
    static ShadowActivity.IntentForResult startedForResult(final Activity from, final Class<?> type) throws Exception {
        // A one-element array lets the lambda hand its match back; each poll takes the next queued
        // start, so starts that don't match are used up and cannot be read again.
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Starts without a component, such as implicit intents, never match.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null
                && started[0].intent.getComponent() != null && started[0].intent.getComponent().getClassName().equals(type.getName()));
        return started[0];
    }

    /**
     * The bank's answer page ends the payment page.
     */
    static void bankAnswers(Intent page) {
        WebActivity web = start(WebActivity.class, page);
        WebView webView = (WebView) web.findViewById(R.id.webView);
        // WebActivity must load the URL exactly as given in "Data".
        assertEquals(page.getStringExtra("Data"), shadowOf(webView).getLastLoadedUrl());
        // Finishing the payment URL itself must not reveal the confirm button; only the answer
        // page under SERVER_PAYMENT makes it VISIBLE.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page.getStringExtra("Data"));
        assertEquals(View.GONE, web.findViewById(R.id.btnISee).getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, Constants.SERVER_PAYMENT + "/PaymentHandlerWeb/Driver/ShetabResponseDriver.xhtml");
        assertEquals(View.VISIBLE, web.findViewById(R.id.btnISee).getVisibility());
        // Tapping the now-visible button finishes WebActivity.
        click(web, R.id.btnISee);
        assertTrue(web.isFinishing());
    }

    int count(String name) {
        int n = 0;
        // The loop holds the list's monitor, which guards the iteration only if writers lock the
        // same list.
        synchronized (server.requests) {
            for (StandInServer.Request r : server.requests)
                n += r.name.equals(name) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void menuPaymentRegistersTheOrderAndTheBankPageClosesOnItsAnswer() throws Exception {
        InsuranceListActivity home = login("ali", "secret123");
        clickMenu(home, "پرداخت اینترنتی");
        PaymentActivity pay = next(home, PaymentActivity.class);
        type(pay, R.id.txtPaymentId, POLICY_PAY_ID);
        type(pay, R.id.txtInsuranceAmount, "2500000");
        // The field shows thousands separators while typing, but Register receives the raw digits
        // "2500000".
        assertEquals("2,500,000", text(pay, R.id.txtInsuranceAmount));
        click(pay, R.id.btnConfirm);
        Intent page = paymentPage(server, pay);
        JSONObject order = server.last("Register").json();
        assertEquals(POLICY_PAY_ID, order.getString("paymentId"));
        assertEquals("2500000", order.getString("amount"));
        // Plain policy payments use MellatInsuranceShetabProvider; the card and settlement flows
        // below use the credit provider.
        assertEquals("MellatInsuranceShetabProvider", order.getString("provider"));
        // The form finishes as soon as the bank page is started, before the bank answers.
        assertTrue(pay.isFinishing());

        bankAnswers(page);
    }

    @Test
    public void paymentWarnsOfMissingFieldsSmallAmountsAndUnknownPayIds() throws Exception {
        InsuranceListActivity home = login("ali", "secret123");
        clickMenu(home, "پرداخت اینترنتی");
        PaymentActivity pay = next(home, PaymentActivity.class);
        // The checks run in this order: empty fields, then an amount below 1000 ("999" fails,
        // "1000" passes), then a server lookup of the pay id.
        click(pay, R.id.btnConfirm);
        assertEquals("لطفا اطلاعات را کامل وارد کنید", toastText());
        type(pay, R.id.txtPaymentId, POLICY_PAY_ID);
        type(pay, R.id.txtInsuranceAmount, "999");
        click(pay, R.id.btnConfirm);
        assertEquals("مبلغ پرداختی نباید کمتر از 1000 ریال باشد", toastText());
        type(pay, R.id.txtPaymentId, "PAY-999-9999");
        type(pay, R.id.txtInsuranceAmount, "1000");
        click(pay, R.id.btnConfirm);
        // The unknown-id toast arrives after a server reply, so it is waited for rather than read
        // at once.
        waitForToast("شناسه پرداخت صحیح نمی باشد.");
        // No order is registered and the form stays open, so the user can correct the id.
        assertEquals(0, server.table("orders").length());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void cardInstallmentsArePrefilledListedAndPaidThroughTheCreditGateway() throws Exception {
        login("ali", "secret123");
        // As CreditCardServicesActivity starts it with the card's unpaid installments.
        JSONArray unpaid = new JSONArray();
        // Only the unpaid rows of purchase P5001 go into ExtraData, next to a precomputed sum,
        // with "7001" as the pay id.
        for (JSONObject i : server.rows("creditInstallments", "payId", "P5001"))
            if (!i.getBoolean("isPayed"))
                unpaid.put(i);
        String due = new JSONObject().put("sum", "4060000").put("installment", unpaid).toString();
        PaymentActivity pay = start(PaymentActivity.class, new Intent().putExtra("Data", "7001").putExtra("ExtraData", due));
        // The amount field is prefilled from "sum" and shown with separators.
        assertEquals("4,060,000", text(pay, R.id.txtInsuranceAmount));
        click(pay, R.id.btnShowInstallment);
        InstallmentListActivity list = next(pay, InstallmentListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.lstInstallment);
        // The installment list shows the two unpaid rows passed in; the first carries a fine of
        // 60,000.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("۶۰,۰۰۰ ریال", row(rows, 0, R.id.txtFineAmount));
        // Paid here, not settled by purchase; a refresh shows them again.
        assertEquals(View.GONE, list.findViewById(R.id.frmSettlement).getVisibility());
        // A refresh installs a new adapter instead of updating the old one, and it still holds 2
        // rows.
        ListAdapter shown = rows.getAdapter();
        list.onRefresh();
        assertNotSame(shown, rows.getAdapter());
        assertEquals(2, rows.getAdapter().getCount());

        click(pay, R.id.btnConfirm);
        paymentPage(server, pay);
        JSONObject order = server.last("Register").json();
        assertEquals("7001", order.getString("paymentId"));
        assertEquals("4060000", order.getString("amount"));
        // The card flow registers the ExtraData sum under "7001" through
        // MellatInsuranceCreditShetabProvider.
        assertEquals("MellatInsuranceCreditShetabProvider", order.getString("provider"));

        // With a zero sum and no installments, the info block replaces the pay block.
        String nothingDue = new JSONObject().put("sum", "0").put("installment", new JSONArray()).toString();
        pay = start(PaymentActivity.class, new Intent().putExtra("Data", "7001").putExtra("ExtraData", nothingDue));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.linInfo).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.linPay).getVisibility());
    }

    /**
     * "Data" carries the card number shown on the list, "PayId" picks the purchase, "InsuranceId"
     * becomes the extraId of a settlement order, and "Bonus" hides settlement.
     */
    static Intent purchaseInstallments(String payId, boolean bonus) {
        // As PurchaseListActivity starts it for a row of the card's purchases.
        return new Intent().putExtra("Data", "8888421234567890").putExtra("PayId", payId).putExtra("InsuranceId", "4001").putExtra("Bonus", bonus);
    }

    @Test
    public void purchaseInstallmentsShowDatesAmountsFinesAndStatusAndRefresh() throws Exception {
        login("ali", "secret123");
        // The last one paid early: the late one before it still wants settling.
        server.rows("creditInstallments", "payId", "P5001").get(2).put("isPayed", true);
        InstallmentListActivity list = start(InstallmentListActivity.class, purchaseInstallments("P5001", false));
        final ListView rows = (ListView) list.findViewById(R.id.lstInstallment);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("شماره کارت: ۸۸۸۸۴۲۱۲۳۴۵۶۷۸۹۰", text(list, R.id.txtCode));
        // Row 0 is already paid and shows both its due date and its pay date.
        assertEquals("۱۴۰۲/۱۱/۲۶", row(rows, 0, R.id.txtDeadTime));
        assertEquals("۱۴۰۲/۱۱/۲۵", row(rows, 0, R.id.txtDate));
        assertEquals("پرداخت شده", row(rows, 0, R.id.txtStatus));
        // An unpaid row shows "..." in place of a pay date.
        assertEquals("...", row(rows, 1, R.id.txtDate));
        assertEquals("۲,۰۰۰,۰۰۰ ریال", row(rows, 1, R.id.txtInstallmentAmount));
        assertEquals("۶۰,۰۰۰ ریال", row(rows, 1, R.id.txtFineAmount));
        assertEquals("در انتظار پرداخت", row(rows, 1, R.id.txtStatus));
        assertEquals(View.VISIBLE, list.findViewById(R.id.frmSettlement).getVisibility());

        // The compact payDate form is converted to the dotted Persian date asserted below.
        server.rows("creditInstallments", "payId", "P5001").get(1).put("isPayed", true).put("payDate", "20240316100000");
        list.onRefresh();
        waitFor(() -> row(rows, 1, R.id.txtStatus).equals("پرداخت شده"));
        assertEquals("۱۴۰۲/۱۲/۲۶", row(rows, 1, R.id.txtDate));
        // With no row left open, the settlement frame is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.frmSettlement).getVisibility());
    }

    @Test
    public void bonusPurchasesHaveNoSettlementAndUnknownPurchasesClose() throws Exception {
        login("ali", "secret123");
        final InstallmentListActivity bonus = start(InstallmentListActivity.class, purchaseInstallments("P5002", true));
        waitFor(() -> ((ListView) bonus.findViewById(R.id.lstInstallment)).getAdapter() != null);
        // Bonus purchases never show settlement, even with rows loaded.
        assertEquals(View.GONE, bonus.findViewById(R.id.frmSettlement).getVisibility());

        InstallmentListActivity unknown = start(InstallmentListActivity.class, purchaseInstallments("P9999", false));
        waitForToast("خریدی با این شناسه یافت نشد");
        // An unknown purchase id gives a toast and closes the list.
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void settlementPaysWhatIsOwedAndTheListReloadsOnReturn() throws Exception {
        login("ali", "secret123");
        InstallmentListActivity list = start(InstallmentListActivity.class, purchaseInstallments("P5001", false));
        waitFor(() -> list.findViewById(R.id.frmSettlement).getVisibility() == View.VISIBLE);
        click(list, R.id.frmSettlement);
        // The settlement click starts PaymentActivity for result, and that intent is replayed here
        // to open it.
        ShadowActivity.IntentForResult settle = shadowOf(list).getNextStartedActivityForResult();
        PaymentActivity pay = start(PaymentActivity.class, settle.intent);
        // Two open installments and the fine of the late one.
        waitFor(() -> text(pay, R.id.txtInsuranceAmount).equals("4,060,000"));
        assertFalse(pay.findViewById(R.id.txtInsuranceAmount).isEnabled());
        click(pay, R.id.btnConfirm);
        paymentPage(server, pay);
        JSONObject order = server.last("Register").json();
        assertEquals("P5001", order.getString("paymentId"));
        // A settlement order sends no amount, and extraId takes the purchase's InsuranceId "4001".
        assertTrue(order.isNull("amount"));
        assertEquals("4001", order.getString("extraId"));
        assertEquals("MellatInsuranceCreditShetabProvider", order.getString("provider"));
        assertTrue(pay.isFinishing());

        // Even a cancelled result makes the list reload exactly once, seen as one more
        // getInstallmentList request.
        int loads = count("getInstallmentList");
        shadowOf(list).receiveResult(settle.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> count("getInstallmentList") == loads + 1);
    }

    @Test
    public void aCoveredDebtSettlesWithoutPayment() throws Exception {
        login("ali", "secret123");
        // Setting payedAmount and payedFine equal to amount and fine leaves nothing owed on any
        // row.
        for (JSONObject i : server.rows("creditInstallments", "payId", "P5001"))
            i.put("payedAmount", i.getString("amount")).put("payedFine", i.getString("fine"));
        Intent settle = new Intent().putExtra("Data", "4001").putExtra("PayId", "P5001").putExtra("ExtraData", "Settlement");
        PaymentActivity pay = start(PaymentActivity.class, settle);
        // The amount reads "0" once the owed total has been worked out from those rows.
        waitFor(() -> text(pay, R.id.txtInsuranceAmount).equals("0"));
        click(pay, R.id.btnConfirm);
        waitForToast("تسویه حساب با موفقیت انجام شد");
        assertTrue(pay.isFinishing());
        // No Register request was sent, and the server now marks the last row as paid.
        assertEquals(0, count("Register"));
        assertTrue(server.rows("creditInstallments", "payId", "P5001").get(2).getBoolean("isPayed"));
    }
}
