// Stand-in for the push SDK's entry class Ralterel: initialize only remembers the API key and the
// application context (for the cookie file); no push service is registered.
package com.ralterel.najvasdk.Class;

import android.content.Context;

public class Ralterel {
    private static Context context;
    private static String apiKey;

    public static void initialize(Context context, int i, int j, String apiKey) {
        Ralterel.context = context.getApplicationContext();
        Ralterel.apiKey = apiKey;
    }

    /**
     * The application context given to initialize, or null before it.
     */
    public static Context getContext() {
        return context;
    }
}
