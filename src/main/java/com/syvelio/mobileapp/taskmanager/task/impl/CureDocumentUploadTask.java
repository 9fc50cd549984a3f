/*
 * Uploads a form's files and then registers the form, with progress shown in one notification.
 * start requests the form's file list. The reply gives each path with its MD5, and every local
 * file is checked against it and uploaded. Each FTP reply marks a path as done. When the done
 * count reaches the listed count the form is registered. That final reply, like any failure,
 * broadcasts a result and removes the task, and removal unregisters the receiver.
 */
package com.syvelio.mobileapp.taskmanager.task.impl;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.syvelio.mobileapp.R;
import com.syvelio.mobileapp.constants.Constants;
import com.syvelio.mobileapp.data.DataCenter;
import com.syvelio.mobileapp.form.Form;
import com.syvelio.mobileapp.taskmanager.Task;
import com.syvelio.mobileapp.taskmanager.TaskManager;

import java.util.AbstractMap;
import java.util.concurrent.ConcurrentHashMap;

import leo.utils.FileUtils;
import leo.utils.G;
import leo.utils.Utils;
import leo.utils.toast.CustomToast;

import org.json.JSONArray;
import org.json.JSONObject;

public class CureDocumentUploadTask extends Task {

    Form form;
    /**
     * The caller's id, sent back as "RequestId" in every result broadcast. Incoming reply ids are
     * read separately in trigger.
     */
    String requestId;
    BroadcastReceiver broadcastReceiver;
    private static String CHANNEL_ID = "mellatInsuranceChannelId";
    NotificationCompat.Builder builder;
    NotificationManagerCompat notificationManager;
    Integer notificationId = Utils.getNotificationId();
    /**
     * The number of files listed by the inquiry reply. It stays 0 until that reply arrives and is
     * the progress total.
     */
    Integer fileCounts = 0;
    /**
     * Upload status per path: "" means pending, "true" means uploaded and "false" means failed.
     */
    ConcurrentHashMap<String, String> uploadedMediaMap = new ConcurrentHashMap<>();
    /**
     * The expected MD5 for each path, as given by the inquiry reply.
     */
    ConcurrentHashMap<String, String> mediaMD5Map = new ConcurrentHashMap<>();

