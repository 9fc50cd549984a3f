/*
 * Covers the login screen: the guest pre-login and its menu, validation and server errors, the
 * new-version dialog's store links, remembered credentials, digit normalisation, error statuses in
 * the web service caller, the security notice for a flagged user, password recovery and portal
 * registration through the help screen. Each test starts LoginActivity with a plain intent and
 * follows the activities it opens.
 */
package com.syvelio.mobileapp;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.syvelio.mobileapp.data.DataCenter;
import com.syvelio.mobileapp.dialog.NewVersionDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Arrays;

import leo.utils.webservice.WebserviceCallerRest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    @Test
    public void guestPreLoginOpensTheBeforeLoginMenu() throws Exception {
        final LoginActivity login = start(LoginActivity.class, new Intent());
        assertEquals("Version: 1.0", text(login, R.id.txtVersion));
        // Before anyone signs in the screen makes a guest sign-in; the recorded request shows it
        // with its Guest parameter set to true.
        waitFor(DataCenter::isPreLogin);
        assertEquals("true", server.last("SignIn").param("Guest"));
        click(login, R.id.imgMenu);
        assertEquals(Arrays.asList("ثبت نام بیمه گزار", "کارت اعتباری", "جستجوی فروشگاه ها", "فروشگاه های اطراف شما"), menuTitles(login));
        clickMenu(login, "جستجوی فروشگاه ها");
        SearchMerchantStoreActivity search = next(login, SearchMerchantStoreActivity.class);
        // The shop search opened from the guest menu offers three categories.
        assertEquals(3, ((android.widget.Spinner) search.findViewById(R.id.spnCategory)).getCount());
        clickMenu(login, "فروشگاه های اطراف شما");
        next(login, MapsActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsAWarning() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.btnLogin);
        // An empty user or password is caught on the device and the warning is shown at once, so
        // it is read without waiting.
        assertEquals("لطفا نام کاربری و رمز عبور خود را وارد کنید", toastText());
        type(login, R.id.txtUser, "ali");
        type(login, R.id.txtPassword, "wrong");
        click(login, R.id.btnLogin);
        waitForToast("نام کاربری یا رمز عبور اشتباه است");
        // A rejected password leaves the screen where it is, with no activity started.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void newVersionDialogOpensTheWebLinkOfAStoreWithNoAppLink() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // Both web links end where the package name belongs; with no app links given, each store
        // row opens its web link with the app's package name appended.
        NewVersionDialog dialog = new NewVersionDialog(login, new JSONObject().put("bazarWLink", "https://cafebazaar.ir/app/")
                .put("googlePlayWLink", "https://play.google.com/store/apps/details?id="), "VERSION", false);
        dialog.show();
        dialog.findViewById(R.id.frmBazar).performClick();
        assertEquals("https://cafebazaar.ir/app/com.syvelio.mobileapp", shadowOf(login).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.frmGooglePlay).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.syvelio.mobileapp", shadowOf(login).getNextStartedActivity().getDataString());
    }

    @Test
    public void rememberedLoginSignsInByItselfNextTime() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.txtUser, "ali");
        type(login, R.id.txtPassword, "secret123");
        ((CheckBox) login.findViewById(R.id.chkSave)).setChecked(true);
        click(login, R.id.btnLogin);
        InsuranceListActivity home = next(login, InsuranceListActivity.class);
        assertEquals("علی رضایی", text(home, R.id.txtName));

        // Clearing the flag makes the second login screen behave like a fresh start, so it must
        // fill in the saved user and sign in by itself.
        DataCenter.isLoggedIn = false;
        LoginActivity again = start(LoginActivity.class, new Intent());
        assertEquals("ali", text(again, R.id.txtUser));
        next(again, InsuranceListActivity.class);
    }

    @Test
    public void arabicIndicDigitsAreReadAsDigits() throws Exception {
        // The password ends in the Arabic-Indic digits one, two and three, which must be read as
        // the ASCII digits 1, 2 and 3 for the account's password to match.
        assertEquals("علی رضایی", text(login("ali", "secret\u0661\u0662\u0663"), R.id.txtName));
    }

    @Test
    public void aServerErrorStatusIsAnErrorAndNotAnEmptyAnswer() throws Exception {
        // Each call goes to a service path that no service answers, and the test requires that
        // error status to surface as an IOException rather than an empty answer.
        String url = System.getProperty("syvelio.server.net") + "/Mobile/WebApi/OAuth.svc/NoSuchService";
        // Posts once with no arguments and once with an empty JSON body; the braceless loop runs
        // the whole try for each, and either call returning normally fails the test.
        for (Object[] args : new Object[][]{{}, {"{}"}})
            try {
                WebserviceCallerRest.getResponse(WebserviceCallerRest.invokeMethodPost(url, args), 10000L);
                fail();
            } catch (IOException expected) {
            }
    }

    @Test
    public void flaggedUserIsSentToTheSecurityNotice() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.txtUser, "sara");
        type(login, R.id.txtPassword, "sara456");
        click(login, R.id.btnLogin);
        SecurityMessageActivity notice = next(login, SecurityMessageActivity.class);
        click(notice, R.id.btnRedirect);
        // The notice's redirect button opens an https page and closes the notice.
        assertEquals("https", shadowOf(notice).getNextStartedActivity().getData().getScheme());
        assertTrue(notice.isFinishing());
    }

    @Test
    public void forgotPasswordShowsTheAnswerAndStaysOnLogin() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.txtUser, "ali");
        click(login, R.id.btnForget);
        // The recovery answer names the phone number with its middle digits masked.
        waitForToast("رمز عبور جدید به شماره 0912***4567 پیامک شد");
        assertNull(shadowOf(login).getNextStartedActivity());
        // The screen stays open after recovery and starts nothing else.
        assertTrue(!login.isFinishing());
    }

    @Test
    public void loginHelpLeadsToPortalRegistration() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.txtRecovery);
        LoginHelpActivity help = next(login, LoginHelpActivity.class);
        click(help, R.id.btnRegister);
        final RegisterUserActivity register = next(help, RegisterUserActivity.class);
        type(register, R.id.txtFirstName, "مریم");
        type(register, R.id.txtFamily, "احمدی");
        type(register, R.id.txtCellphone, "09125556677");
        click(register, R.id.txtBirthdate);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView years = (ListView) picker.findViewById(R.id.lstYear);
        // 1371 has 29 days in Esfand although 1992 is a leap year; 1370 has 30 although 1991 is not.
        years.performItemClick(null, 71, 71);
        ((ListView) picker.findViewById(R.id.lstMonth)).performItemClick(null, 11, 11);
        // The day list is rebuilt on each year pick; month position 11 is the twelfth month.
        assertEquals(29, ((ListView) picker.findViewById(R.id.lstDay)).getAdapter().getCount());
        years.performItemClick(null, 70, 70);
        assertEquals(30, ((ListView) picker.findViewById(R.id.lstDay)).getAdapter().getCount());
        ((ListView) picker.findViewById(R.id.lstDay)).performItemClick(null, 29, 29);
        picker.findViewById(R.id.btnConfirm).performClick();
        assertEquals("1370/12/30", text(register, R.id.txtBirthdate));
        // Typing over the picked date exercises the typed path; the value reaches the server with
        // its slashes dropped, as the last check reads back.
        type(register, R.id.txtBirthdate, "1370/05/12");
        click(register, R.id.btnRegister);
        // Without a national code the registration stops at a local warning.
        assertEquals("لطفا شماره ملی را وارد کنید", toastText());
        type(register, R.id.txtNationalCode, "0045678912");
        type(register, R.id.txtEmail, "maryam@example.com");
        click(register, R.id.btnRegister);
        waitFor(() -> register.findViewById(R.id.frmResult).getVisibility() == View.VISIBLE);
        // The stored customer row's birth date has no separators.
        assertEquals("13700512", server.row("customers", "NationalCode", "0045678912").getString("BirthDate"));
    }
}
