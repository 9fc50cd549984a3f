/*
 * Drives the two-page registration through its screens and checks what they show and what the test
 * server recorded. The full run logs in and fills page one. It picks a province and then a city,
 * and the city spinner fills only after the province is chosen. Page two fetches a marketer list,
 * registers, and shows a payment id, which the test then pays through the online payment menu. The
 * second test starts from the login screen's menu without logging in. It trips each check page one
 * and page two make before sending, then the server's refusals, which arrive as toasts.
 */
package com.syvelio.mobileapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

import leo.utils.calendar.Roozh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistrationTest extends AppTestBase {

    /**
     * Fills every page-one text field with fixed valid data, so a test can vary just the national
     * code or birth date and make only that check fail.
     */
    private static void fillPage1(RegistrationActivity page1, String nationalCode, String birthDate) {
        type(page1, R.id.txtFirstName, "مریم");
        type(page1, R.id.txtFamily, "احمدی");
        type(page1, R.id.txtLicNo, "4521");
        type(page1, R.id.txtFatherName, "حسین");
        type(page1, R.id.txtNationalCode, nationalCode);
        type(page1, R.id.txtBirthdate, birthDate);
        type(page1, R.id.txtRepresenterId, "7001");
        type(page1, R.id.txtTelephone, "03155512345");
        type(page1, R.id.txtCellphone, "09125556677");
        type(page1, R.id.txtPostCode, "8715698741");
        type(page1, R.id.txtAddress, "کاشان، خیابان امیرکبیر");
    }

    /**
     * Picks the item as a user does: Android's own selection, whose listener runs at layout with
     * the chosen row's view.
     */
    private static void select(Activity activity, int spinner, final String item) throws Exception {
        final Spinner s = (Spinner) activity.findViewById(spinner);
        // Cleared in finally, so a failed wait does not leave the property set for later tests.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            // Every item is compared, so with duplicate labels the last match is selected. With no
            // match nothing is selected and the wait condition stays false.
            for (int i = 0; i < s.getCount(); i++)
                if (s.getItemAtPosition(i).equals(item))
                    s.setSelection(i);
            // The selection takes effect only at layout, so the result is awaited instead of read
            // at once.
            waitFor(() -> s.getSelectedItem().equals(item));
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /**
     * Full success path, from login through registration to paying the returned id.
     */
    @Test
    public void registrationSendsThePersonAndShowsThePaymentId() throws Exception {
        InsuranceListActivity home = login("ali", "secret123");
        clickMenu(home, "ثبت نام بیمه گزار");
        RegistrationActivity page1 = next(home, RegistrationActivity.class);
        fillPage1(page1, "0045678912", "1370/05/12");
        ((CheckBox) page1.findViewById(R.id.chkIsInsured)).setChecked(true);
        select(page1, R.id.spnAddressState, "اصفهان");
        final Spinner city = (Spinner) page1.findViewById(R.id.spnAddressCity);
        // The city list holds its two entries only after the province selection has loaded them,
        // so selecting before this wait would search an empty spinner.
        waitFor(() -> city.getCount() == 2);
        select(page1, R.id.spnAddressCity, "کاشان");
        click(page1, R.id.btnNext);

        final RegistrationPage2Activity page2 = next(page1, RegistrationPage2Activity.class);
        final Spinner marketers = (Spinner) page2.findViewById(R.id.spnMarketer);
        waitFor(() -> marketers.getCount() == 2);
        // The representer id typed on page one, 7001, is what page two sends as AgentCode, which
        // shows page one's data reaching page two.
        assertEquals("7001", server.last("MarketerList").param("AgentCode"));
        select(page2, R.id.spnMarketer, "نرگس امینی");
        type(page2, R.id.txtUser, "maryam_a");
        type(page2, R.id.txtPass, "pass1234");
        type(page2, R.id.txtPass2, "pass1234");
        click(page2, R.id.btnRegister);
        waitFor(() -> page2.findViewById(R.id.linApproved).getVisibility() == View.VISIBLE);
        // The payment id is shown wrapped in quotes and spaces inside a longer message, so only
        // that fragment is matched.
        assertTrue(text(page2, R.id.txtCode).contains("\" 4001000102 \""));
        // The stored row holds codes, not labels: the chosen marketer and city reach the server as
        // MK-7001-2 and 2011.
        JSONObject person = server.row("registeredPersons", "NationalCode", "0045678912");
        assertEquals("4001000102", person.getString("PaymentId"));
        assertEquals("MK-7001-2", person.getString("MarketerCode"));
        assertEquals("2011", person.getString("AddressCityCode"));
        assertEquals("1370/05/12", person.getString("BirthDate"));
        assertEquals("maryam_a", person.getString("UserName"));

        // Leaving the approved page reports RESULT_OK.
        page2.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(page2).getResultCode());
        // Robolectric does not pass a result back on its own, so page two's result is handed to
        // page one, which must then finish.
        shadowOf(page1).receiveResult(page2.getIntent(), Activity.RESULT_OK, null);
        assertTrue(page1.isFinishing());

        // The id is paid on the menu's online payment.
        clickMenu(home, "پرداخت اینترنتی");
        PaymentActivity pay = next(home, PaymentActivity.class);
        type(pay, R.id.txtPaymentId, "4001000102");
        type(pay, R.id.txtInsuranceAmount, "1500000");
        click(pay, R.id.btnConfirm);
        PaymentTest.paymentPage(server, pay);
        // The payment request sent to the server carries the id that registration returned.
        assertEquals("4001000102", server.last("Register").json().getString("paymentId"));
    }

    /**
     * Each rejection is checked in the order the screens apply them, fixing one field before
     * tripping the next check.
     */
    @Test
    public void registrationRejectsShortNationalCodeMinorsMismatchedPasswordsAndTakenNames() throws Exception {
        // No login here: the registration menu is opened from the login screen's menu button.
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.imgMenu);
        clickMenu(login, "ثبت نام بیمه گزار");
        RegistrationActivity page1 = next(login, RegistrationActivity.class);
        // A five-digit national code fails the ten-digit rule, so page one shows a toast and stays
        // put.
        fillPage1(page1, "12345", "1370/05/12");
        click(page1, R.id.btnNext);
        assertEquals("کد ملی باید عددی و باطول 10 رقم باشد.", toastText());

        // A birth date exactly 17 years before today keeps the minor case valid on any run date.
        // Calendar.MONTH counts from zero, hence the +1 before Roozh converts.
        Calendar now = Calendar.getInstance();
        Roozh seventeen = new Roozh();
        seventeen.GregorianToPersian(now.get(Calendar.YEAR) - 17, now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE));
        type(page1, R.id.txtNationalCode, "0098765432");
        // Month and day are zero-padded to match the shape of the valid 1370/05/12.
        type(page1, R.id.txtBirthdate, String.format("%04d/%02d/%02d", seventeen.getYear(), seventeen.getMonth(), seventeen.getDay()));
        click(page1, R.id.btnNext);
        assertEquals("حداقل سن بیمه گذار باید 18 سال تمام باشد.", toastText());
        // The age check blocks navigation: no activity was started.
        assertNull(shadowOf(page1).getNextStartedActivity());

        // Only the birth date is corrected; the ten-digit national code typed above stays.
        type(page1, R.id.txtBirthdate, "1370/05/12");
        click(page1, R.id.btnNext);
        RegistrationPage2Activity page2 = next(page1, RegistrationPage2Activity.class);
        // On this path the marketer row is hidden, and the final assertion checks that the
        // marketer list is never requested.
        assertEquals(View.GONE, page2.findViewById(R.id.linMarketer).getVisibility());
        type(page2, R.id.txtUser, "karimi_h");
        type(page2, R.id.txtPass, "pass1234");
        type(page2, R.id.txtPass2, "pass4321");
        click(page2, R.id.btnRegister);
        assertEquals("رمز های وارد شده باید همانند یکدیگر باشند.", toastText());
        // Mismatched passwords stop the request before it is sent.
        assertNull(server.last("RegisterNewPerson"));

        // The server's reasons show one a toast.
        type(page2, R.id.txtPass2, "pass1234");
        click(page2, R.id.btnRegister);
        // The server gave two reasons, each shown as its own toast: the user-name one last, and
        // the national-code one just before it.
        waitForToast("این نام کاربری قبلا ثبت شده است");
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        assertEquals("این کد ملی قبلا ثبت شده است", ((TextView) shown.get(shown.size() - 2).getView().findViewById(R.id.text)).getText().toString());
        // After a refusal the approved panel stays hidden.
        assertEquals(View.GONE, page2.findViewById(R.id.linApproved).getVisibility());
        assertNull(server.last("MarketerList"));
    }
}
