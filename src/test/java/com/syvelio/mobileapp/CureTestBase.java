package com.syvelio.mobileapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The way to the health-insurance screens, and the camera app as the photo screen sees it.
 */
public abstract class CureTestBase extends AppTestBase {

    /**
     * Signs in and taps the home screen's CURE policy row.
     */
    protected InsuredListActivity insuredList() throws Exception {
        InsuranceListActivity home = login("ali", "secret123");
        ListView policies = (ListView) home.findViewById(R.id.lstInsurance);
        policies.performItemClick(row(policies, 2), 2, 2);
        final InsuredListActivity list = next(home, InsuredListActivity.class);
        waitFor(() -> ((ListView) list.findViewById(R.id.lstInsuredList)).getAdapter() != null);
        return list;
    }

    protected static CureDetailsActivity details(InsuredListActivity list, int person) throws Exception {
        ((ListView) list.findViewById(R.id.lstInsuredList)).performItemClick(null, person, person);
        return next(list, CureDetailsActivity.class);
    }

    protected static ListView tab(final CureDetailsActivity details, final int index) throws Exception {
        waitFor(() -> details.getFragment(index) != null && details.getFragment(index).getView() != null);
        return (ListView) details.getFragment(index).getView().findViewById(R.id.lstData);
    }

    /**
     * Taps a document row of the form and plays the camera app for the photo screen: it saves a
     * picture where it is asked to and answers OK, or it is cancelled. Returns the photo screen.
     */
    protected static PhotoRequestActivity takePhoto(CureDocumentGrabberActivity form, int row, boolean ok) throws Exception {
        camera();
        ((ListView) form.findViewById(R.id.lstDocuments)).performItemClick(null, row, row);
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        PhotoRequestActivity photo = start(PhotoRequestActivity.class, request);
        ShadowActivity.IntentForResult capture = shadowOf(photo).getNextStartedActivityForResult();
        return answer(form, request, photo, capture, ok);
    }

    /**
     * The permissions the photo screen asks for, and a camera app.
     */
    protected static void camera() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        // FileProvider keeps the folders it serves from the first test's files; each test has new ones.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * The camera app saves a picture where it was asked to and answers OK, or it is cancelled;
     * the form gets the photo screen's result.
     */
    protected static PhotoRequestActivity answer(CureDocumentGrabberActivity form, Intent request, PhotoRequestActivity photo,
                                                 ShadowActivity.IntentForResult capture, boolean ok) throws Exception {
        if (ok) {
            Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            File file = new File(photo.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        shadowOf(photo).receiveResult(capture.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        shadowOf(form).receiveResult(request, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
        return photo;
    }
}
