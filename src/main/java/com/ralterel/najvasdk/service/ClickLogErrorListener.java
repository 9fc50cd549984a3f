/*
 * Error callback for plain click log requests: writes the Volley error's message to SdkLogger as
 * an error, or an empty message when the error is null.
 */
package com.ralterel.najvasdk.service;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralterel.najvasdk.b.SdkLogger;

class ClickLogErrorListener implements Response.ErrorListener {

    final RalterelIntentService service;

    ClickLogErrorListener(RalterelIntentService service) {
        this.service = service;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        SdkLogger.logError("Error response, " + (error != null ? error.getMessage():""));
    }
}
