// Stand-in for the push SDK's class CookieStringRequest: a Volley StringRequest that sends the
// saved push cookie and saves the one the server sets, in the file RalterelIntentService reads.
package com.ralterel.najvasdk.b;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.ralterel.najvasdk.Class.Ralterel;
import com.ralterel.najvasdk.a.SdkConstant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CookieStringRequest extends StringRequest {

    public CookieStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        String cookie = readCookie();
        if (cookie == null)
            return super.getHeaders();
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", cookie);
        return headers;
    }

    /**
     * Keeps the first "name=value;" of Set-Cookie as the single line of the cookie file, the form
     * RalterelIntentService cuts its token from.
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String setCookie = response.headers != null ? response.headers.get("Set-Cookie") : null;
        File file = cookieFile();
        if (setCookie != null && file != null) {
            int end = setCookie.indexOf(';');
            String line = end >= 0 ? setCookie.substring(0, end + 1) : setCookie + ";";
            try {
                FileWriter writer = new FileWriter(file, false);
                writer.write(line.trim() + "\n");
                writer.close();
            } catch (IOException e) {
                SdkLogger.logError("Cannot save cookie, " + e.getMessage());
            }
        }
        return super.parseNetworkResponse(response);
    }

    private static String readCookie() {
        File file = cookieFile();
        if (file == null || !file.exists())
            return null;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            reader.close();
            return (line == null || line.isEmpty()) ? null : line;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * filesDir/ralterelFileDir/&lt;cookie file&gt;, or null before Ralterel.initialize.
     */
    private static File cookieFile() {
        Context context = Ralterel.getContext();
        if (context == null)
            return null;
        File dir = new File(context.getFilesDir(), "ralterelFileDir");
        if (!dir.exists())
            dir.mkdir();
        return new File(dir, SdkConstant.RALTEREL_COOKIE_FILE_NAME.getValue());
    }
}
