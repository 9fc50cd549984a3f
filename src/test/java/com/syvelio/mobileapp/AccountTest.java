/*
 * Covers the account screens reached from the home drawer: changing the password, the about page
 * and the remember-me setting. Each test signs in through the login screen, with or without the
 * remember box ticked. It opens a drawer entry with clickMenu and follows the started screen with
 * next. Results are read from views, toasts, the server's users table and recorded requests, and
 * the login DataCenter keeps.
 */
package com.syvelio.mobileapp;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syvelio.mobileapp.constants.Constants;
import com.syvelio.mobileapp.data.DataCenter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {

    /**
     * Signs in with "remember me" ticked.
     */
    private InsuranceListActivity loginRemembered(String user, String password) throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.txtUser, user);
        type(login, R.id.txtPassword, password);
        ((CheckBox) login.findViewById(R.id.chkSave)).setChecked(true);
        click(login, R.id.btnLogin);
        return next(login, InsuranceListActivity.class);
    }

    @Test
    public void changePasswordStoresTheNewOneAndTheSavedLoginFollows() throws Exception {
        // Signs in with the login remembered, so a saved password exists for the change to update.
        InsuranceListActivity home = loginRemembered("ali", "secret123");
        clickMenu(home, "تغییر رمز عبور");
        ChangePasswordActivity change = next(home, ChangePasswordActivity.class);
        assertEquals("علی رضایی", text(change, R.id.txtName));
        type(change, R.id.txtCurrentPassword, "secret123");
        type(change, R.id.txtNewPassword, "fresh2026");
        type(change, R.id.txtConfirmNewPassword, "fresh2026");
        click(change, R.id.btnChangePassword);
        waitForToast("رمز عبور با موفقیت تغییر یافت");
        assertTrue(change.isFinishing());
        // After the toast, both the server's users row and the saved login hold the new password.
        assertEquals("fresh2026", server.row("users", "UserName", "ali").getString("Password"));
        assertEquals("fresh2026", DataCenter.getUserPass().getString("PASS"));

        // The next start signs in by itself with the new password.
        DataCenter.isLoggedIn = false;
        // No typing here: the saved login alone takes the new start to the home screen, and the
        // SignIn request shows which password it used.
        next(start(LoginActivity.class, new Intent()), InsuranceListActivity.class);
        assertEquals("fresh2026", server.last("SignIn").param("Password"));
    }

    @Test
    public void changePasswordWarnsOnEmptyMismatchedOrWrongPasswords() throws Exception {
        InsuranceListActivity home = login("reza", "reza789");
        clickMenu(home, "تغییر رمز عبور");
        ChangePasswordActivity change = next(home, ChangePasswordActivity.class);
        // Pressed with every field empty, the screen warns about the current password.
        click(change, R.id.btnChangePassword);
        assertEquals("رمز عبور فعلی نمیتواند خالی باشد", toastText());
        type(change, R.id.txtCurrentPassword, "reza789");
        type(change, R.id.txtNewPassword, "newpass1");
        type(change, R.id.txtConfirmNewPassword, "newpass2");
        click(change, R.id.btnChangePassword);
        assertEquals("رمز عبور جدید با تکرار آن باید یکسان باشد", toastText());
        type(change, R.id.txtNewPassword, "");
        type(change, R.id.txtConfirmNewPassword, "");
        // With both new fields empty the two entries match, and the empty-password warning appears
        // instead.
        click(change, R.id.btnChangePassword);
        assertEquals("رمز عبور جدید نمیتواند خالی باشد", toastText());
        // None of the three refusals reached the server; they are checked on the device.
        assertNull(server.last("ChangePassword"));

        type(change, R.id.txtCurrentPassword, "guess123");
        type(change, R.id.txtNewPassword, "newpass1");
        type(change, R.id.txtConfirmNewPassword, "newpass1");
        // These values pass the local checks, so the request reaches the server, which rejects the
        // wrong current password. The screen stays open and the stored password is unchanged.
        click(change, R.id.btnChangePassword);
        waitForToast("رمز عبور فعلی اشتباه است");
        assertFalse(change.isFinishing());
        assertEquals("reza789", server.row("users", "UserName", "reza").getString("Password"));
    }

    @Test
    public void aboutShowsTheTextsWithTheIconFont() throws Exception {
        InsuranceListActivity home = login("reza", "reza789");
        clickMenu(home, "درباره ما");
        AboutActivity about = next(home, AboutActivity.class);
        assertEquals("اولین بیمه الکترونیک کشور", text(about, R.id.txtText3));
        assertTrue(text(about, R.id.txtText2).contains("۲۰۰۰ میلیارد ریال"));
        TextView icon = (TextView) about.findViewById(R.id.txtIcon1);
        assertEquals("\uf370", icon.getText().toString());
        // assertSame requires the very font object held in Constants, not an equal copy.
        assertSame(Constants.Font.MaterialDesignFont, icon.getTypeface());
    }

    @Test
    public void settingsShowTheRememberedLoginAndUntickingForgetsIt() throws Exception {
        // Because the login is remembered, the settings checkbox starts ticked.
        InsuranceListActivity home = loginRemembered("reza", "reza789");
        clickMenu(home, "تنظیمات");
        SettingActivity settings = next(home, SettingActivity.class);
        CheckBox remember = (CheckBox) settings.findViewById(R.id.chkRememberPassword);
        assertTrue(remember.isChecked());
        // Unticking forgets the saved login at once, with no save step.
        remember.performClick();
        assertNull(DataCenter.getUserPass());

        // The next start waits on the login screen.
        DataCenter.isLoggedIn = false;
        LoginActivity login = start(LoginActivity.class, new Intent());
        assertEquals("", text(login, R.id.txtUser));
        // After waiting for the pre-login state, the screen has started nothing, since no saved
        // login is left to sign in with.
        waitFor(DataCenter::isPreLogin);
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
