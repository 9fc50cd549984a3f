/*
 * Downloads a form's files that are missing locally or fail their MD5 check, and shows progress in
 * one notification. start queues a download for each such file. The receiver registered in the
 * constructor passes every matching FTP reply to trigger, which verifies the file and drops it
 * from the pending map. When that map empties, or on a failure, a result is broadcast and the task
 * removes itself through TaskManager, whose stop call unregisters the receiver.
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
import com.syvelio.mobileapp.data.DataCenter;
import com.syvelio.mobileapp.form.Form;
import com.syvelio.mobileapp.taskmanager.Task;
import com.syvelio.mobileapp.taskmanager.TaskManager;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import leo.utils.G;
import leo.utils.Utils;
import leo.utils.toast.CustomToast;

public class CureDocumentDownloadTask extends Task {

    Form form;
    String requestId;
    BroadcastReceiver broadcastReceiver;
    /**
     * The same channel id string is used by the upload task, so both post to one channel.
     */
    private static String CHANNEL_ID = "mellatInsuranceChannelId";
    NotificationCompat.Builder builder;
    NotificationManagerCompat notificationManager;
    /**
     * Every notify call uses this id, so each progress update replaces this task's single
     * notification.
     */
    Integer notificationId = Utils.getNotificationId();
    /**
     * Downloads still awaited, keyed by local path with the expected MD5 as value. Entries are
     * removed as FTP replies arrive.
     */
    ConcurrentHashMap<String, String> downloadMediaMap = new ConcurrentHashMap<>();
    /**
     * Every file of the form, from local path to expected MD5. It is refilled in downloadMedia,
     * and its size is the progress total.
     */
    HashMap<String, String> allFiles = new HashMap<>();

    public CureDocumentDownloadTask(String owner, Form form, String requestId) {
        super(owner);
        notificationManager = NotificationManagerCompat.from(G.gContext);
        builder = new NotificationCompat.Builder(G.gContext, CHANNEL_ID);

        this.requestId = requestId;
        this.form = form;
        // Notification channels exist only from API 26, and a builder tied to CHANNEL_ID needs the
        // channel created there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "Example Mobile";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel(
                    CHANNEL_ID, name, importance);

            NotificationManager mNotificationManager =
                    (NotificationManager) G.gContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        builder.setContentTitle(form.getTitle())
                .setContentText("در حال دریافت")
                .setSmallIcon(R.drawable.mi_logo_notification)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setPriority(NotificationCompat.PRIORITY_LOW);

        // The receiver is registered as soon as the task is built, before start runs, and stays
        // registered until stop.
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
        // This local variable shadows the field. It holds the id of the incoming reply, while the
        // field is the caller's id echoed in result broadcasts.
        String requestId = intent.getStringExtra("requestId");
        try {
            if (intent.getAction().equals("ftpResponse")) {
                // The receiver sees every local broadcast of these actions. Only ids built in
                // downloadMedia for this serial belong to this task.
                if (requestId.startsWith("downloadFile" + getSerialNo())) {
                    // Stripping the prefix recovers the path, e.g. serial S1 and id
                    // "downloadFileS1/sdcard/a.jpg" give "/sdcard/a.jpg".
                    String filePath = requestId.replace("downloadFile" + getSerialNo(), "");
                    // The downloaded file is checked again against its expected MD5. A mismatch
                    // ends the whole task as a failure.
                    if (!Utils.validateFileMD5(filePath, allFiles.get(filePath))) {
                        sendBroadcastResult("فایل بر روی سرور موجود نیست", false);
                        TaskManager.removeTask(this);
                    } else if (areAllFileDownloaded(requestId)) {
                        sendBroadcastResult("تصاویر مربوط دریافت شد", true);
                        TaskManager.removeTask(this);
                    }
                }
            } else if (intent.getAction().equals("ftpError")) {
                // Only this task's downloads count. Relays the error text from the response when
                // one is present; otherwise a generic message is shown.
                if (requestId.startsWith("downloadFile" + getSerialNo())) {
                    if (intent.getExtras().getString("result") != null)
                        sendBroadcastResult(intent.getExtras().getString("result"), false);
                    else
                        sendBroadcastResult("بروز خطا", false);
                    TaskManager.removeTask(this);
                }
            }
        } catch (Exception e) {
            // A null requestId or action lands here as a NullPointerException and is reported as a
            // generic failure.
            e.printStackTrace();
            sendBroadcastResult("بروز خطا", false);
        }
    }

    /**
     * Failures also write their message into the notification. Every call shows a toast and
     * broadcasts "downloadTaskResponse" carrying the caller's request id and the success flag.
     */
    private void sendBroadcastResult(String message, Boolean success) {
        if (!success) {
            refreshProgressNotification(-1, message);
        }
        CustomToast.makeText(message, Toast.LENGTH_SHORT, success ? CustomToast.AlertType.INFO : CustomToast.AlertType.WARNING).show();
        Intent intent = new Intent("downloadTaskResponse");
        intent.putExtra("RequestId", requestId);
        intent.putExtra("Data", success);
        LocalBroadcastManager.getInstance(G.gContext).sendBroadcast(intent);
    }

    @Override
    protected void start() {
        downloadMedia();
    }

    /**
     * Runs on start and on retry. It rebuilds the file list and queues only the files that are
     * absent or have the wrong MD5.
     */
    private void downloadMedia() {
        allFiles = form.getAllFilesName();
        for (String path : allFiles.keySet()) {
            if (!Utils.validateFileMD5(path, allFiles.get(path))) {
                downloadMediaMap.put(path, allFiles.get(path));
                // Each request id is "downloadFile" + serial + local path, which trigger splits
                // back into the path. The second argument is "Medical/" plus the text after the
                // last slash, e.g. "/x/y/a.jpg" gives "Medical/a.jpg".
                DataCenter.downloadFile(path, "Medical/" + path.substring(path.lastIndexOf("/") + 1), "downloadFile" + getSerialNo() + path);
            }
        }
        // Files already valid locally count as done. For example, 3 files with 1 valid and 2
        // queued show progress 1 of 3.
        refreshProgressNotification((allFiles.size() - downloadMediaMap.size()), null);
        // With nothing queued no response will arrive, so the task ends here.
        if (downloadMediaMap.size() == 0) {
            sendBroadcastResult("تصاویر مربوط دریافت شد", true);
            TaskManager.removeTask(this);
        }
    }

    /**
     * Synchronized on the task so the removal and the emptiness check form one step. The finally
     * block refreshes the notification after the result is computed, including on the last reply.
     */
    private synchronized boolean areAllFileDownloaded(String requestId) {
        try {
            downloadMediaMap.remove(requestId.replace("downloadFile" + getSerialNo(), ""));
            return downloadMediaMap.size() == 0;
        } finally {
            // On the last reply the count equals the total, which switches the notification to its
            // completion text.
            refreshProgressNotification((allFiles.size() - downloadMediaMap.size()), null);
        }
    }

    /**
     * count is the number of files done, or -1 for a failure message. When count equals the total,
     * for example 3 of 3 or 0 of 0 for an empty form, the bar is removed and either text or the
     * default completion text is shown.
     */
    private void refreshProgressNotification(int count, String text) {
        if (allFiles.size() == count) {
            builder.setContentText(text == null ? "تصاویر مربوط دریافت شد.\n" + "لطفا مجددا جهت ویرایش درخواست خود اقدام کنید." : text).setProgress(0, 0, false);

        } else {
            if (count == -1) {
                builder.setContentText(text).setProgress(0, 0, false);

            } else {
                // Partial progress only updates the bar and keeps the previous content text.
                builder.setProgress(allFiles.size(), count, false);

            }
        }
        // Posting under the same id replaces the earlier notification instead of adding a new one.
        notificationManager.notify(notificationId, builder.build());

    }
}
