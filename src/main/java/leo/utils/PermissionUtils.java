/*
 * Static helpers that ask the user for runtime permissions through an Activity and test whether
 * every listed permission is already granted.
 */
package leo.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    public static void requestPermission(Activity activity, String... permissions) {
        try {
            // The request code is always 1, so results arrive in onRequestPermissionsResult under
            // that code.
            ActivityCompat.requestPermissions(activity, permissions, 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false at the first denied permission; with no permissions passed the loop never runs
     * and the result stays true.
     */
    public static boolean checkPermission(Activity activity, String... permissions) {
        boolean isOK = true;
        for (String permission : permissions) {
            isOK = ContextCompat.checkSelfPermission(activity, permission)
                    == PackageManager.PERMISSION_GRANTED;
            if (!isOK) {
                break;
            }
        }
        return isOK;
    }
}
