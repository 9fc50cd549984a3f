/*
 * Drives the health-claim screens under Robolectric. Each test goes from the insured list through
 * the register screen, a person's row and a claim-type grid in the latest dialog to
 * CureDocumentGrabberActivity, then fills the amount, date and photos and presses upload. Results
 * are checked in three places: toasts and the form's state, the rows and last calls recorded by
 * server, and the bytes under FtpStandIn's Medical folder. The private helpers newClaim,
 * pickToday, filledClaim and upload share one click order, so each must run while the dialog it
 * reads is the latest one shown.
 */
package com.syvelio.mobileapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.GridView;
import android.widget.ListView;

import com.syvelio.mobileapp.bean.MenuModel;
import com.syvelio.mobileapp.constants.Constants;
import com.syvelio.standin.FtpStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import leo.component.datepicker.PersianDate;
import leo.utils.FileUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Health claims: a new claim, its document form and photos, and the upload and download of the
 * photos, against the stand-in server and the FTP stand-in.
 */
public class CureClaimTest extends CureTestBase {

    /**
     * Name of a photo already recorded for an earlier claim. The editing test expects it
     * downloaded under this exact name and left unchanged on FTP, and the refusal test uses its
     * parent to locate the Medical folder.
     */
    private static final String SENT_PHOTO = "CureVisitForm_5b1e0c2a-7d4f-4c61-9a3e-2f8d6b0e1c47_1001_0012345678_DR_ORDER___0f6c2d9e-3b8a-4e15-a7c4-91d2e6f0b358734120.jpg";

