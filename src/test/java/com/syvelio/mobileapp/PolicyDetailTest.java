/*
 * Drives InsuranceDetailActivity, opened from a row of the home policy list, through its pager
 * tabs: details 0, installments 1, losses 2, attachments 3 and transactions 4. Each test waits for
 * the tab's view to fill, checks fields shown in Persian digits, then changes a server table and
 * calls the tab fragment's onRefresh through pull, waiting for the view to change. Dates are built
 * relative to the current time, so day counts and installment grouping do not depend on when the
 * tests run. The payment test reuses PaymentTest's helpers to follow the pay button into the bank
 * page.
 */
package com.syvelio.mobileapp;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvelio.mobileapp.bean.InstallmentBean;
import com.syvelio.mobileapp.bean.InsuranceItemBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PolicyDetailTest extends AppTestBase {

    /**
     * Milliseconds in a day, 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Signs in as ali, taps the policy's row on the home screen and turns to the tab.
     */
    private InsuranceDetailActivity open(String policyNumber, int tab) throws Exception {
        InsuranceListActivity home = login("ali", "secret123");
        ListView list = (ListView) home.findViewById(R.id.lstInsurance);
        // Clicks every row whose policy id matches; if none matches, no detail screen starts and
        // next fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((InsuranceItemBean) list.getAdapter().getItem(i)).getPolicyId().equals(policyNumber))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        InsuranceDetailActivity detail = next(home, InsuranceDetailActivity.class);
        ((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(tab);
        return detail;
    }

    private static Fragment tab(InsuranceDetailActivity detail, int position) {
        // The pager's fragment tags end in ":" plus the page position, so ":1" does not match
        // ":11"; a page the pager has not created yet raises the AssertionError.
        for (Fragment f : detail.getSupportFragmentManager().getFragments())
            if (f.getTag().endsWith(":" + position))
                return f;
        throw new AssertionError("no tab " + position);
    }

    /**
     * Pulls the tab down to refresh it.
     */
    private static void pull(InsuranceDetailActivity detail, int position) {
        ((SwipeRefreshLayout.OnRefreshListener) tab(detail, position)).onRefresh();
    }

    private static String date(long fromNow) {
        // Local time with no zone, shifted by fromNow milliseconds, so a negative value gives a
        // past date.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() + fromNow));
    }

    @Test
    public void detailsTabShowsThePolicyAndPaysOnline() throws Exception {
        final InsuranceDetailActivity detail = open("813-1001", 0);
        // The pay button's visibility signals that the details have loaded.
        waitFor(() -> detail.findViewById(R.id.btnPayOnline).getVisibility() == View.VISIBLE);
        assertEquals("813-1001", server.last("GetPolicyByPolicyNumber").param("PolicyNumber"));
        assertEquals("بیمه عمر و سرمایه گذاری", text(detail, R.id.txtProductName));
        assertEquals("۸۱۳-۱۰۰۱", text(detail, R.id.txtInsuranceNo));
        assertEquals("۱۲۵۰۰۰۰۰", text(detail, R.id.txtInsuranceAmount));
        assertEquals("۴۴۱۰", text(detail, R.id.txtAgentCode));
        assertEquals("۱۴۰۰/۰۱/۱۰", text(detail, R.id.txtDocDate));
        assertEquals("۱۴۰۰/۰۱/۱۵", text(detail, R.id.txtStartDate));
        assertEquals("۱۴۱۰/۰۱/۱۵", text(detail, R.id.txtExpireDate));
        assertEquals("سرمایه فوت : ۵۰۰۰۰۰۰۰۰\nمدت بیمه نامه : ۱۰ سال", text(detail, R.id.txtDescription));
        // This policy offers online payment and no renewal; policy 102-2002 shows the opposite.
        assertEquals(View.GONE, detail.findViewById(R.id.btnRenew).getVisibility());

        // The pay id is locked to the digits of the policy's CustomerIdentityCode.
        click(detail, R.id.btnPayOnline);
        // The pay id arrives filled and disabled, with a hint naming the bank gateway to choose
        // next.
        PaymentActivity pay = next(detail, PaymentActivity.class);
        assertEquals("8135501", text(pay, R.id.txtPaymentId));
        assertFalse(pay.findViewById(R.id.txtPaymentId).isEnabled());
        assertEquals("لطفا در صفحه بعد، درگاه بانک پارسیان را انتخاب نمائید.", text(pay, R.id.txtHint));
        type(pay, R.id.txtInsuranceAmount, "1200000");
        click(pay, R.id.btnConfirm);
        PaymentTest.paymentPage(server, pay);
        JSONObject order = server.last("Register").json();
        // The order is registered under the locked pay id with the same provider as a menu
        // payment.
        assertEquals("8135501", order.getString("paymentId"));
        assertEquals("MellatInsuranceShetabProvider", order.getString("provider"));
        assertTrue(pay.isFinishing());

        // Only the stored PayableAmount changes, so the new "۵۰۰" must come from the pull's fresh
        // request.
        server.row("policyDetails", "PolicyNumber", "813-1001").put("PayableAmount", "500");
        pull(detail, 0);
        waitFor(() -> text(detail, R.id.txtInsuranceAmount).equals("۵۰۰"));
    }

    @Test
    public void remainingDaysCountWholeDaysToTheFinishDate() throws Exception {
        JSONObject policy = server.row("policies", "PolicyNumber", "813-1001");
        // 10.5 days ahead shows 10, so part days are dropped.
        policy.put("FinishDate", date(10 * DAY + DAY / 2));
        final InsuranceDetailActivity detail = open("813-1001", 0);
        waitFor(() -> text(detail, R.id.txtRemainigDays).equals("۱۰"));
        // 3.5 days past shows -3, not -4: the count is cut toward zero, not floored.
        policy.put("FinishDate", date(-3 * DAY - DAY / 2));
        pull(detail, 0);
        waitFor(() -> text(detail, R.id.txtRemainigDays).equals("-۳"));
        // A null FinishDate shows "---" in place of a number.
        policy.put("FinishDate", JSONObject.NULL);
        pull(detail, 0);
        waitFor(() -> text(detail, R.id.txtRemainigDays).equals("---"));
    }

    @Test
    public void renewOpensTheThirdPartyScreenThatStepsThrough() throws Exception {
        final InsuranceDetailActivity detail = open("102-2002", 0);
        // Policy 102-2002 offers renewal and no online payment.
        waitFor(() -> detail.findViewById(R.id.btnRenew).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.btnPayOnline).getVisibility());
        click(detail, R.id.btnRenew);
        IssueVehicleThirdPartyInsuranceActivity renew = next(detail, IssueVehicleThirdPartyInsuranceActivity.class);
        assertEquals("۱۰۲-۲۰۰۲", text(renew, R.id.txtInsuranceNo));
        assertEquals("بیمه بدنه خودرو", text(renew, R.id.txtProductName));
        // Exactly one of the four step frames is visible at a time, and each step's button moves
        // on to the next; after the last button, step 4 stays shown.
        int[] frames = {R.id.frmStep1, R.id.frmStep2, R.id.frmStep3, R.id.frmStep4};
        int[] buttons = {R.id.btnConfirmStep1, R.id.btnConfirmStep2, R.id.btnConfirmStep3, R.id.btnConfirmStep4};
        for (int step = 0; step < 4; step++) {
            for (int f = 0; f < 4; f++)
                assertEquals(f == step ? View.VISIBLE : View.GONE, renew.findViewById(frames[f]).getVisibility());
            click(renew, buttons[step]);
        }
        assertEquals(View.VISIBLE, renew.findViewById(R.id.frmStep4).getVisibility());
    }

    @Test
    public void installmentsTabGroupsThePolicysInstallments() throws Exception {
        final InsuranceDetailActivity detail = open("813-1001", 1);
        final ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.lstInstallment);
        waitFor(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        // The installments request sends type "UL" for this policy.
        assertEquals("UL", server.last("getInsuranceInstallment").json().getString("type"));
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals("اقساط پرداخت شده", ((TextView) adapter.getGroupView(1, false, null, list).findViewById(R.id.txtTitle)).getText().toString());
        // Group 1 holds the one paid installment and group 2 holds three entries.
        assertEquals(1, adapter.getChildrenCount(1));
        assertEquals(3, adapter.getChildrenCount(2));
        View paid = adapter.getChildView(1, 0, false, null, list);
        assertEquals("۱۴۰۴/۱/۱", ((TextView) paid.findViewById(R.id.txtDeadTime)).getText().toString());
        assertEquals("۱۴۰۳/۱۲/۳۰", ((TextView) paid.findViewById(R.id.txtDate)).getText().toString());
        assertEquals("۱۲,۰۰۰,۰۰۰ ریال", ((TextView) paid.findViewById(R.id.txtInstallmentAmount)).getText().toString());
        // The same on a device that groups with dots and marks the fraction with a comma.
        Locale locale = Locale.getDefault();
        // Germany groups digits with dots, yet the same comma-grouped text is expected, so the
        // amount format must not follow the default locale; finally restores the default for later
        // tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("۱۲,۰۰۰,۰۰۰ ریال", ((TextView) adapter.getChildView(1, 0, false, null, list).findViewById(R.id.txtInstallmentAmount)).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("پرداخت شده", ((TextView) paid.findViewById(R.id.txtStatus)).getText().toString());
        assertEquals(View.VISIBLE, paid.findViewById(R.id.imgPaid).getVisibility());
        View partial = adapter.getChildView(2, 0, false, null, list);
        // A partly paid entry is labelled partial with the not-paid icon, while an open one shows
        // "..." and the remaining icon.
        assertEquals("پرداخت ناقص", ((TextView) partial.findViewById(R.id.txtStatus)).getText().toString());
        assertEquals(View.VISIBLE, partial.findViewById(R.id.imgNotPaid).getVisibility());
        View open = adapter.getChildView(2, 1, false, null, list);
        assertEquals("...", ((TextView) open.findViewById(R.id.txtDate)).getText().toString());
        assertEquals("پرداخت نشده", ((TextView) open.findViewById(R.id.txtStatus)).getText().toString());
        assertEquals(View.VISIBLE, open.findViewById(R.id.imgRemained).getVisibility());

        list.expandGroup(1);
        list.expandGroup(2);
        // Opening group 2 leaves group 1 closed, so the list keeps at most one group expanded.
        assertFalse(list.isGroupExpanded(1));

        // With an empty installments table, the info block is shown and the list is GONE.
        server.data.put("insuranceInstallments", new JSONArray());
        pull(detail, 1);
        waitFor(() -> detail.findViewById(R.id.linInfo).getVisibility() == View.VISIBLE && list.getVisibility() == View.GONE);
    }

    /**
     * Near is within 62 days of the due date; an installment is overdue (not paid) only when its
     * due date has passed and it is partly paid.
     */
    @Test
    public void installmentsAreGroupedByTheirDueDate() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // Row 1 is due in 30 days, 2 was due 100 days ago and paid, 3 was due 10 days ago and
        // partly paid, 4 is due in 20 days and partly paid, and 5 is due in 200 days.
        JSONArray rows = new JSONArray()
                .put(new JSONObject().put("installmentNumber", "1").put("dueDate", f.format(new Date(now + 30 * DAY))))
                .put(new JSONObject().put("installmentNumber", "2").put("dueDate", f.format(new Date(now - 100 * DAY)))
                        .put("payDate", f.format(new Date(now - 10 * DAY))).put("payStatus", true))
                .put(new JSONObject().put("installmentNumber", "3").put("dueDate", f.format(new Date(now - 10 * DAY)))
                        .put("payDate", f.format(new Date(now - 12 * DAY))).put("payStatus", false))
                .put(new JSONObject().put("installmentNumber", "4").put("dueDate", f.format(new Date(now + 20 * DAY)))
                        .put("payDate", f.format(new Date(now - DAY))).put("payStatus", false))
                .put(new JSONObject().put("installmentNumber", "5").put("dueDate", f.format(new Date(now + 200 * DAY))));
        // Every row gets the policy id so all five belong to 813-1001, and gets an amount so it
        // can render.
        for (int i = 0; i < rows.length(); i++)
            rows.getJSONObject(i).put("policyId", "813-1001").put("amount", 1000);
        server.data.put("insuranceInstallments", rows);

        InsuranceDetailActivity detail = open("813-1001", 1);
        final ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.lstInstallment);
        waitFor(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Near holds 1, 3 and 4, all within 62 days of now; 2 is paid and 5 lies beyond 62 days.
        assertEquals("[1, 3, 4]", numbers(adapter, 0));
        assertEquals("[2]", numbers(adapter, 1));
        // Every row not fully paid is in group 2; only row 3, past due and partly paid, has
        // getPaid false, while row 4, also partly paid but not yet due, is null.
        assertEquals("[1, 3, 4, 5]", numbers(adapter, 2));
        assertEquals(null, ((InstallmentBean) adapter.getChild(2, 0)).getPaid());
        assertEquals(false, ((InstallmentBean) adapter.getChild(2, 1)).getPaid());
        assertEquals(null, ((InstallmentBean) adapter.getChild(2, 2)).getPaid());
    }

    private static String numbers(ExpandableListAdapter adapter, int group) {
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++)
            numbers.add(((InstallmentBean) adapter.getChild(group, i)).getData().optString("installmentNumber"));
        return numbers.toString();
    }

    @Test
    public void lossesTabShowsEachLoss() throws Exception {
        final InsuranceDetailActivity detail = open("102-2002", 2);
        final ListView list = (ListView) detail.findViewById(R.id.lstLoss);
        waitFor(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        // Policy 102-2002 has two losses; row 0 shows loss 7001 with its pay date, amount, policy
        // number and station.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("۷۰۰۱", row(list, 0, R.id.txtLossNo));
        assertEquals("۱۴۰۲/۰۲/۱۰", row(list, 0, R.id.txtPayDate));
        assertEquals("۱۵۰۰۰۰۰۰", row(list, 0, R.id.txtPayableAmount));
        assertEquals("۱۰۲-۲۰۰۲", row(list, 0, R.id.txtPolicyNumber));
        assertEquals("۲۲۰۷", row(list, 0, R.id.txtStationNo));

        // The copy of loss 7002 under a new lossNo adds a third row once the tab is pulled.
        server.data.getJSONArray("losses").put(new JSONObject(server.row("losses", "lossNo", "7002").toString()).put("lossNo", "7003"));
        pull(detail, 2);
        waitFor(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void attachmentsTabShowsEachAttachment() throws Exception {
        final InsuranceDetailActivity detail = open("813-1001", 3);
        final ListView list = (ListView) detail.findViewById(R.id.lstAttachment);
        waitFor(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        // One attachment is seeded for 813-1001, and its dates and amount appear in Persian
        // digits.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("افزایش سرمایه", row(list, 0, R.id.txtAttachmentType));
        assertEquals("۱", row(list, 0, R.id.txtAttachmentNo));
        assertEquals("۸۱۳-۱۰۰۱", row(list, 0, R.id.txtPolicyNumber));
        assertEquals("۴۴۱۰", row(list, 0, R.id.txtStationNo));
        assertEquals("۱۴۰۲/۰۱/۰۵", row(list, 0, R.id.txtAttachmentIssuanceDate));
        assertEquals("۱۴۰۲/۰۱/۱۵", row(list, 0, R.id.txtAttachmentStartDate));
        assertEquals("۱۴۱۰/۰۱/۱۵", row(list, 0, R.id.txtAttachmentFinishDate));
        assertEquals("۳۰۰۰۰۰۰", row(list, 0, R.id.txtPayableAmount));

        // Copying the seeded attachment with attachmentNo "2" gives the second row the pull must
        // bring.
        server.data.getJSONArray("attachments").put(new JSONObject(server.row("attachments", "policyNumber", "813-1001").toString()).put("attachmentNo", "2"));
        pull(detail, 3);
        waitFor(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void transactionsTabShowsSignedAmountsAndTheBalance() throws Exception {
        final InsuranceDetailActivity detail = open("813-1001", 4);
        final ListView list = (ListView) detail.findViewById(R.id.lstTransactions);
        waitFor(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        // The Details request sends the branch code "813", the prefix of the policy number.
        assertEquals("813", server.last("Details").param("BranchCode"));
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("حق بیمه سال ۱۴۰۵", ((TextView) first.findViewById(R.id.txtDescription)).getText().toString());
        assertEquals("-۲۴۰۰۰۰۰۰", ((TextView) first.findViewById(R.id.txtAmount)).getText().toString());
        // A negative amount is drawn in red (#e53935) and the second, positive one in green
        // (#43a047).
        assertEquals(Color.parseColor("#e53935"), ((TextView) first.findViewById(R.id.txtAmount)).getCurrentTextColor());
        assertEquals("۱۴۰۵/۰۱/۱۰", ((TextView) first.findViewById(R.id.txtDate)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals(Color.parseColor("#43a047"), ((TextView) second.findViewById(R.id.txtAmount)).getCurrentTextColor());
        // After two rows the balance is -12,000,000: -24,000,000 plus the second row's payment.
        assertEquals("-۱۲۰۰۰۰۰۰", ((TextView) second.findViewById(R.id.txtRemainedAmount)).getText().toString());

        // The added row pays 7,000,000 with a later commitDate, so it is listed last.
        server.data.getJSONArray("transactions").put(new JSONObject().put("branchCode", "813").put("policyNumber", "813-1001")
                .put("description", "پرداخت قسط 3").put("amount", 7000000).put("commitDate", "1405/07/01"));
        pull(detail, 4);
        waitFor(() -> list.getAdapter().getCount() == 4);
        // The last row's balance is 0, so the balance before the new payment stood at -7,000,000.
        assertEquals("۰", row(list, 3, R.id.txtRemainedAmount));
    }
}
