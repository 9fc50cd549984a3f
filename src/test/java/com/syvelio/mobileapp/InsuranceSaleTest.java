/*
 * Drives the sale and inquiry flows: the travel insurance wizard from destination and trip length
 * through pricing, traveller details, an agent chosen on the map and a payment the bank leaves
 * unpaid, plus its validation and load failure; and the car body inquiry from car details and
 * coverage to the priced breakdown and a server rejection. The map and payment screens are started
 * by hand from the recorded intents, and their results go back by passing their result code and
 * intent to the wizard's shadow, because Robolectric does not run started activities on its own.
 */
package com.syvelio.mobileapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import leo.utils.string.StringUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InsuranceSaleTest extends AppTestBase {

    /**
     * Waits for the SOS company spinner to get its adapter, which marks the start-up data as
     * loaded; the tests touch the wizard only after that.
     */
    IssueTravelInsuranceActivity openTravel() throws Exception {
        InsuranceListActivity home = login("ali", "secret123");
        clickMenu(home, "بیمه مسافرین (مسافرتی)");
        final IssueTravelInsuranceActivity wizard = next(home, IssueTravelInsuranceActivity.class);
        waitFor(() -> ((Spinner) wizard.findViewById(R.id.spnSOSCompany)).getAdapter() != null);
        return wizard;
    }

    /**
     * Step 1: the days, and 1370/01/01 picked as the birth date.
     */
    static void step1(IssueTravelInsuranceActivity wizard, String days) {
        type(wizard, R.id.txtPeriod, days);
        click(wizard, R.id.txtBirthdate);
        // The date picker is the latest dialog shown; its lists are tapped by zero-based position:
        // year row 70, then the first month and the first day.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((ListView) picker.findViewById(R.id.lstYear)).performItemClick(null, 70, 70);
        ((ListView) picker.findViewById(R.id.lstMonth)).performItemClick(null, 0, 0);
        ((ListView) picker.findViewById(R.id.lstDay)).performItemClick(null, 0, 0);
        picker.findViewById(R.id.btnConfirm).performClick();
        assertEquals("1370/01/01", text(wizard, R.id.txtBirthdate));
        // Confirming step 1 is what sends the price request the callers then wait on.
        click(wizard, R.id.btnConfirmStep1);
    }

    /**
     * Formats amounts the way the app does, so expected labels compare exactly.
     */
    static String money(String amount) {
        return StringUtils.formatSimpleMoney(amount);
    }

    @Test
    public void travelInsuranceIsPricedIssuedWithAMapAgentAndPaidUnpaid() throws Exception {
        final IssueTravelInsuranceActivity wizard = openTravel();
        ((Spinner) wizard.findViewById(R.id.spnDestination)).setSelection(1);
        step1(wizard, "10");
        // Schengen, up to 15 days, 100% for the age: 1,200,000 and 1% + 9% charges.
        waitFor(() -> text(wizard, R.id.txtPayableAmountLabel).equals(money("1320000")));
        assertEquals(money("1200000"), text(wizard, R.id.txtInsuranceAmountLabel));
        // The tax label holds both charges together: 1% and 9% of 1,200,000 are 12,000 and
        // 108,000, so 120,000 in all, and the payable 1,320,000 is that plus the base.
        assertEquals(money("120000"), text(wizard, R.id.txtTaxLabel));
        assertEquals("کشورهای شینگن", text(wizard, R.id.txtDestinationLabel));
        assertEquals("سپاس کمک", text(wizard, R.id.txtSOSCompanyLabel));
        click(wizard, R.id.btnConfirmStep2);

        // Choosing the policyholder as the traveller fills the national code and Persian name from
        // the signed-in profile; the English names, passport and contact fields are still typed.
        click(wizard, R.id.rdoMe);
        assertEquals("0012345678", text(wizard, R.id.txtNationalCode));
        assertEquals("علی", text(wizard, R.id.txtFaName));
        type(wizard, R.id.txtEnName, "Ali");
        type(wizard, R.id.txtEnFamily, "Rezaei");
        type(wizard, R.id.txtPassportNo, "K12345678");
        type(wizard, R.id.txtMobile, "09121234567");
        type(wizard, R.id.txtBirthPlace, "تهران");
        click(wizard, R.id.btnConfirmStep3);
        type(wizard, R.id.txtAddress, "تهران، خیابان آزادی");
        type(wizard, R.id.txtEmail, "ali@example.com");
        click(wizard, R.id.btnConfirmStep4);

        // The agent button is tapped only once the agent list has arrived.
        waitFor(() -> !wizard.agentList.isEmpty());
        click(wizard, R.id.btnPickAgent);
        // The recorded intent for the map is used to start it by hand.
        ShadowActivity.IntentForResult pick = PaymentTest.startedForResult(wizard, MapsActivity.class);
        final MapsActivity map = start(MapsActivity.class, pick.intent);
        final ArrayList<View> markers = new ArrayList<>();
        waitFor(() -> {
            // Markers are found by a content description naming agent 3008; the loop repeats until
            // they have been added.
            map.getWindow().getDecorView().findViewsWithText(markers, "کد نمایندگی: 3008", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            return !markers.isEmpty();
        });
        markers.get(0).performClick();
        click(map, R.id.frmSelect);
        // The map's result goes back to the wizard as if it had returned, filling the agent code
        // and the three-line details.
        shadowOf(wizard).receiveResult(pick.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("3008", text(wizard, R.id.txtCustomAgentCode));
        assertEquals("حسن مرادی\nتهران، تهران\nنمایندگی مرادی", text(wizard, R.id.txtAgentDetails));
        click(wizard, R.id.btnConfirmStep5);

        ShadowActivity.IntentForResult payment = PaymentTest.startedForResult(wizard, PaymentActivity.class);
        final PaymentActivity pay = start(PaymentActivity.class, payment.intent);
        // The payment screen shows the payable total with thousands separators.
        assertEquals("1,320,000", text(pay, R.id.txtInsuranceAmount));
        click(pay, R.id.btnConfirm);
        Intent page = PaymentTest.paymentPage(server, pay);
        JSONObject order = server.last("Register").json();
        // The registered order carries payment id 0, the business name and the travel request as a
        // JSON string inside optionalData, parsed below.
        assertEquals("0", order.getString("paymentId"));
        assertEquals("IssueTravelInsuranceBusiness", order.getString("business"));
        JSONObject request = new JSONObject(order.getString("optionalData"));
        assertEquals("3008", request.getString("agentCode"));
        assertEquals("K12345678", request.getString("passportNo"));
        assertEquals("1320000", request.getString("totalAmount"));

        PaymentTest.bankAnswers(page);
        // The bank page is answered through bankAnswers, but the screen receives RESULT_CANCELED;
        // the payment screen then checks the outcome and finishes.
        shadowOf(pay).receiveResult(page, Activity.RESULT_CANCELED, null);
        waitFor(pay::isFinishing);
        String orderId = server.table("orders").getJSONObject(0).getString("orderId");
        // The result query names the same order that the register call created.
        assertEquals(orderId, server.last("Result").json().getString("orderId"));
        shadowOf(wizard).receiveResult(payment.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.frmStep6).getVisibility());
        // The message is built from the order id, converted to Persian digits, and reports that no
        // money was taken.
        assertEquals(StringUtils.convertNumberToPersian("کد رهگیری درخواست شما: " + orderId + "\nپرداخت انجام نشد و مبلغی از حساب شما کسر نشده است"),
                text(wizard, R.id.txtResult));
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.imgResultFailed).getVisibility());
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.btnBackwardStep6).getVisibility());
    }

    @Test
    public void travelRejectsZeroDaysAndATripLongerThanTheTariff() throws Exception {
        final IssueTravelInsuranceActivity wizard = openTravel();
        step1(wizard, "0");
        // Zero days is rejected on the device before any request, so step 2 never shows.
        assertEquals("مدت سفر باید بزرگتر از صفر باشد.", toastText());
        assertEquals(View.GONE, wizard.findViewById(R.id.frmStep2).getVisibility());
        step1(wizard, "120");
        // 120 days passes the local check but exceeds the tariff for the region, so the toast
        // arrives later and the wizard stays on step 1.
        waitForToast("مدت سفر برای این منطقه مجاز نیست");
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.frmStep1).getVisibility());
        assertEquals(View.GONE, wizard.findViewById(R.id.frmStep2).getVisibility());
    }

    @Test
    public void travelClosesWhenItsCompaniesCannotBeLoaded() throws Exception {
        InsuranceListActivity home = login("ali", "secret123");
        // An empty company list makes start-up fail: the wizard shows an error and finishes.
        server.data.put("travelCompanies", new JSONArray());
        clickMenu(home, "بیمه مسافرین (مسافرتی)");
        IssueTravelInsuranceActivity wizard = next(home, IssueTravelInsuranceActivity.class);
        waitForToast("خطا در بارگذاری اطلاعات اولیه");
        assertTrue(wizard.isFinishing());
    }

    InquiryAutoBodyInsuranceActivity openCarBody() throws Exception {
        InsuranceListActivity home = login("ali", "secret123");
        clickMenu(home, "استعلام بیمه بدنه");
        final InquiryAutoBodyInsuranceActivity inquiry = next(home, InquiryAutoBodyInsuranceActivity.class);
        // The duration spinner getting its adapter marks the inquiry's start-up data as loaded.
        waitFor(() -> ((Spinner) inquiry.findViewById(R.id.spnDuration)).getAdapter() != null);
        return inquiry;
    }

    @Test
    public void carBodyInquiryShowsTheTariffPrice() throws Exception {
        final InquiryAutoBodyInsuranceActivity inquiry = openCarBody();
        ((Spinner) inquiry.findViewById(R.id.spnCurrentInsuranceCompany)).setSelection(1);
        type(inquiry, R.id.txtPrice, "1000000000");
        type(inquiry, R.id.txtCreateDate, "1395");
        type(inquiry, R.id.txtYearsWithoutLoss, "2");
        click(inquiry, R.id.btnNext);
        assertEquals(View.VISIBLE, inquiry.findViewById(R.id.frmStep3).getVisibility());
        click(inquiry, R.id.chkGlassCoverage);
        click(inquiry, R.id.btnMainAction);
        waitFor(() -> inquiry.findViewById(R.id.frmStep4).getVisibility() == View.VISIBLE);
        // 0.8% for private use plus 0.1% glass, less 10% for two loss-free years; 3 years past
        // the free 5 at 2% each; 9% tax.
        assertEquals(money("8100000"), text(inquiry, R.id.txtPremium));
        // The fine is 6% of the premium: three years at 2% of 8,100,000 give 486,000.
        assertEquals(money("486000"), text(inquiry, R.id.txtCarCreateDateFine));
        // Tax is 9% of premium plus fine: 9% of 8,586,000 is 772,740, and the three together make
        // 9,358,740.
        assertEquals(money("772740"), text(inquiry, R.id.txtTax));
        assertEquals(money("9358740"), text(inquiry, R.id.txtTotalAmount));
        // The request carries the inputs as sent: previous insurer code, system code, 365 days of
        // cover and the glass option.
        JSONObject request = server.last("autoBodyInsuranceAmountInquiry").json();
        assertEquals("11", request.getString("lastCompanyCode"));
        assertEquals("206", request.getString("systemCode"));
        assertEquals("365", request.getString("dayDuration"));
        assertTrue(request.getBoolean("glassCoverage"));
    }

    @Test
    public void carBodyWarnsOfAMissingValueAndShowsTheServersRejection() throws Exception {
        final InquiryAutoBodyInsuranceActivity inquiry = openCarBody();
        type(inquiry, R.id.txtCreateDate, "1398");
        click(inquiry, R.id.btnNext);
        // A missing car value is caught locally, so step 3 never opens.
        assertEquals("لطفا مبلغ ارزش خودرو را وارد کنید", toastText());
        assertEquals(View.GONE, inquiry.findViewById(R.id.frmStep3).getVisibility());
        type(inquiry, R.id.txtPrice, "500000000");
        type(inquiry, R.id.txtCreateDate, "1450");
        click(inquiry, R.id.btnNext);
        click(inquiry, R.id.btnMainAction);
        // Build year 1450 gets past the local step but the server rejects it, and the form stays
        // on step 3.
        waitForToast("سال ساخت خودرو معتبر نیست");
        assertEquals(View.VISIBLE, inquiry.findViewById(R.id.frmStep3).getVisibility());
    }
}
