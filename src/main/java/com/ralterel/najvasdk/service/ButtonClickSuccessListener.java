/*
 * Success callback for button-click log requests; the server's reply is received and no action is
 * taken on it.
 */
package com.ralterel.najvasdk.service;

import com.android.volley.Response;

class ButtonClickSuccessListener implements Response.Listener<String> {

    final RalterelIntentService service;

    ButtonClickSuccessListener(RalterelIntentService service) {
        this.service = service;
    }

    @Override
    public void onResponse(String response) {

    }
}