    /**
     * From the insured list: the new-claim button, a person, then a claim type.
     */
    private static CureDocumentGrabberActivity newClaim(InsuredListActivity list, int person, int type) throws Exception {
        click(list, R.id.frmRegisterDocument);
        InsuredListRegisterDocumentActivity register = next(list, InsuredListRegisterDocumentActivity.class);
        final ListView people = (ListView) register.findViewById(R.id.lstInsuredList);
        // The people adapter may be set after the screen opens, so the click waits until an
        // adapter exists.
        waitFor(() -> people.getAdapter() != null);
        // The row view is passed as null, so only position and id reach the listener, and both
        // carry the person index.
        people.performItemClick(null, person, person);
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grdMenu)).performItemClick(null, type, type);
        // The claim-type click in the dialog is what starts the form, so the helper returns the
        // next activity started from the register screen.
        return next(register, CureDocumentGrabberActivity.class);
    }

    private static void pickToday(CureDocumentGrabberActivity form) {
        click(form, R.id.txtDate);
        // Today's button fills every date part. Confirming an empty picker instead only toasts a
        // request for a full date, as formAsksForTheAmountTheDateAndEveryDocument shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnToday).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
    }

    /**
     * A new visit claim with its amount, today's date and a photo.
     */
    private CureDocumentGrabberActivity filledClaim() throws Exception {
        // Person 0 with type 0 gives the visit form. For this type one photo in the first slot is
        // enough for upload to go ahead, as the successful upload test shows, unlike type 1, which
        // asks for every document.
        CureDocumentGrabberActivity form = newClaim(insuredList(), 0, 0);
        // Typed without separators. The field shows it as 1,250,000 and the server row keeps
        // 1250000.
        type(form, R.id.txtAmount, "1250000");
        pickToday(form);
        takePhoto(form, 0, true);
        return form;
    }

    /**
     * The upload button, then the agreement accepted.
     */
    private static void upload(CureDocumentGrabberActivity form) {
        click(form, R.id.frmUpload);
        // btnFirst accepts the agreement dialog that the upload button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFirst).performClick();
    }

    @Test
    public void newClaimAsksForThePersonAndTheClaimTypeAndOpensItsForm() throws Exception {
        InsuredListActivity list = insuredList();
        click(list, R.id.frmRegisterDocument);
        InsuredListRegisterDocumentActivity register = next(list, InsuredListRegisterDocumentActivity.class);
        final ListView people = (ListView) register.findViewById(R.id.lstInsuredList);
        waitFor(() -> people.getAdapter() != null);
        // Three people are listed: the main insured and two family members, the same as on the
        // insured list.
        assertEquals(3, people.getAdapter().getCount());
        people.performItemClick(null, 2, 2);
        GridView types = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grdMenu);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < types.getAdapter().getCount(); i++)
            titles.add(((MenuModel) types.getAdapter().getItem(i)).getTitle());
        assertEquals(Arrays.asList("مدارک ویزیت", "مدارک دارو", "مدارک آزمایش", "مدارک دندانپزشکی", "مدارک فیزیوتراپی",
                "مدارک آمبولانس", "مدارک سایر هزینه ها"), titles);
        types.performItemClick(null, 2, 2);
        CureDocumentGrabberActivity form = next(register, CureDocumentGrabberActivity.class);
        assertEquals("مدارک آزمایش", text(form, R.id.txtName));
        assertEquals("", text(form, R.id.txtDate));
        // The lab claim type has four document slots.
        assertEquals(4, ((ListView) form.findViewById(R.id.lstDocuments)).getAdapter().getCount());
        // The claim is filed under the chosen family member's national code, not the main
        // insured's.
        assertEquals("0056789123", form.form.getData().getString("owner"));
    }

    @Test
    public void formAsksForTheAmountTheDateAndEveryDocument() throws Exception {
        CureDocumentGrabberActivity form = newClaim(insuredList(), 0, 1);
        click(form, R.id.frmUpload);
        assertEquals("لطفا مبلغ خسارت را وارد کنید", toastText());
        type(form, R.id.txtAmount, "1250000");
        // The amount field groups the digits as they are typed.
        assertEquals("1,250,000", text(form, R.id.txtAmount));
        click(form, R.id.frmUpload);
        assertEquals("لطفا تاریخ خسارت را وارد کنید", toastText());
        click(form, R.id.txtDate);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        // Confirming an empty picker only raises a toast. The following clicks reuse the latest
        // dialog to pick today.
        assertEquals("لطفا تاریخ را به صورت کامل انتخاب کنید", toastText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnToday).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertEquals(new PersianDate().getJalaliFormat(), text(form, R.id.txtDate));
        takePhoto(form, 0, true);
        upload(form);
        assertEquals("لطفا تمام مدارک را وارد کنید", toastText());
        // No inquiryFiles call is made while a document is still missing.
        assertNull(server.last("inquiryFiles"));
    }

    @Test
    public void photoScreenReturnsTheCameraPictureWithItsMd5OrNothingWhenCancelled() throws Exception {
        CureDocumentGrabberActivity form = newClaim(insuredList(), 0, 0);
        PhotoRequestActivity photo = takePhoto(form, 0, true);
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
        String path = shadowOf(photo).getResultIntent().getStringExtra("Path");
        // Only the prefix is checked: the pictures folder, the form's serial number and the
        // document slot's fixed part. The tail of the name is not fixed by the test.
        assertTrue(path.startsWith(new File(form.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                form.form.getSerialNo() + "_1001_0012345678_DR_ORDER___").getPath()));
        // The returned MD5 equals FileUtils.getMd5OfFile with Constants.FILE_PASS over the saved
        // file.
        assertEquals(FileUtils.getMd5OfFile(path, Constants.FILE_PASS), shadowOf(photo).getResultIntent().getStringExtra("MD5"));
        assertEquals(path, form.form.getMediaList().get(0).getUri());

        // A cancelled capture still adds a second media entry, but with a null uri, so slot 0
        // keeps its photo.
        photo = takePhoto(form, 1, false);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(photo).getResultCode());
        assertNull(shadowOf(photo).getResultIntent().getStringExtra("Path"));
        assertEquals("عملیات ناموفق", toastText());
        assertEquals(2, form.form.getMediaList().size());
        assertNull(form.form.getMediaList().get(1).getUri());
    }

    @Test
    public void photoScreenRecreatedWhileTheCameraIsInFrontReturnsThePictureWithoutAskingAgain() throws Exception {
        CureDocumentGrabberActivity form = newClaim(insuredList(), 0, 0);
        camera();
        ((ListView) form.findViewById(R.id.lstDocuments)).performItemClick(null, 0, 0);
        // Clicking the document starts PhotoRequestActivity for a result. Its intent is replayed
        // by hand so the screen can be built and then recreated.
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        ActivityController<PhotoRequestActivity> screen = Robolectric.buildActivity(PhotoRequestActivity.class, request).setup();
        // The capture request made on first creation is kept so it can be answered after the
        // restart.
        ShadowActivity.IntentForResult capture = shadowOf(screen.get()).getNextStartedActivityForResult();
        while (shadowOf(form).getNextStartedActivity() != null) ;
        // Recreating while the camera is in front must not start a second capture.
        PhotoRequestActivity photo = screen.recreate().get();
        assertNull(shadowOf(photo).getNextStartedActivity());
        answer(form, request, photo, capture, true);
        // The answer is matched through the EXTRA_OUTPUT uri of the first capture. Its last
        // segment names the file stored in the pictures folder.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(new File(photo.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()).getPath(),
                form.form.getMediaList().get(0).getUri());
    }

    @Test
    public void formWithoutItsClaimClosesAndADestroyedFormIgnoresTheUpload() throws Exception {
        // An unknown Data value leaves the form with no claim, so it toasts and finishes.
        CureDocumentGrabberActivity lost = start(CureDocumentGrabberActivity.class, new Intent().putExtra("Data", "lost"));
        assertEquals("درخواست انتخابی قابل اجرا نیست", toastText());
        assertTrue(lost.isFinishing());

        CureDocumentGrabberActivity form = newClaim(insuredList(), 0, 0);
        // Waiting for the serial number makes the broadcast below carry the id the form uses as
        // RequestId.
        waitFor(() -> form.form.getSerialNo() != null);
        destroy(form);
        LocalBroadcastManager.getInstance(form).sendBroadcast(new Intent("uploadTaskResponse").putExtra("RequestId", form.form.getSerialNo()));
        // Idling the main looper lets any receiver still registered run. The form not finishing
        // shows the response was ignored after destroy.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isFinishing());
    }

    @Test
    public void uploadSendsThePhotosByFtpRegistersTheClaimAndItShowsUnderReview() throws Exception {
        InsuredListActivity list = insuredList();
        final CureDocumentGrabberActivity form = newClaim(list, 0, 0);
        type(form, R.id.txtAmount, "1250000");
        pickToday(form);
        type(form, R.id.txtComment, "ویزیت چشم پزشک");
        takePhoto(form, 0, true);
        // The local path is read before upload so its bytes can be compared with the copy on FTP.
        String path = form.form.getMediaList().get(0).getUri();
        upload(form);
        waitForToast("درخواست شما با موفقیت ثبت شد");
        assertTrue(form.isFinishing());
        // 140300204 is the tracking code the server row carries for this new claim.
        JSONObject claim = server.row("cureRequests", "trackingCode", "140300204");
        assertEquals("1250000", claim.getString("lossAmount"));
        assertEquals("ویزیت چشم پزشک", claim.getString("ownerComment"));
        String name = claim.getJSONArray("files").getJSONObject(0).getString("name");
        assertEquals(new File(path).getName(), name);
        // Equal bytes show the photo went into the Medical folder unchanged and under its local
        // file name.
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), Files.readAllBytes(FtpStandIn.file("Medical/" + name).toPath()));

        final CureDetailsActivity details = details(list, 0);
        // Tab 5 lists requests under review and held one before, so a count of two includes the
        // new claim.
        waitFor(() -> tab(details, 5).getAdapter() != null && tab(details, 5).getAdapter().getCount() == 2);
        assertEquals("140300204", ((JSONObject) tab(details, 5).getAdapter().getItem(1)).getString("trackingCode"));
    }

    @Test
    public void uploadEndsInAnErrorWhenTheServerRefusesAPhoto() throws Exception {
        CureDocumentGrabberActivity form = filledClaim();
        // A folder in the photo's place, so the server cannot store it.
        File medical = FtpStandIn.file("Medical/" + SENT_PHOTO).getParentFile();
        assertTrue(new File(medical, new File(form.form.getMediaList().get(0).getUri()).getName()).mkdir());
        upload(form);
        waitForToast("بروز خطا");
        // No registerForm call follows a failed photo transfer.
        assertNull(server.last("registerForm"));
    }

    @Test
    public void editingDownloadsTheSentPhotosThenSendsOnlyTheNewOneAndUpdatesTheRequest() throws Exception {
        CureDetailsActivity details = details(insuredList(), 0);
        final ListView returned = tab(details, 4);
        waitFor(() -> returned.getAdapter() != null);
        // Row 0 of the returned requests is 140300201, and menu item 0 is edit.
        returned.performItemClick(null, 0, 0);
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grdMenu)).performItemClick(null, 0, 0);
        // Collects each downloadTaskResponse flag so the test can check that exactly one true
        // result arrives.
        final List<Boolean> results = new ArrayList<>();
        LocalBroadcastManager.getInstance(details).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getBooleanExtra("Data", false));
            }
        }, new IntentFilter("downloadTaskResponse"));
        // Confirming starts the photo download. Until it finishes, editing is refused with a wait
        // message.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFirst).performClick();
        assertEquals("لطفا تا اتمام دریافت تصاویر صبر و سپس مجددا اقدام به ویرایش کنید", toastText());
        // Meanwhile an upload of another screen fails; the download is not its concern.
        LocalBroadcastManager.getInstance(details).sendBroadcast(new Intent("ftpError").putExtra("requestId", "/sdcard/other.jpg"));
        final File local = new File(details.getExternalFilesDir(Environment.DIRECTORY_PICTURES), SENT_PHOTO);
        // The downloaded file, hashed with FILE_PASS, must match the fixed expected digest.
        waitFor(() -> FileUtils.getMd5OfFile(local.getPath(), Constants.FILE_PASS).equals("cf083d3a72cb4a9a1765ebd645fa2c34"));
        waitFor(() -> results.size() == 1);
        // A single true entry shows the unrelated ftpError added no false result.
        assertEquals(Arrays.asList(true), results);
        assertEquals("تصاویر مربوط دریافت شد", toastText());

        returned.performItemClick(null, 0, 0);
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grdMenu)).performItemClick(null, 0, 0);
        CureDocumentGrabberActivity form = next(details, CureDocumentGrabberActivity.class);
        // The edit form's first slot points at the downloaded local copy.
        assertEquals(local.getPath(), form.form.getMediaList().get(0).getUri());
        // The FTP copy's modification time is taken before upload to show later that it is not
        // rewritten.
        long sentAt = FtpStandIn.file("Medical/" + SENT_PHOTO).lastModified();
        type(form, R.id.txtAmount, "900000");
        takePhoto(form, 1, true);
        upload(form);
        waitForToast("درخواست شما با موفقیت ثبت شد");
        // The edit goes through registerForm with the existing trackCode, so the server still
        // holds three requests, not a fourth.
        assertEquals("140300201", server.last("registerForm").json().getString("trackCode"));
        assertEquals(3, server.table("cureRequests").length());
        JSONObject request = server.row("cureRequests", "trackingCode", "140300201");
        assertEquals("900000", request.getString("lossAmount"));
        // After the edit the request is no longer editable.
        assertFalse(request.getBoolean("isEditable"));
        JSONArray files = request.getJSONArray("files");
        assertEquals(SENT_PHOTO, files.getJSONObject(0).getString("name"));
        // An unchanged time means the photo already on FTP was not sent again. Only the new second
        // photo was uploaded.
        assertEquals(sentAt, FtpStandIn.file("Medical/" + SENT_PHOTO).lastModified());
        assertTrue(FtpStandIn.file("Medical/" + files.getJSONObject(1).getString("name")) != null);
    }

    @Test
    public void uploadStopsWhenAPhotoChangedAfterItWasTaken() throws Exception {
        CureDocumentGrabberActivity form = filledClaim();
        // Overwriting the photo makes its MD5 differ from the one returned at capture.
        Files.write(new File(form.form.getMediaList().get(0).getUri()).toPath(), new byte[]{1, 2, 3});
        upload(form);
        waitForToast("فایلهای ذخیره شده معتبر نمی باشد.");
        // A failed integrity check finishes the form without registering anything.
        assertTrue(form.isFinishing());
        assertNull(server.last("registerForm"));
    }

    @Test
    public void downloadTellsWhenTheServerNoLongerHasTheSentPhoto() throws Exception {
        JSONObject lab = server.row("cureRequests", "trackingCode", "140300202");
        // Renaming the file in the server's row makes the download ask for a name FtpStandIn does
        // not hold.
        lab.getJSONArray("files").getJSONObject(0).put("name", "CureLabForm_removed.jpg");
        CureDetailsActivity details = details(insuredList(), 0);
        final ListView returned = tab(details, 4);
        waitFor(() -> returned.getAdapter() != null);
        returned.performItemClick(null, 1, 1);
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grdMenu)).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnFirst).performClick();
        waitForToast("فایل قابل دریافت نیست");
        // No file is left behind locally for the missing name.
        assertFalse(new File(details.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "CureLabForm_removed.jpg").exists());
    }
}
