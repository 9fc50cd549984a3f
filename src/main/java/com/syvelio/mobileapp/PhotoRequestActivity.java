/*
 * Takes a photo with the device camera into a file under the app's external pictures directory and
 * returns the path, an MD5 value and a message to the caller. onCreate reads an optional "Path"
 * prefix. It then either restores the pending path after recreation, asks for storage and camera
 * permissions, or starts the capture at once. dispatchTakePictureIntent creates the file through
 * createImageFile, which records currentPhotoPath, and gives the camera a FileProvider URI for it.
 * Each outcome ends in the private three-argument setResult, which finishes the activity.
 */
package com.syvelio.mobileapp;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.syvelio.mobileapp.constants.Constants;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import leo.utils.FileUtils;
import leo.utils.PermissionUtils;
import leo.utils.toast.CustomToast;

public class PhotoRequestActivity extends AppCompatActivity {

    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    /**
     * Request code that onActivityResult matches to recognise the camera's reply.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Set by createImageFile and saved as "PhotoPath" in onSaveInstanceState, so a recreated
     * screen can still report the file the camera wrote.
     */
    private String currentPhotoPath;
    /**
     * When given, used as the file name prefix in place of the generated one.
     */
    private String suggestedPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_request);

        try {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                if (b.containsKey("Path"))
                    suggestedPath = b.getString("Path");
            }
        } catch (Exception e) {
            e.printStackTrace();
            CustomToast.makeText(this, "درخواست انتخابی قابل اجرا نیست", Toast.LENGTH_SHORT, CustomToast.AlertType.INFO).show();
            finish();
        }

        // Capture starts only when all three permissions are held. Otherwise it waits for
        // onRequestPermissionsResult. A screen recreated while the camera is in front waits for
        // the camera's result with the path it saved.
        if (savedInstanceState != null) {
            currentPhotoPath = savedInstanceState.getString("PhotoPath");
        } else if (!PermissionUtils.checkPermission(this, REQUIRED_PERMISSIONS)) {
            PermissionUtils.requestPermission(this, REQUIRED_PERMISSIONS);
        } else {
            dispatchTakePictureIntent();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks all three permissions again rather than reading grantResults; if any one is
        // missing, the caller gets a cancel result.
        if (PermissionUtils.checkPermission(this, REQUIRED_PERMISSIONS)) {
            dispatchTakePictureIntent();
        } else {
            setResult(RESULT_CANCELED, null, "دسترسی لازم تائید نشد.");
        }
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // On failure the cancel result finishes the activity, and photoFile stays null, so
                // the camera is not launched.
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
                setResult(RESULT_CANCELED, null, "خطا در ایجاد فایل تصویر");
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // FileProvider.getUriForFile throws IllegalArgumentException unless this authority
                // is declared as a provider whose paths cover the pictures directory.
                Uri photoURI = FileProvider.getUriForFile(this, "com.syvelio.mobileapp", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        } else {
            setResult(RESULT_CANCELED, null, "عملیات لغو شد.");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("PhotoPath", currentPhotoPath);
    }

    /**
     * File.createTempFile puts random digits between the prefix and ".jpg", so names do not clash;
     * the prefix must be at least three characters long. The generated prefix is "mi_customer__"
     * plus a random UUID and "_".
     */
    private File createImageFile() throws IOException {
        String imageFileName;
        if (suggestedPath != null) {
            imageFileName = suggestedPath;
        } else {
            String timeStamp = "";
            imageFileName = "mi_customer_" + timeStamp + "_" + UUID.randomUUID().toString() + "_";
        }
        // If external storage is unavailable this is null, and createTempFile then falls back to
        // the default temporary directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, including the user backing out of the camera, is reported as cancelled
        // with a message.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, currentPhotoPath, null);
        } else {
            setResult(RESULT_CANCELED, null, "عملیات لغو شد.");
        }
    }

    /**
     * Overloads Activity.setResult by argument count and calls the framework version below. It
     * always puts the "Path", "MD5" and "Message" extras, with a null path on the cancel paths.
     */
    private void setResult(int resultCode, String picPath, String message) {
        Intent i = new Intent();
        i.putExtra("Path", picPath);
        FileUtils.resizePhoto(picPath);
        i.putExtra("MD5", FileUtils.getMd5OfFile(picPath, Constants.FILE_PASS));
        i.putExtra("Message", message);
        setResult(resultCode, i);
        finish();
    }

}
