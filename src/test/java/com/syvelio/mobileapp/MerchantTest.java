/*
 * Covers the merchant side and the shop features: a merchant signs in through its own launcher
 * entry, searches sales by date or terminal and opens a sale's installments; the receipt check
 * scans a QR code and shows the purchase; the shop search lists shops and opens them on the map;
 * then the nearby map, the agent pick, shop location registration and the two yearly reports. The
 * helpers read each child view of the map fragment's view as a marker titled by its content
 * description, and answer scans with intents built from the scanner's extra keys.
 */
package com.syvelio.mobileapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvelio.mobileapp.bean.MerchantBean;
import com.syvelio.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import leo.utils.SafeBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MerchantTest extends AppTestBase {

    /**
     * Opens the merchant entry of the launcher and signs the merchant in.
     */
    private MerchantMainActivity merchantHome(String user, String password) throws Exception {
        // Collects every launcher activity name; the merchant login must be one of them, and it is
        // then started with that launcher intent.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.syvelio.mobileapp");
        List<String> launchers = new ArrayList<>();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0))
            launchers.add(info.activityInfo.name);
        assertTrue(launchers.contains(MerchantLoginActivity.class.getName()));
        MerchantLoginActivity login = start(MerchantLoginActivity.class, main);
        type(login, R.id.txtUser, user);
        type(login, R.id.txtPassword, password);
        click(login, R.id.btnLogin);
        // A successful merchant login opens the merchant main screen, which the tests drive from
        // there.
        return next(login, MerchantMainActivity.class);
    }

    private static void tapRow(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // Inflates the row's view for the click, so a listener that reads the clicked view gets a
        // real one.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * The marker views on the map stand-in's surface.
     */
    private static List<View> markers(FragmentActivity activity) {
        // Each child of the map fragment's view is treated as one marker.
        ViewGroup surface = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        List<View> markers = new ArrayList<>();
        for (int i = 0; i < surface.getChildCount(); i++)
            markers.add(surface.getChildAt(i));
        return markers;
    }

    private static View marker(FragmentActivity activity, String titleStart) {
        // A marker matches when its content description starts with the title; String.valueOf
        // turns a missing description into "null", which matches none of the titles used, and no
        // match fails the test.
        for (View marker : markers(activity))
            if (String.valueOf(marker.getContentDescription()).startsWith(titleStart))
                return marker;
        throw new AssertionError("no marker " + titleStart);
    }

    private static Intent scanned(String text) {
        // Builds the answer a QR scanner app gives: the text under SCAN_RESULT with its format
        // under SCAN_RESULT_FORMAT.
        return new Intent().putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
    }

    @Test
    public void merchantSignsInAndFindsTheShopsSalesFromAPickedDate() throws Exception {
        MerchantMainActivity home = merchantHome("arman", "arman123");
        tapRow(home, R.id.lstMenu, 0);
        MerchantPurchaseActivity search = next(home, MerchantPurchaseActivity.class);
        click(search, R.id.txtFromDate);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView years = (ListView) picker.findViewById(R.id.lstYear);
        // This year list starts at 1380, so the position is the offset of 1402; month 9 and day 24
        // are zero-based, the tenth month and the twenty-fifth day.
        years.performItemClick(null, 1402 - 1380, 0);
        ((ListView) picker.findViewById(R.id.lstMonth)).performItemClick(null, 9, 0);
        ((ListView) picker.findViewById(R.id.lstDay)).performItemClick(null, 24, 0);
        picker.findViewById(R.id.btnConfirm).performClick();
        assertEquals("1402/10/25", text(search, R.id.txtFromDate));
        // Confirming the date also closes the picker.
        assertFalse(picker.isShowing());

        click(search, R.id.btnSearch);
        final MerchantPurchaseListActivity sales = next(search, MerchantPurchaseListActivity.class);
        final ListView list = (ListView) sales.findViewById(R.id.lstPurchase);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("فروشگاه پوشاک آرمان", text(sales, R.id.txtName).trim());
        JSONObject sent = server.last("getMerchantPurchaseList").json();
        // The picked Persian date is sent converted to the Gregorian calendar in yyyyMMdd form,
        // along with the merchant's id.
        assertEquals("20240115", sent.getString("fromDate"));
        assertEquals("M100", sent.getString("merchantId"));
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Card numbers arrive masked in the middle and are shown in Persian digits.
        assertEquals("۸۸۸۸۴۲******۷۸۹۰", ((TextView) row.findViewById(R.id.txtPan)).getText().toString());
        assertEquals("T۱۰۰", ((TextView) row.findViewById(R.id.txtTerminal)).getText().toString());

        tapRow(sales, R.id.lstPurchase, 0);
        // The installments screen is checked by the intent that starts it, not by running it.
        Intent installments = shadowOf(sales).getNextStartedActivity();
        assertEquals(InstallmentListActivity.class.getName(), installments.getComponent().getClassName());
        assertEquals("P5001", installments.getStringExtra("PayId"));
        assertEquals("4001", installments.getStringExtra("InsuranceId"));
    }

    @Test
    public void merchantLoginAndSalesSearchRefuseWhatIsNotTheMerchants() throws Exception {
        MerchantLoginActivity login = start(MerchantLoginActivity.class, new Intent());
        type(login, R.id.txtUser, "arman");
        type(login, R.id.txtPassword, "noor123");
        // A known merchant user with the other merchant's password is refused, and nothing is
        // started.
        click(login, R.id.btnLogin);
        waitForToast("نام کاربری یا رمز عبور پذیرنده اشتباه است");
        assertNull(shadowOf(login).getNextStartedActivity());

        MerchantMainActivity home = merchantHome("noor", "noor123");
        tapRow(home, R.id.lstMenu, 0);
        MerchantPurchaseActivity search = next(home, MerchantPurchaseActivity.class);
        // T100 is the first merchant's terminal, so searching it from the second merchant's
        // account is rejected and the sales screen closes.
        type(search, R.id.txtTerminalNo, "T100");
        click(search, R.id.btnSearch);
        final MerchantPurchaseListActivity sales = next(search, MerchantPurchaseListActivity.class);
        waitForToast("شماره پایانه معتبر نیست");
        assertTrue(sales.isFinishing());
    }

    @Test
    public void receiptCheckShowsTheScannedPurchase() throws Exception {
        MerchantMainActivity home = merchantHome("arman", "arman123");
        tapRow(home, R.id.lstMenu, 1);
        final ValidatePurchaseActivity check = next(home, ValidatePurchaseActivity.class);
        // The check screen starts the barcode scanner as soon as it opens, and its intent is
        // answered by hand.
        Intent scan = shadowOf(check).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(check).receiveResult(scan, Activity.RESULT_OK, scanned("RC-P5001"));
        waitFor(() -> check.findViewById(R.id.frmDetails).getVisibility() == View.VISIBLE);
        assertEquals("تراکنش موفق", text(check, R.id.txtResult));
        assertEquals("۸۸۸۸۴۲******۷۸۹۰", text(check, R.id.txtPan));
        assertEquals("۳", text(check, R.id.txtInstallmentCount));
        assertEquals("TR۵۰۰۱", text(check, R.id.txtTrackingNo));
        // Date, tracking number and installment count come back in Persian digits.
        assertEquals("۱۴۰۲/۱۰/۲۵ ۱۰:۳۰:۰۰", text(check, R.id.txtDate));
        // The scanned text is sent unchanged as the QR code.
        assertEquals("RC-P5001", server.last("getPurchaseDetails").json().getString("qrCode"));
    }

    @Test
    public void unknownReceiptShowsTheErrorAndACancelledScanSendsNothing() throws Exception {
        final ValidatePurchaseActivity check = start(ValidatePurchaseActivity.class, new Intent());
        Intent scan = shadowOf(check).getNextStartedActivityForResult().intent;
        shadowOf(check).receiveResult(scan, Activity.RESULT_OK, scanned("RC-NONE"));
        // An unknown receipt shows the failed image and the server's message.
        waitFor(() -> check.findViewById(R.id.imgResultFailed).getVisibility() == View.VISIBLE);
        assertEquals("رسید خرید معتبر نیست", text(check, R.id.txtResult));

        click(check, R.id.frmRenew);
        // Renew resets the result text to dots and starts a fresh scan.
        assertEquals("...", text(check, R.id.txtResult));
        scan = shadowOf(check).getNextStartedActivityForResult().intent;
        shadowOf(check).receiveResult(scan, Activity.RESULT_CANCELED, null);
        // A cancelled scan sends no request and leaves the text at the reset value.
        assertEquals("...", text(check, R.id.txtResult));
        click(check, R.id.frmRenew);
        scan = shadowOf(check).getNextStartedActivityForResult().intent;
        shadowOf(check).receiveResult(scan, Activity.RESULT_OK, scanned("RC-P5002"));
        waitFor(() -> check.findViewById(R.id.frmDetails).getVisibility() == View.VISIBLE);
        int checks = 0;
        // Iterates over a copy of the recorded requests; exactly two detail requests, one per
        // accepted scan, show that the cancelled scan sent none.
        for (StandInServer.Request r : new ArrayList<>(server.requests))
            checks += r.name.equals("getPurchaseDetails") ? 1 : 0;
        assertEquals(2, checks);
    }

    @Test
    public void shopSearchListsTheFoundShopsAndOpensThemOnTheMap() throws Exception {
        InsuranceListActivity home = login("ali", "secret123");
        clickMenu(home, "جستجوی فروشگاه ها");
        SearchMerchantStoreActivity search = next(home, SearchMerchantStoreActivity.class);
        // The search opens with the first category and city preselected.
        assertEquals("پوشاک", ((Spinner) search.findViewById(R.id.spnCategory)).getSelectedItem().toString());
        assertEquals("تهران", ((Spinner) search.findViewById(R.id.spnCity)).getSelectedItem().toString());
        click(search, R.id.btnSearch);
        MerchantListActivity list = next(search, MerchantListActivity.class);
        // The city goes out by its numeric code, not by its name.
        assertEquals("1090", server.last("searchMerchant").json().getString("city"));
        ListView rows = (ListView) list.findViewById(R.id.lstMerchant);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("فروشگاه پوشاک آرمان", ((TextView) row.findViewById(R.id.txtMerchantName)).getText().toString());
        // Tapping a row's background opens the map with that shop as a marker; marker throws if it
        // is absent.
        row.findViewById(R.id.linBackground).performClick();
        MapsActivity map = next(list, MapsActivity.class);
        marker(map, "فروشگاه پوشاک آرمان");
        // The show-on-map button opens the map for the whole list.
        click(list, R.id.frmShowOnMap);
        next(list, MapsActivity.class);
    }

    @Test
    public void shopsWithoutAPlaceAreNotOpenedOnTheMap() throws Exception {
        InsuranceListActivity home = login("ali", "secret123");
        clickMenu(home, "جستجوی فروشگاه ها");
        SearchMerchantStoreActivity search = next(home, SearchMerchantStoreActivity.class);
        ((Spinner) search.findViewById(R.id.spnCategory)).setSelection(2);
        ((Spinner) search.findViewById(R.id.spnCity)).setSelection(1);
        click(search, R.id.btnSearch);
        MerchantListActivity list = next(search, MerchantListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.lstMerchant);
        assertEquals(1, rows.getAdapter().getCount());
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.linBackground).performClick();
        assertEquals("این فروشگاه روی نقشه ثبت نشده است", toastText());
        click(list, R.id.frmShowOnMap);
        assertEquals("متاسفانه هیچ یک از فروشگاه ها روی نقشه ثبت نشده اند", toastText());
        // Neither tap starts the map.
        assertNull(shadowOf(list).getNextStartedActivity());

        type(search, R.id.txtName, "ناموجود");
        click(search, R.id.btnSearch);
        MerchantListActivity none = next(search, MerchantListActivity.class);
        // A name with no match shows the empty-list view.
        assertEquals(View.VISIBLE, none.findViewById(R.id.linNoData).getVisibility());
    }

    @Test
    public void nearbyShopsShowsTheShopsAsMarkersWithTheirDetails() throws Exception {
        InsuranceListActivity home = login("ali", "secret123");
        clickMenu(home, "فروشگاه های اطراف شما");
        final MapsActivity map = next(home, MapsActivity.class);
        // Waits until both nearby shops are on the map.
        waitFor(() -> markers(map).size() == 2);
        marker(map, "لوازم خانگی نور").performClick();
        // Tapping a marker shows its title, phone and address on three lines.
        assertEquals("لوازم خانگی نور\nتلفن: 02122334455\nمیدان ونک، پلاک ۴", text(map, R.id.txtDescription));
    }

    @Test
    public void agentPickReturnsTheTappedMerchant() throws Exception {
        List<MerchantBean> agents = Arrays.asList(
                new MerchantBean("A1", "نمایندگی یک", null, "تهران", "تهران", null, null, 51.40, 35.70),
                new MerchantBean("A2", "نمایندگی دو", null, "تهران", "تهران", null, null, 51.45, 35.75));
        // The list is passed through SafeBox as a string handle, and ForResult makes the map
        // return the selection instead of only showing it.
        Intent intent = new Intent().putExtra("Data", SafeBox.put(agents)).putExtra("ForResult", true).putExtra("Title", "نمایندگی ها");
        MapsActivity map = start(MapsActivity.class, intent);
        // The title extra is shown after a prefix.
        assertEquals("موقعیت نمایندگی ها", text(map, R.id.txtTitle));
        click(map, R.id.frmSelect);
        // Select with no marker tapped does nothing, and the map stays open.
        assertFalse(map.isFinishing());
        marker(map, "نمایندگی دو").performClick();
        click(map, R.id.frmSelect);
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        // The result carries the tapped agent as a SafeBox handle, read back here to its unique
        // id.
        assertEquals("A2", ((MerchantBean) SafeBox.get(shadowOf(map).getResultIntent().getStringExtra("Data"))).getUniqueId());
    }

    @Test
    public void registerShopLocationSendsTheMapCentre() throws Exception {
        InsuranceListActivity home = login("ali", "secret123");
        clickMenu(home, "ثبت موقعیت فروشگاه");
        final RegisterShopLocationActivity register = next(home, RegisterShopLocationActivity.class);
        assertEquals("شناسه فروشگاه شما: ۱۰۰۱", text(register, R.id.txtName));
        // Waits for the map's single marker before the position is registered.
        waitFor(() -> markers(register).size() == 1);
        click(register, R.id.btnShopPosition);
        waitForToast("موقعیت فروشگاه شما ثبت شد");
        JSONObject stored = server.row("shopLocations", "UserId", "1001");
        // The stored coordinates are the map's centre, compared within 1e-9.
        assertEquals(35.6997, stored.getDouble("Latitude"), 1e-9);
        assertEquals(51.3380, stored.getDouble("Longitude"), 1e-9);
    }

    @Test
    public void organizationReportShowsTheYearsMonthlyAmounts() throws Exception {
        InsuranceListActivity home = login("ali", "secret123");
        clickMenu(home, "گزارش سازمانهای بزرگ");
        MajorOrganizationReportActivity report = next(home, MajorOrganizationReportActivity.class);
        final ListView list = (ListView) report.findViewById(R.id.lstReport);
        waitFor(() -> list.getAdapter() != null);
        // Only months with data get a row: two here.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("فروردین", ((TextView) row.findViewById(R.id.txtDate)).getText().toString());
        // Amounts are in Persian digits with separators; startsWith allows trailing text after the
        // number.
        assertTrue(((TextView) row.findViewById(R.id.txtAmount)).getText().toString().startsWith("۲۰,۰۰۰,۰۰۰"));
        assertTrue(((TextView) row.findViewById(R.id.txtInsuranceAmount)).getText().toString().startsWith("۳,۱۰۰,۰۰۰"));
        assertTrue(((TextView) row.findViewById(R.id.txtFireAmount)).getText().toString().startsWith("۶۰۰,۰۰۰"));
        row = list.getAdapter().getView(1, null, list);
        assertEquals("خرداد", ((TextView) row.findViewById(R.id.txtDate)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.txtLifeAmount)).getText().toString().startsWith("۱,۸۰۰,۰۰۰"));
    }

    @Test
    public void merchantReportFollowsTheChosenYearAndSaysWhenThereIsNone() throws Exception {
        InsuranceListActivity home = login("ali", "secret123");
        clickMenu(home, "گزارش فروشندگان بزرگ");
        MajorMerchantReportActivity report = next(home, MajorMerchantReportActivity.class);
        final ListView list = (ListView) report.findViewById(R.id.lstReport);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtAmount)).getText().toString().startsWith("۶۰,۰۰۰,۰۰۰"));
        ((Spinner) report.findViewById(R.id.spnYear)).setSelection(1);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("مهر", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtDate)).getText().toString());
        ((Spinner) report.findViewById(R.id.spnYear)).setSelection(2);
        // The third year has no report, shown as a toast, and the request still names that year.
        waitForToast("برای این سال و سازمان گزارشی ثبت نشده است");
        assertEquals("1397", server.last("getMajorMerchantReport").json().getString("year"));
    }
}
