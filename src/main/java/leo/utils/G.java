/*
 * Holds process-wide references to the application context, the layout inflater and the
 * notification manager, filled once when the Application starts so other code can reach them
 * statically.
 */
package leo.utils;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.view.LayoutInflater;

public class G extends Application {

    /**
     * Null until onCreate has run.
     */
    public static Context gContext;
    public static LayoutInflater gInflater;
    public static NotificationManager gNotificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        gContext = getApplicationContext();
        gInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }
}
