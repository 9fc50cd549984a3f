// Stand-in for the push SDK's class SdkLogger: writes errors to the Android log.
package com.ralterel.najvasdk.b;

import android.util.Log;

public class SdkLogger {
    private static final String TAG = "Ralterel";

    public static void logError(String message) {
        Log.e(TAG, message);
    }
}