    public CureDocumentUploadTask(String owner, Form form, String requestId) {
        super(owner);
        notificationManager = NotificationManagerCompat.from(G.gContext);
        builder = new NotificationCompat.Builder(G.gContext, CHANNEL_ID);

        this.requestId = requestId;
        this.form = form;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "Example Insurance";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel(
                    CHANNEL_ID, name, importance);

            NotificationManager mNotificationManager =
                    (NotificationManager) G.gContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        builder.setContentTitle(form.getTitle())
                .setContentText("در حال بارگذاری")
                .setSmallIcon(R.drawable.mi_logo_notification)
                .setPriority(NotificationCompat.PRIORITY_LOW);

        // Registered at construction, so replies are handled from the first request until stop
        // unregisters it.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                trigger(intent);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        for (String action : new String[]{"restWebserviceResponse", "ftpResponse", "ftpError", "restWebserviceError"}) {
            intentFilter.addAction(action);
        }
        LocalBroadcastManager.getInstance(G.gContext).registerReceiver(broadcastReceiver, new IntentFilter(intentFilter));
    }

    @Override
    public void stop() {
        LocalBroadcastManager.getInstance(G.gContext).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public String getSerialNo() {
        return form.getSerialNo();
    }

    @Override
    public void trigger(Intent intent) {
        String requestId = intent.getStringExtra("requestId");
        try {
            if (intent.getAction().equals("restWebserviceResponse")) {
                // The exact id sent by registerForm for this serial. A null id throws and is
                // caught below as a generic failure.
                if (requestId.equals("registerForm" + getSerialNo())) {
                    // Get JSONObject from string
                    JSONObject jsonObject = new JSONObject(intent.getStringExtra("result"));
                    jsonObject = jsonObject.getJSONObject("Response");
                    if (jsonObject.getInt("responseCode") == 0) {
                        // Passing fileCounts as the count selects the completion branch, so the
                        // long message with the tracking code is shown as big text.
                        refreshProgressNotification(fileCounts, (form.getTitle() + " شما با موفقیت ثبت شد\n"
                                + "در خواست پس از بررسی مدارک، به صورت اتوماتیک به لیست خسارت های بیمه شده افزوده خواهد شد\n"
                                + "کد رهگیری: " + jsonObject.getString("response")));
                        sendBroadcastResult("درخواست شما با موفقیت ثبت شد", true);
                    } else {
                        // This also uses the completion branch, so the service's description is
                        // shown expanded.
                        refreshProgressNotification(fileCounts, ("ثبت " + form.getTitle() + " متاسفانه با خطا مواجه شد\n" + jsonObject.getString("description")));
                        sendBroadcastResult(jsonObject.getString("description"), false);
                    }
                    // Registration ends the task whether it succeeded or not.
                    TaskManager.removeTask(this);
                } else if (requestId.equals("inquiryFiles" + getSerialNo())) {
                    // Parse or lookup errors while handling the inquiry reply end the task with an
                    // internal-error message. The outer catch does not remove the task.
                    try {
                        // Get JSONObject from string
                        JSONObject jsonObject = new JSONObject(intent.getStringExtra("result"));
                        jsonObject = jsonObject.getJSONObject("Response");
                        if (jsonObject.getInt("responseCode") == 0) {
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("response"));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                uploadedMediaMap.put(jsonArray.getJSONObject(i).getString("uri"), "");
                                mediaMD5Map.put(jsonArray.getJSONObject(i).getString("uri"), jsonArray.getJSONObject(i).getString("md5"));
                            }
                            // Example: a list of 3 entries makes fileCounts 3 and the progress 0
                            // of 3. An empty list makes both 0, and the notification shows
                            // completion at once.
                            fileCounts = uploadedMediaMap.size();
                            refreshProgressNotification(0, null);
                            // The cast makes keySet resolve to Map.keySet returning a Set, rather
                            // than ConcurrentHashMap's overload that returns a KeySetView.
                            for (String path : ((AbstractMap<String, String>) uploadedMediaMap).keySet()) {
                                // One file that fails its check aborts the loop and the task.
                                // Uploads started in earlier iterations are not recalled.
                                if (validateFileMD5(path, mediaMD5Map.get(path))) {
                                    // The path doubles as the request id, so FTP replies can be
                                    // matched directly against the map keys.
                                    DataCenter.uploadFile(path, "Medical", path);
                                } else {
                                    sendBroadcastResult("فایلهای ذخیره شده معتبر نمی باشد.", false);
                                    TaskManager.removeTask(this);
                                    return;
                                }
                            }
                            // With no files to upload no FTP reply will arrive, so the form is
                            // registered directly.
                            if (uploadedMediaMap.size() == 0) {
                                registerForm();
                            }
                        } else {
                            sendBroadcastResult(jsonObject.getString("description"), false);
                            TaskManager.removeTask(this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendBroadcastResult("بروز خطای داخلی", false);
                        TaskManager.removeTask(this);
                    }
                }
            } else if (intent.getAction().equals("ftpResponse")) {
                // Only paths listed by the inquiry count, which filters out FTP replies from other
                // tasks.
                if (uploadedMediaMap.containsKey(requestId)) {
                    if (areAllFileUploaded(requestId, "true"))
                        registerForm();
                }
            } else if (intent.getAction().equals("ftpError")) {
                if (uploadedMediaMap.containsKey(requestId)) {
                    // A failed upload ends the task like the other failures, so the form's
                    // waiting dialog closes.
                    if (uploadedMediaMap.get(requestId).equals("")) {
                        // Only the first error for a pending path acts. Marking it "false" also
                        // keeps it out of the uploaded count.
                        uploadedMediaMap.put(requestId, "false");
                        sendBroadcastResult("بروز خطا", false);
                        TaskManager.removeTask(this);
                    }
                }
            } else if (intent.getAction().equals("restWebserviceError")) {
                // A suffix match covers both the inquiry and registration ids of this serial, e.g.
                // "inquiryFilesS1" and "registerFormS1".
                if (requestId.endsWith(getSerialNo())) {
                    sendBroadcastResult("بروز خطای داخلی", false);
                    TaskManager.removeTask(this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendBroadcastResult("بروز خطا", false);
        }
    }

    /**
     * Failures also write their message into the notification. Every call shows a toast and
     * broadcasts "uploadTaskResponse" with the caller's id and the success flag.
     */
    private void sendBroadcastResult(String message, Boolean success) {
        if (!success) {
            refreshProgressNotification(-1, message);
        }
        CustomToast.makeText(message, Toast.LENGTH_SHORT, success ? CustomToast.AlertType.INFO : CustomToast.AlertType.WARNING).show();
        Intent intent = new Intent("uploadTaskResponse");
        intent.putExtra("RequestId", requestId);
        intent.putExtra("Data", success);
        LocalBroadcastManager.getInstance(G.gContext).sendBroadcast(intent);
    }

    @Override
    protected void start() {
        uploadMedia();
    }

    /**
     * Clearing both maps lets a retry through TaskManager start over from a fresh inquiry.
     */
    private void uploadMedia() {
        uploadedMediaMap.clear();
        mediaMD5Map.clear();
        DataCenter.inquiryFiles(form, "inquiryFiles" + getSerialNo());
    }

    private void registerForm() {
        DataCenter.registerForm(form, "registerForm" + getSerialNo());
    }

    /**
     * Marks the path as uploaded and counts the entries that are neither pending nor failed. With
     * fileCounts 3, the second success gives 2 of 3 and returns false. The third success gives 3,
     * which shows completion and returns true.
     */
    private synchronized boolean areAllFileUploaded(String requestId, String status) {
        uploadedMediaMap.put(requestId, "true");
        int count = 0;
        for (String filePath : ((AbstractMap<String, String>) uploadedMediaMap).keySet()) {
            if (!uploadedMediaMap.get(filePath).equals("") && !uploadedMediaMap.get(filePath).equals("false")) {
                count++;
            }
        }
        refreshProgressNotification(count, null);
        return fileCounts.compareTo(count) == 0;
    }

    /**
     * True only when the digest FileUtils computes for the file using Constants.FILE_PASS equals
     * the MD5 the server listed.
     */
    private static boolean validateFileMD5(String filePath, String MD5) {
        Boolean res = FileUtils.getMd5OfFile(filePath, Constants.FILE_PASS).equals(MD5);
        return res != null ? res : false;
    }

    /**
     * count equal to fileCounts shows the given text, or "upload done", as big text with no bar.
     * -1 shows a failure message. Any other count updates the bar to count of fileCounts.
     */
    private void refreshProgressNotification(int count, String text) {
        if (fileCounts.compareTo(count) == 0) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text != null ? text : "بارگذاری انجام شد"))
                    .setContentText(text == null ? "بارگذاری انجام شد" : text).setProgress(0, 0, false);
        } else {
            if (count == -1) {
                builder.setContentText(text).setProgress(0, 0, false);
            } else {
                builder.setProgress(fileCounts, count, false);
            }
        }
        // Reusing one id keeps a single notification for the task that updates in place.
        notificationManager.notify(notificationId, builder.build());
    }
}
