/*
 * Volley POST for a notification button click. getParams turns the stored websiteInfo,
 * notification id and button id into form fields through the service's buildButtonClickParams, and
 * getHeaders adds the service's cookie file line as a Cookie header.
 */
package com.ralterel.najvasdk.service;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.ralterel.najvasdk.b.CookieStringRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class ButtonClickRequest extends CookieStringRequest {
    final RalterelIntentService service;
    final ArrayList websiteInfo;
    final int notificationId;
    final int buttonId;

    ButtonClickRequest(RalterelIntentService service, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, ArrayList websiteInfo, int notificationId, int buttonId) {
        super(method, url, listener, errorListener);
        this.service = service;
        this.websiteInfo = websiteInfo;
        this.notificationId = notificationId;
        this.buttonId = buttonId;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The inherited headers may be null or the immutable empty map that Volley's Request
        // returns by default, so either is swapped for a HashMap before the Cookie entry is put.
        Map<String, String> headers = super.getHeaders();
        if (headers == null
                || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }

        headers.put("Cookie", service.readCookie());
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        // Index 1 of websiteInfo goes in as the API key and index 0 as the website id.
        return service.buildButtonClickParams((String) websiteInfo.get(1), (String) websiteInfo.get(0), notificationId, buttonId);
    }
}
