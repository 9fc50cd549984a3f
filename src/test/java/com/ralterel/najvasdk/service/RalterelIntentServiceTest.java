/*
 * Drives the push service directly. Each test starts the app, builds the service, then passes it
 * intents made by tap through onHandleIntent. It checks the activity the service starts, the
 * requests the server records and the files written under ralterelFileDir. Sending to the server
 * happens off the test thread, so server checks go through waitFor, while the offline test reads
 * the log files right after the calls.
 */
package com.ralterel.najvasdk.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.syvelio.mobileapp.AppTestBase;
import com.syvelio.mobileapp.LoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tap on a pushed notification, or on one of its buttons, starts the service with the
 * notification's intent.
 */
public class RalterelIntentServiceTest extends AppTestBase {

    private RalterelIntentService service;

    @Before
    public void startApp() {
        // The app's start initializes the push SDK.
        start(LoginActivity.class, new Intent());
        service = Robolectric.buildIntentService(RalterelIntentService.class).create().get();
    }

    /**
     * buttonId is put only when it is positive, so plain clicks pass -1 and carry no button_id.
     * message_id and notification_id are the same in every tap, and the button test relies on this
     * to find its notification.
     */
    private Intent tap(String action, String address, String clickType, int buttonId) {
        Intent intent = new Intent(service, RalterelIntentService.class);
        intent.putExtra("onclick_action", action);
        intent.putExtra("final_address", address);
        intent.putExtra("click_type", clickType);
        if (buttonId > 0)
            intent.putExtra("button_id", buttonId);
        intent.putExtra("message_id", "msg-501");
        intent.putExtra("notification_id", 501);
        intent.putStringArrayListExtra("website_info", new ArrayList<>(Arrays.asList("0", "YOUR_RALTEREL_API_KEY")));
        intent.putExtra("notification_content", "تخفیف ویژه تمدید بیمه نامه");
        return intent;
    }

    private File sdkFile(String name) {
        return new File(service.getFilesDir(), "ralterelFileDir/" + name);
    }

    @Test
    public void linkTapOpensTheLinkAndLogsTheClick() throws Exception {
        // The address arrives URL-encoded, and the service opens it decoded with ACTION_VIEW.
        service.onHandleIntent(tap("open-link", "https%3A%2F%2Fshop.example%2Foffer%3Fid%3D7", "original_click", -1));
        Intent opened = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://shop.example/offer?id=7", opened.getDataString());
        waitFor(() -> server.last("click-log") != null);
        assertEquals("501", server.last("click-log").param("notification_id"));
        assertEquals("YOUR_RALTEREL_API_KEY", server.last("click-log").param("api_key"));

        // The service's cookie gives the next click the device's token.
        waitFor(() -> sdkFile("ralterel_cookie").length() > 0);
        service.onHandleIntent(tap("open-link", "https%3A%2F%2Fshop.example%2F", "original_click", -1));
        // Two records in pushClicks mean both clicks were stored; the second one carries the token
        // taken from the cookie.
        waitFor(() -> server.table("pushClicks").length() == 2);
        assertEquals("device-1", server.last("click-log").param("ralterel_token"));
        assertEquals("device-1", server.table("pushClicks").getJSONObject(1).getString("token"));
    }

    @Test
    public void buttonTapCancelsTheNotificationAndLogsTheButton() throws Exception {
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted under tag msg-501 and id 0, where the tag is tap's message_id, so the service can
        // cancel it.
        notifications.notify("msg-501", 0, new Notification.Builder(service).setContentTitle("تخفیف ویژه").build());
        assertEquals(1, shadowOf(notifications).size());
        // open-app with an empty address opens the app's LoginActivity.
        service.onHandleIntent(tap("open-app", "", "button_click", 2));
        assertEquals(LoginActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(notifications).getNotification("msg-501", 0));
        waitFor(() -> server.table("pushClicks").length() == 1);
        assertEquals("2", server.last("button-click-log").param("button_id"));
        JSONObject click = server.table("pushClicks").getJSONObject(0);
        assertEquals(501, click.getInt("notificationId"));
        assertEquals("2", click.getString("buttonId"));
    }

    @Test
    public void offlineTapsAreWrittenToTheClickLogFiles() throws Exception {
        // With no active network the device is offline, so each tap is appended to a file instead
        // of being sent.
        shadowOf((ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        service.onHandleIntent(tap("open-call", "02188776655", "original_click", -1));
        // open-call turns the address into a tel: URI.
        assertEquals("tel:02188776655", shadowOf(service).getNextStartedActivity().getDataString());
        service.onHandleIntent(tap("open-sms", "3000111", "button_click", 1));
        // A second click of each kind is a record of its own.
        service.onHandleIntent(tap("open-call", "02188776655", "original_click", -1));
        service.onHandleIntent(tap("open-sms", "3000111", "button_click", 2));
        // Plain clicks go to click_logs and button clicks to button_click_logs, one line per click
        // ending in a newline. Each line holds the API key, the first website_info entry and
        // notification id 501, and button lines add the button id.
        assertEquals("YOUR_RALTEREL_API_KEY:0:501\nYOUR_RALTEREL_API_KEY:0:501\n", new String(Files.readAllBytes(sdkFile("click_logs").toPath()), "UTF-8"));
        assertEquals("YOUR_RALTEREL_API_KEY:0:501:1\nYOUR_RALTEREL_API_KEY:0:501:2\n", new String(Files.readAllBytes(sdkFile("button_click_logs").toPath()), "UTF-8"));
        // Neither log request reached the server while the device was offline.
        assertNull(server.last("click-log"));
        assertNull(server.last("button-click-log"));
    }
}
