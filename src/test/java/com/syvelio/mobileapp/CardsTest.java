/*
 * Tests the card services that user ali reaches from the home drawer: the card list with its
 * points, card commands sent by SMS, provider replies received as SMS, new-message pop-ups,
 * installment repayment, in-store purchase by scanned merchant QR code, and the purchase list.
 * Most tests open the card screen through openCards, pick a command from the card's dialog menu
 * with chooseForCard and follow the started screen with next. Results are read from views, toasts,
 * the shadow SMS manager and the server's tables and recorded requests. The server's data is
 * edited in place to steer later answers.
 */
package com.syvelio.mobileapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syvelio.mobileapp.bean.CreditCardBean;
import com.syvelio.mobileapp.bean.MenuModel;
import com.syvelio.mobileapp.bean.MessageModel;
import com.syvelio.mobileapp.bean.PurchaseBean;
import com.syvelio.mobileapp.data.DataCenter;
import com.syvelio.mobileapp.dialog.NewMessageDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import leo.utils.SafeBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class CardsTest extends AppTestBase {

    /**
     * The number of the user's card in the server data. SMS commands end with it, and the purchase
     * screen is given it as Data.
     */
    private static final String PAN = "8888421234567890";

    private CreditCardServicesActivity openCards() throws Exception {
        InsuranceListActivity home = login("ali", "secret123");
        clickMenu(home, "خدمات کارت");
        CreditCardServicesActivity cards = next(home, CreditCardServicesActivity.class);
        // Clears the started intents at once, so a later next sees only the screen it waits for.
        leavePermissionRequests(cards);
        return cards;
    }

    /**
     * Takes the permission requests the screen started off the started activities, so that the
     * next one is the screen the test waits for.
     */
    private static void leavePermissionRequests(Activity activity) {
        // Each call removes one started intent; the empty body repeats until none is left.
        while (shadowOf(activity).getNextStartedActivity() != null)
            ;
    }

    /**
     * Taps the first card and the card menu's item with the title.
     */
    private static void chooseForCard(CreditCardServicesActivity cards, String title) {
        ListView list = (ListView) cards.findViewById(R.id.lstCards);
        // Tapping the first card opens its menu as the latest dialog, where the item is then
        // looked up by title.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        leavePermissionRequests(cards);
        GridView menu = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grdMenu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (((MenuModel) menu.getAdapter().getItem(i)).getTitle().equals(title)) {
                // The grid's click is made with no view, only position and id; the first matching
                // title wins.
                menu.performItemClick(null, i, i);
                return;
            }
        fail("no card menu item " + title);
    }

    private static ShadowSmsManager.TextSmsParams lastSms() {
        // Returns null once the record is cleared and no text has been sent since.
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    private static void answerLatestDialog(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    private static boolean visible(Activity activity, int id) {
        // INVISIBLE and GONE both count as not visible.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void cardsListTheUsersCardsWithThePointsOfTheFirst() throws Exception {
        final CreditCardServicesActivity cards = openCards();
        ListView list = (ListView) cards.findViewById(R.id.lstCards);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("4001", ((CreditCardBean) list.getAdapter().getItem(0)).getName());
        View row = list.getAdapter().getView(0, null, list);
        // The number is shown with its first six and last four digits, the rest masked, in Persian
        // digits.
        assertEquals("۸۸۸۸۴۲******۷۸۹۰", ((TextView) row.findViewById(R.id.txtPan)).getText().toString());
        waitFor(() -> visible(cards, R.id.frmPoint));
        assertEquals("امتیاز خرید اعتباری شما ۱۲۵۰ می باشد", text(cards, R.id.txtPoint));
        // The points request uses account 4001, the first card's name in the list.
        assertEquals("4001", server.last("getAccountPoint").json().getString("accountNo"));
        assertFalse(visible(cards, R.id.imgAdd));
    }

    @Test
    public void cardCommandsAreSentByTextMessageOnceSendingIsAllowed() throws Exception {
        // With sending switched off and the last-SMS record cleared, the first balance request
        // only asks for SEND_SMS, shows the failure toast and sends nothing.
        DataCenter.canSendSMS = false;
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        CreditCardServicesActivity cards = openCards();
        chooseForCard(cards, "موجودی");
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(cards).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("خطا در ارسال درخواست", toastText());
        assertNull(lastSms());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        // Grants the permission on the application, then hands the result to the screen directly
        // with request code 2.
        cards.onRequestPermissionsResult(2, new String[]{Manifest.permission.SEND_SMS}, new int[]{PackageManager.PERMISSION_GRANTED});
        chooseForCard(cards, "موجودی");
        assertEquals("درخواست شما با موفقیت ارسال شد", toastText());
        // Sent to the provider number. SmsReceiver accepts replies from that number, or from 0
        // plus the number after its first three characters, here 05550100.
        assertEquals("+985550100", lastSms().getDestinationAddress());
        assertEquals("BALANCE " + PAN, lastSms().getText());

        chooseForCard(cards, "رمز جدید");
        // btnSecond dismisses the confirmation, so the last message is still the balance request;
        // btnFirst below confirms and sends.
        answerLatestDialog(R.id.btnSecond);
        assertEquals("BALANCE " + PAN, lastSms().getText());
        chooseForCard(cards, "رمز جدید");
        answerLatestDialog(R.id.btnFirst);
        assertEquals("RENEW_PIN " + PAN, lastSms().getText());
        chooseForCard(cards, "اعلام مفقودی");
        answerLatestDialog(R.id.btnFirst);
        assertEquals("LOST " + PAN, lastSms().getText());
        chooseForCard(cards, "فعال سازی");
        // Activation sends at once, with no confirmation dialog.
        assertEquals("ACTIVATE " + PAN, lastSms().getText());
    }

    /**
     * An SMS-DELIVER PDU as the radio hands it over, with the text in UCS-2.
     */
    private static byte[] pdu(String from, String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String digits = from.replace("+", "");
        // The length byte counts digits, not bytes, and the type byte depends on whether the
        // number starts with +.
        out.write(new byte[]{0x00, 0x04, (byte) digits.length(), (byte) (from.startsWith("+") ? 0x91 : 0x81)});
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2)
            out.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The last byte of this run is the body length in bytes, twice the character count in
        // UTF-16, so hello gives 10; only the low eight bits of the length are kept.
        out.write(new byte[]{0x00, 0x08, 0x42, 0x10, 0x51, 0x21, 0x43, 0x00, 0x00, (byte) body.length});
        out.write(body);
        return out.toByteArray();
    }

    private static void receiveSms(String from, String text) throws Exception {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // getMessagesFromIntent in SmsReceiver reads these pdus and format extras.
        intent.putExtra("pdus", new Object[]{pdu(from, text)});
        intent.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    @Test
    public void newMessagesPopUpOnTheCardScreenUntilItIsClosed() throws Exception {
        CreditCardServicesActivity cards = openCards();
        // The model travels through SafeBox.put as the Data extra of a local EMAIL_MESSAGE
        // broadcast.
        Intent message = new Intent("EMAIL_MESSAGE").putExtra("Data", SafeBox.put(new MessageModel(0, "MSG-9", "05550100", "اطلاعیه", "متن")));
        LocalBroadcastManager.getInstance(cards).sendBroadcast(message);
        // Idling the main looper delivers the local broadcast to the screen's receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, messageDialogs());

        destroy(cards);
        LocalBroadcastManager.getInstance(cards).sendBroadcast(message);
        shadowOf(Looper.getMainLooper()).idle();
        // There is still one dialog after the screen is destroyed, so the screen no longer answers
        // the broadcast.
        assertEquals(1, messageDialogs());
    }

    private static int messageDialogs() {
        int count = 0;
        // Counts only NewMessageDialog among all the dialogs shown during the test.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof NewMessageDialog)
                count++;
        return count;
    }

    @Test
    public void providerRepliesAreKeptAsMessagesAndReloadTheList() throws Exception {
        InsuranceListActivity home = login("ali", "secret123");
        clickMenu(home, "پیام ها");
        MessageListActivity messages = next(home, MessageListActivity.class);
        final ListView list = (ListView) messages.findViewById(R.id.lstMessages);
        final int before = list.getAdapter().getCount();
        // Only the provider's own number, international or local, is a reply.
        receiveSms("+989125550100", "hello");
        receiveSms("05550100", "LOST OK");
        receiveSms("+985550100", "مانده اعتبار شما 1000 ریال");
        // The other sender's message adds nothing, so the count grows by two.
        waitFor(() -> list.getAdapter().getCount() == before + 2);
        assertEquals("05550100", ((MessageModel) list.getAdapter().getItem(1)).getOtherSide());
        // The list is newest first: the last message received sits at position 0.
        MessageModel reply = (MessageModel) list.getAdapter().getItem(0);
        assertEquals("+985550100", reply.getOtherSide());
        // Direction 0 marks an incoming message, and digits in the body are shown in Persian: 1000
        // becomes ۱۰۰۰.
        assertEquals(0, reply.getDirection());
        assertEquals("مانده اعتبار شما ۱۰۰۰ ریال", reply.getBody());
    }

    @Test
    public void unpaidInstallmentsOpenThePaymentWithTheirSumOrNothingDue() throws Exception {
        CreditCardServicesActivity cards = openCards();
        chooseForCard(cards, "بازپرداخت اقساط اعتباری");
        PaymentActivity payment = next(cards, PaymentActivity.class);
        // Data is the card's paymentId, 7001, and ExtraData is the JSON of the unpaid installments
        // with their sum.
        assertEquals("7001", payment.getIntent().getStringExtra("Data"));
        JSONObject due = new JSONObject(payment.getIntent().getStringExtra("ExtraData"));
        assertEquals("4060000", due.getString("sum"));
        assertEquals(2, due.getJSONArray("installment").length());
        assertEquals("4001", server.last("getAllNotPaidInstallmentList").json().getString("accountNo"));

        JSONArray installments = server.table("creditInstallments");
        for (int i = 0; i < installments.length(); i++)
            installments.getJSONObject(i).put("isPayed", true);
        chooseForCard(cards, "بازپرداخت اقساط اعتباری");
        payment = next(cards, PaymentActivity.class);
        assertEquals("0", new JSONObject(payment.getIntent().getStringExtra("ExtraData")).getString("sum"));
        assertTrue(visible(payment, R.id.linInfo));

        // After the card's paymentId is changed to 7999, the same command ends in the payment-id
        // toast, and no payment screen is awaited.
        server.row("cards", "pan", PAN).put("paymentId", "7999");
        chooseForCard(cards, "بازپرداخت اقساط اعتباری");
        waitForToast("شناسه پرداخت صحیح نمی باشد");
    }

    private static void scan(Activity pos, String qr) {
        Intent scanner = shadowOf(pos).getNextStartedActivityForResult().intent;
        // The POS screen opens the ZXing scanner for a result, and the test answers it with
        // SCAN_RESULT and SCAN_RESULT_FORMAT.
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        Intent result = new Intent().putExtra("SCAN_RESULT", qr).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(pos).receiveResult(scanner, Activity.RESULT_OK, result);
    }

    private static void fill(Activity pos, String cash, String installment, String pin, String cvv2, String month, String year) {
        // Fields are filled in the order cash, installment, PIN, CVV2, expiry month, expiry year,
        // the same order as the rows of the validation table.
        type(pos, R.id.txtCashAmount, cash);
        type(pos, R.id.txtInstallmentAmount, installment);
        type(pos, R.id.txtPin, pin);
        type(pos, R.id.txtCvv2, cvv2);
        type(pos, R.id.txtExpM, month);
        type(pos, R.id.txtExpY, year);
    }

    @Test
    public void inStorePurchaseIsPaidAndShowsTrackingAndReceiptCodes() throws Exception {
        CreditCardServicesActivity cards = openCards();
        chooseForCard(cards, "خرید از فروشگاه");
        final MobilePOSActivity pos = next(cards, MobilePOSActivity.class);
        scan(pos, "QR-M100");
        // The merchant is looked up after the scan, and imgValid appears once it is known.
        waitFor(() -> visible(pos, R.id.imgValid));
        assertEquals("فروشگاه پوشاک آرمان", text(pos, R.id.txtMerchantName));
        Spinner count = (Spinner) pos.findViewById(R.id.spnInstallmentCount);
        assertEquals(4, count.getCount());
        // Merchant M100 offers four counts; position 1 is sent below as installmentCount 3.
        count.setSelection(1);
        fill(pos, "500000", "3000000", "1234", "321", "8", "1406");
        click(pos, R.id.btnNext);
        // Next shows the confirmation frame with no wait, and the merchant id appears in Persian
        // digits.
        assertTrue(visible(pos, R.id.frmConfirmPayment));
        assertEquals("M۱۰۰", text(pos, R.id.txtMerchantIdShow));
        click(pos, R.id.btnConfirm);
        waitFor(() -> visible(pos, R.id.frmResult));
        assertTrue(visible(pos, R.id.imgResultSuccess));
        // The tracking code TR5003 is shown in Persian digits, and the QR image decodes with ZXing
        // to RC-P5003, the receipt stored with the purchase.
        assertEquals("عملیات خرید با موفقیت انجام شد.\nکد رهگیری: TR۵۰۰۳", text(pos, R.id.txtResult));
        assertTrue(visible(pos, R.id.linQRCode));
        Bitmap qr = ((BitmapDrawable) ((ImageView) pos.findViewById(R.id.imgQRCode)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("RC-P5003", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

        JSONObject sent = server.last("creditPayment").json();
        assertEquals("3000000", sent.getString("installmentAmount"));
        assertEquals(3, sent.getInt("installmentCount"));
        JSONObject recorded = server.row("purchases", "trackCode", "TR5003");
        assertEquals("RC-P5003", recorded.getString("receipt"));
        // One installment row is stored per chosen count, so payment P5003 has three.
        assertEquals(3, server.rows("creditInstallments", "payId", "P5003").size());

        // The expiry entered is offered next time.
        chooseForCard(cards, "خرید از فروشگاه");
        MobilePOSActivity again = next(cards, MobilePOSActivity.class);
        // The next purchase screen is pre-filled with the expiry entered before.
        assertEquals("8", text(again, R.id.txtExpM));
        assertEquals("1406", text(again, R.id.txtExpY));
    }

    @Test
    public void inStorePurchaseChecksTheFormTheMerchantAndTheCard() throws Exception {
        // The POS screen is opened directly with the card number as Data, and cancelling the
        // scanner finishes it.
        Intent open = new Intent().putExtra("Data", PAN);
        MobilePOSActivity cancelled = start(MobilePOSActivity.class, open);
        Intent scanner = shadowOf(cancelled).getNextStartedActivityForResult().intent;
        shadowOf(cancelled).receiveResult(scanner, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());

        final MobilePOSActivity pos = start(MobilePOSActivity.class, open);
        scan(pos, "QR-UNKNOWN");
        waitFor(() -> visible(pos, R.id.imgWarning));
        assertEquals("بارکد اسکن شده معتبر نیست. مجددا تلاش نمائید.", text(pos, R.id.txtMerchantName));
        // Without a valid merchant, Next only shows the scan reminder.
        click(pos, R.id.btnNext);
        assertEquals("لطفا بارکد پذیرنده را اسکن کنید", toastText());
        // Tapping the merchant name starts the scanner again.
        click(pos, R.id.txtMerchantName);
        scan(pos, "QR-M200");
        waitFor(() -> visible(pos, R.id.imgValid));
        assertEquals(2, ((Spinner) pos.findViewById(R.id.spnInstallmentCount)).getCount());

        // Each row holds cash, installment, PIN, CVV2, month and year, followed by the expected
        // toast. Each row breaks one field with an empty or non-numeric value or month 13, and the
        // confirmation stays hidden.
        String[][] rules = {
                {"", "600000", "1234", "321", "8", "1406", "مبلغ نقدی باید مقداری عددی داشته باشد"},
                {"0", "x", "1234", "321", "8", "1406", "مبلغ اقساطی باید مقداری عددی داشته باشد"},
                {"0", "600000", "", "321", "8", "1406", "رمز عبور باید عددی باشد"},
                {"0", "600000", "1234", "", "8", "1406", "CVV2 باید عددی باشد"},
                {"0", "600000", "1234", "321", "13", "1406", "ماه انقضا باید بین اعداد ۱ تا ۱۲ باشد"},
                {"0", "600000", "1234", "321", "8", "", "سال انقضا باید عددی باشد"}};
        for (String[] rule : rules) {
            fill(pos, rule[0], rule[1], rule[2], rule[3], rule[4], rule[5]);
            click(pos, R.id.btnNext);
            assertEquals(rule[6], toastText());
            assertFalse(visible(pos, R.id.frmConfirmPayment));
        }

        // PIN 9999 passes the form checks but the server refuses it. The result shows the failure
        // without a QR code, and the purchases table keeps two rows.
        fill(pos, "0", "600000", "9999", "321", "8", "1406");
        click(pos, R.id.btnNext);
        click(pos, R.id.btnConfirm);
        waitFor(() -> visible(pos, R.id.frmResult));
        assertEquals("رمز کارت اشتباه است", text(pos, R.id.txtResult));
        assertTrue(visible(pos, R.id.imgResultFailed));
        assertFalse(visible(pos, R.id.linQRCode));
        assertEquals(2, server.table("purchases").length());

        // Edit-again returns to the form, where the wrong expiry month 7 now gets its own error.
        click(pos, R.id.btnEditAgain);
        fill(pos, "0", "600000", "1234", "321", "7", "1406");
        click(pos, R.id.btnNext);
        click(pos, R.id.btnConfirm);
        waitFor(() -> text(pos, R.id.txtResult).equals("تاریخ انقضای کارت اشتباه است"));
        assertTrue(visible(pos, R.id.imgResultFailed));
    }

    @Test
    public void cardPurchasesAreListedNewestFirstAndOpenTheirInstallments() throws Exception {
        CreditCardServicesActivity cards = openCards();
        chooseForCard(cards, "خریدها");
        final PurchaseListActivity purchases = next(cards, PurchaseListActivity.class);
        final ListView list = (ListView) purchases.findViewById(R.id.lstPurchase);
        // The adapter is set only once the list has loaded.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        PurchaseBean newest = (PurchaseBean) list.getAdapter().getItem(0);
        // The list is newest first: P5002 heads it, with the merchant name, Persian date and type
        // from its record.
        assertEquals("P5002", newest.getData().getString("payId"));
        assertEquals("لوازم خانگی نور", newest.getMerchantName());
        assertEquals("۱۴۰۲/۱۲/۲۰", newest.getDate());
        assertEquals("بن", newest.getFaType());
        assertFalse(((PurchaseBean) list.getAdapter().getItem(1)).getAllPaid());

        // Tapping the second purchase, P5001, opens its installments.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent installments = shadowOf(purchases).getNextStartedActivity();
        assertEquals(InstallmentListActivity.class.getName(), installments.getComponent().getClassName());
        assertEquals(PAN, installments.getStringExtra("Data"));
        assertEquals("P5001", installments.getStringExtra("PayId"));
        assertEquals("4001", installments.getStringExtra("InsuranceId"));
        // true is passed as the default, so the assert passes only if Bonus is sent as false.
        assertFalse(installments.getBooleanExtra("Bonus", true));

        // After the server's cards are emptied, a refresh makes the screen report the card missing
        // and close.
        server.data.put("cards", new JSONArray());
        purchases.onRefresh();
        waitForToast("کارت یافت نشد");
        assertTrue(purchases.isFinishing());
    }
}
