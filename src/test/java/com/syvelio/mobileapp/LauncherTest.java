/*
 * Checks that the launcher intent resolves to the login screen and that starting it with that
 * intent shows the user, password and version fields.
 */
package com.syvelio.mobileapp;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LauncherTest extends AppTestBase {

    @Test
    public void launcherOpensTheLoginScreen() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.syvelio.mobileapp");
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Only the first resolved launcher entry is checked; the merchant login is also a launcher
        // activity, so this relies on the order the package manager returns them in.
        assertEquals(LoginActivity.class.getName(), launchers.get(0).activityInfo.name);

        LoginActivity login = start(LoginActivity.class, main);
        assertNotNull(login.findViewById(R.id.txtUser));
        assertNotNull(login.findViewById(R.id.txtPassword));
        assertTrue(text(login, R.id.txtVersion).startsWith("Version: "));
    }
}
