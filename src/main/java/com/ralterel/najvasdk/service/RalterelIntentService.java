/*
 * Handles a tap on an SDK notification or one of its buttons. onHandleIntent reads the tap's
 * details from the intent extras, builds an intent for the action named in onclick_action and
 * starts it, then records the click. When the network is up, the click is posted through the
 * shared Volley queue with ClickLogRequest or ButtonClickRequest. When the network is down, it is
 * appended to a local log file instead. readCookie supplies the token that buildClickParams adds
 * and the Cookie header that ButtonClickRequest sends, and both files live in the folder from
 * getStorageDir.
 */
package com.ralterel.najvasdk.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ralterel.najvasdk.a.ApiEndpoint;
import com.ralterel.najvasdk.a.SdkConstant;
import com.ralterel.najvasdk.b.ConnectivityChecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * IntentService runs onHandleIntent on one worker thread, one intent at a time, so the blocking
 * file reads and writes here stay off the main thread.
 */
public class RalterelIntentService extends IntentService {

    // One queue for every click, so each click does not start dispatcher threads of its own.
    private static RequestQueue requestQueue;

    public RalterelIntentService() {
        super("Ralterel IntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Stays null when onclick_action matches no case or an open-activity class is not found;
        // null skips both the notification cancel and the activity start.
        Intent openIntent = null;

        if (intent != null) {
            // Get notification details
            int buttonId;
            // Each extra is read in its own try, so a missing extras bundle only sets that field's
            // default. Bundle.getInt returns 0 for an absent key, so -1 appears only when
            // getExtras() is null.
            try{
                buttonId = intent.getExtras().getInt("button_id");
            }catch (NullPointerException ignore){
                buttonId = -1;
            }
            String clickType;
            try {
                clickType = intent.getExtras().getString("click_type");
            } catch (NullPointerException ignore) {
                clickType = null;
            }
            String messageId = "";
            try {
                messageId = intent.getExtras().getString("message_id");
            } catch (NullPointerException ignore) {
            }
            String onClickAction = null;
            try {
                onClickAction = intent.getStringExtra("onclick_action");
            } catch (NullPointerException ignore) {
            }
            String finalAddress = "";
            try {
                finalAddress = intent.getExtras().getString("final_address");
            } catch (NullPointerException ignore) {
            }
            int notificationId = 0;
            try {
                notificationId = intent.getExtras().getInt("notification_id");
            } catch (NullPointerException ignore) {
            }

            // Index 1 is passed on as the API key and index 0 as the website id, both in requests
            // and in the offline log lines.
            ArrayList websiteInfo = intent.getExtras().getStringArrayList("website_info");

            // Decide which intent should be open
            assert onClickAction != null;
            switch (onClickAction) {
                case "open-link":
                    // Create Intent
                    try {
                        // If decoding fails the raw address is kept, because the assignment never
                        // happens. Example: a%2Fb decodes to a/b.
                        finalAddress = URLDecoder.decode(finalAddress, "UTF-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalAddress));
                    break;
                case "open-app":
                    // Get start app activity
                    String packageName = getApplicationContext().getPackageName();
                    // Looks up this app's own launcher activity and loads its class by name, so
                    // open-app starts the app at its entry screen.
                    Intent launchIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName);
                    String activityName = launchIntent.getComponent().getClassName();
                    // Create Intent
                    Class launchActivity = null;
                    try {
                        launchActivity = Class.forName(activityName);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    openIntent = new Intent(getApplicationContext(), launchActivity);
                    break;
                case "open-activity":
                    // Convert String to Class
                    Class targetActivity = null;
                    try {
                        targetActivity = Class.forName(finalAddress);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Create Intent; an unknown class opens nothing, but the click is still logged.
                    if (targetActivity != null)
                        openIntent = new Intent(getApplicationContext(), targetActivity);
                    break;
                case "open-call":
                    // Create Intent
                    openIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + finalAddress));
                    break;
                case "open-sms":
                    // Create Intent
                    String message = "";
                    try {
                        message = intent.getExtras().getString("notification_content");
                    } catch (NullPointerException ignore) {
                    }
                    // The address becomes the sms: recipient, and sms_body carries the
                    // notification text to prefill.
                    openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + finalAddress));
                    openIntent.putExtra("sms_body", message);
                    break;
                case "open-telegram-channel":
                    // Lookup channel id from url
                    int index = finalAddress.lastIndexOf('/');
                    // Keeps the text after the last '/': a/b/news gives news. With no '/',
                    // lastIndexOf returns -1 and the whole address is used.
                    String channelId = finalAddress.substring(index + 1);
                    // Create Intent
                    openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=" + channelId));
                    break;
                case "join-telegram-channel":
                    try {
                        // As in open-link, the address is URL-decoded, or kept raw if decoding
                        // fails, then opened as given; being the last case it needs no break.
                        finalAddress = URLDecoder.decode(finalAddress, "UTF-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    }
                    Log.d("IntentService", finalAddress);
                    // Create Intent
                    openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalAddress));

            }

            // Cancel Notification
            if (openIntent != null) {
                if (clickType != null && clickType.equalsIgnoreCase(SdkConstant.BUTTON_CLICK_TYPE.getValue())) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    assert notificationManager != null;
                    // Cancels the notification posted under tag messageId with id 0; nothing is
                    // removed unless both match the values it was posted with.
                    notificationManager.cancel(messageId, 0);
                }
            }


            // open target; an action that matches no case opens nothing
            if (openIntent != null) {
                try {
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service.
                    // CLEAR_TOP with SINGLE_TOP reuses a running instance of the target and clears
                    // the activities above it.
                    openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(openIntent);
                } catch (ActivityNotFoundException ignore) {
                }
            }


            // Send Click
            if (ConnectivityChecker.isNetworkConnected(RalterelIntentService.this)) {
                // A plain click needs only the matching click_type. A button click also needs
                // buttonId above 0, so a missing button_id (read as 0 or -1) is neither sent nor
                // logged offline.
                if (clickType != null && clickType.equalsIgnoreCase(SdkConstant.ORIGINAL_CLICK_TYPE.getValue())){
                    if (requestQueue == null)
                        requestQueue = Volley.newRequestQueue(getApplicationContext());
                    StringRequest clickRequest = new ClickLogRequest(RalterelIntentService.this, Request.Method.POST, ApiEndpoint.CLICK_LOG.getUrl(),
                            new ClickLogSuccessListener(RalterelIntentService.this), new ClickLogErrorListener(RalterelIntentService.this), websiteInfo, notificationId);
                    // Each attempt waits 60000 ms, Volley retries up to 3 times, and the backoff
                    // multiplier is 1.0.
                    clickRequest.setRetryPolicy(new DefaultRetryPolicy(
                            60000,
                            3,
                            1.0F
                    ));
                    requestQueue.add(clickRequest);
                }else if (clickType != null && buttonId>0 && clickType.equalsIgnoreCase(SdkConstant.BUTTON_CLICK_TYPE.getValue())){
                    if (requestQueue == null)
                        requestQueue = Volley.newRequestQueue(getApplicationContext());
                    StringRequest clickRequest = new ButtonClickRequest(RalterelIntentService.this, Request.Method.POST, ApiEndpoint.BUTTON_CLICK_LOG.getUrl(),
                            new ButtonClickSuccessListener(RalterelIntentService.this), new ButtonClickErrorListener(RalterelIntentService.this), websiteInfo, notificationId, buttonId);
                    clickRequest.setRetryPolicy(new DefaultRetryPolicy(
                            60000,
                            3,
                            1.0F
                    ));
                    requestQueue.add(clickRequest);
                }

            } else {
                // Offline, the same fields the request would carry go into a file line: API key,
                // website id, notification id and, for buttons, the button id.
                if (clickType != null && clickType.equalsIgnoreCase(SdkConstant.ORIGINAL_CLICK_TYPE.getValue())) {
                    writeClickLog((String) websiteInfo.get(1), (String) websiteInfo.get(0), notificationId);
                }else if (clickType != null && clickType.equalsIgnoreCase(SdkConstant.BUTTON_CLICK_TYPE.getValue()) && buttonId>0) {
                    writeButtonClickLog((String) websiteInfo.get(1), (String) websiteInfo.get(0), notificationId, buttonId);
                }
            }
        }
    }

    /**
     * Builds the form fields for a plain click log. The token is the first cookie line with its
     * first 12 characters and last character cut off: a 20-character line yields characters 12 to
     * 18, 7 in all. A line of fewer than 13 characters makes substring throw, and a null line is
     * skipped; either way the token field is omitted.
     */
    final HashMap<String, String> buildClickParams(String apiKey, String websiteId, int notificationId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("website_id", websiteId);
        params.put("api_key", apiKey);
        params.put("notification_id", String.valueOf(notificationId));
        String tokenString = readCookie();
        if (tokenString != null) {
            try {
                params.put("ralterel_token", tokenString.substring(12, tokenString.length() - 1));
            } catch (Exception e) {
            }

        }

        return params;
    }

    /**
     * Same fields as a plain click plus button_id. No ralterel_token is added; ButtonClickRequest
     * sends the cookie line in a header.
     */
    final HashMap<String, String> buildButtonClickParams(String apiKey, String websiteId, int notificationId, int buttonId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("website_id", websiteId);
        params.put("api_key", apiKey);
        params.put("notification_id", String.valueOf(notificationId));
        params.put("button_id", String.valueOf(buttonId));

        return params;
    }

    /**
     * Returns the first line of the cookie file, or null when the file is empty or an IOException
     * occurs. A missing file is created empty first, so a fresh install returns null.
     * ButtonClickRequest also calls it from getHeaders.
     */
    final String readCookie() {
        ArrayList<String> cookie = new ArrayList<>();
        String cookieLine = null;
        File dir = getStorageDir(getApplicationContext());
        try {
            File cookieFile = new File(dir, SdkConstant.RALTEREL_COOKIE_FILE_NAME.getValue());
            if (!cookieFile.exists()) {
                cookieFile.createNewFile();
            }
            BufferedReader br = new BufferedReader(new FileReader(cookieFile));
            while ((cookieLine = br.readLine()) != null) {
                cookie.add(cookieLine);
            }
            br.close();
            if (cookie.size() > 0) {
                return cookie.get(0);
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the ralterelFileDir folder under the app's files directory, creating it when
     * missing; mkdir makes only that one level.
     */
    private File getStorageDir(Context c) {
        File directory = new File(getApplicationContext().getFilesDir(), "ralterelFileDir");
        if (!directory.exists()) {
            directory.mkdir();
        }
        return directory;
    }

    private void writeClickLog(String apiKey, String websiteId, int notificationId) {
        File dir = getStorageDir(getApplicationContext());
        try {
            File clickLogFile = new File(dir, SdkConstant.CLICK_LOGS_FILE_NAME.getValue());
            // true opens the file in append mode, so each offline click adds to the earlier ones
            // as one line apiKey:websiteId:notificationId.
            FileWriter stream = new FileWriter(clickLogFile, true);
            stream.write(apiKey+":"+websiteId+":"+String.valueOf(notificationId)+"\n");
            stream.flush();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Button-click counterpart of writeClickLog with its own file and a fourth field:
     * apiKey:websiteId:notificationId:buttonId, e.g. k:7:3:2 for button 2 of notification 3.
     */
    private void writeButtonClickLog(String apiKey, String websiteId, int notificationId, int buttonId) {
        File dir = getStorageDir(getApplicationContext());
        try {
            File clickLogFile = new File(dir, SdkConstant.BUTTON_CLICK_LOGS_FILE_NAME.getValue());
            FileWriter stream = new FileWriter(clickLogFile, true);
            stream.write(apiKey+":"+websiteId+":"+String.valueOf(notificationId)+":"+String.valueOf(buttonId)+"\n");
            stream.flush();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
