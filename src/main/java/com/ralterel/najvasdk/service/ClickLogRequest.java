/*
 * A CookieStringRequest whose form fields are produced at send time by the owning
 * RalterelIntentService, from two entries of websiteInfo and the notification id fixed in the
 * constructor.
 */
package com.ralterel.najvasdk.service;

import com.android.volley.Response;
import com.ralterel.najvasdk.b.CookieStringRequest;

import java.util.ArrayList;
import java.util.Map;

/**
 * POST for a plain notification tap. Volley sends getParams as the form body.
 */
class ClickLogRequest extends CookieStringRequest {
    final RalterelIntentService service;
    final ArrayList websiteInfo;
    final int notificationId;

    ClickLogRequest(RalterelIntentService service, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, ArrayList websiteInfo, int notificationId) {
        super(method, url, listener, errorListener);
        this.service = service;
        this.websiteInfo = websiteInfo;
        this.notificationId = notificationId;
    }

    @Override
    protected Map<String, String> getParams() {
        // websiteInfo must hold at least two String entries: element 1 is passed first and element
        // 0 second. A shorter list throws IndexOutOfBoundsException, and a non-String entry throws
        // ClassCastException, only when Volley asks for the body.
        return service.buildClickParams((String) websiteInfo.get(1), (String) websiteInfo.get(0), notificationId);
    }
}
