/*
 * Checks the signed-in home screen: its profile header and policy list, a refresh after the
 * server's data gains a policy, the drawer menu that follows the account's permissions with a
 * count badge, and the exit dialog. Each test signs in through the inherited login helper and then
 * drives the returned home activity directly.
 */
package com.syvelio.mobileapp;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvelio.mobileapp.bean.InsuranceItemBean;
import com.syvelio.mobileapp.data.DataCenter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class HomeTest extends AppTestBase {

    @Test
    public void homeShowsTheUsersPoliciesAndRefreshesThem() throws Exception {
        InsuranceListActivity home = login("ali", "secret123");
        assertEquals("علی رضایی", text(home, R.id.txtName));
        // The national code is shown with Persian digits, so the expected text uses those digits
        // rather than ASCII ones.
        assertEquals("۰۰۱۲۳۴۵۶۷۸", text(home, R.id.txtCode));
        assertNotNull(((ImageView) home.findViewById(R.id.imgFace)).getDrawable());
        final ListView list = (ListView) home.findViewById(R.id.lstInsurance);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("813-1001", ((InsuranceItemBean) list.getAdapter().getItem(0)).getPolicyId());

        // Round-tripping through toString builds a separate copy of an existing policy row, so the
        // puts below change only the new entry and not the row it was copied from.
        JSONObject added = new JSONObject(server.row("policies", "PolicyNumber", "301-4004").toString());
        server.data.getJSONArray("policies").put(added.put("NationalCode", "0012345678").put("PolicyNumber", "301-5005"));
        home.onRefresh();
        // The list had three rows; the copied policy keeps the user's national code under a new
        // number, so the refresh must bring the count to four.
        waitFor(() -> list.getAdapter().getCount() == 4);
    }

    @Test
    public void drawerMenuFollowsThePermissionsWithBadges() throws Exception {
        InsuranceListActivity home = login("reza", "reza789");
        // A different account, whose menu holds only the entries its permissions allow, in this
        // order.
        assertEquals(Arrays.asList("بیمه نامه ها", "پیام ها", "تغییر رمز عبور", "تنظیمات", "درباره ما", "خروج"), menuTitles(home));
        ListView menu = (ListView) home.findViewById(R.id.lstMenu);
        // Inflates the first menu row to read its count badge, which shows one in Persian digits.
        TextView policyBadge = (TextView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.txtCount);
        assertEquals("۱", policyBadge.getText().toString());
    }

    @Test
    public void exitAsksThenSignsOutAndForgetsTheSavedLogin() throws Exception {
        DataCenter.saveUser(new JSONObject().put("USER", "ali").put("PASS", "secret123"));
        InsuranceListActivity home = login("ali", "secret123");
        clickMenu(home, "خروج");
        // The second button declines the exit, so the session must still be marked as logged in.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSecond).performClick();
        assertTrue(DataCenter.isLoggedIn);
        clickMenu(home, "خروج");
        SecurityManager before = System.getSecurityManager();
        // System.exit inside the app would end the test JVM; this manager turns it into a
        // SecurityException carrying the status, and its empty permission check lets the previous
        // manager be put back in the finally block.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.btnFirst).performClick();
            fail("the app did not exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(home.isFinishing());
        assertTrue(!DataCenter.isLoggedIn);
        // Signing out also drops the credentials saved at the start of the test.
        assertNull(DataCenter.getUserPass());
    }
}
