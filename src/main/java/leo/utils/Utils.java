/*
 * Assorted static helpers: a counter for notification ids, unwrapping a Context to its Activity,
 * checking files against expected MD5 strings, and converting bitmaps to and from Base64 text.
 */
package leo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.syvelio.mobileapp.constants.Constants;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class Utils {
    private static final String rootPath = "mellat.insurance";
    private static Integer NOTIFICATION_COUNTER = 0;

    /**
     * Synchronized so concurrent callers get distinct values; the first call returns 1, the next
     * 2, and so on.
     */
    synchronized public static Integer getNotificationId() {
        return NOTIFICATION_COUNTER += 1;
    }

    public static Activity getActivity(Context context) {

        // Peels ContextWrapper layers until an Activity appears; returns null when the chain ends
        // at a context that is neither.
        while (!(context instanceof Activity) && context instanceof ContextWrapper)
            context = ((ContextWrapper) context).getBaseContext();

        if (context instanceof Activity)
            return (Activity) context;

        return null;
    }

    public static boolean validateFileMD5(String url, String MD5) {

        Boolean res = FileUtils.getMd5OfFile(url, Constants.FILE_PASS).equals(MD5);

        return res != null ? res : false;
    }

    /**
     * Returns false at the first url whose digest does not match; an empty map returns true.
     */
    public static boolean areAllFileExist(HashMap<String, String> linkMd5) {
        for (String url : linkMd5.keySet())
            if (!validateFileMD5(url, linkMd5.get(url)))
                return false;

        return true;
    }

    public static String BitmapToString(Bitmap bitmap){
        ByteArrayOutputStream baos=new  ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect; DEFAULT Base64 flags insert line
        // breaks, and StringToBitmap decodes with the same flags.
        bitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
        byte [] b=baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    public static Bitmap StringToBitmap(String encodedString){
        try {
            byte [] encodeByte= Base64.decode(encodedString,Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch(Exception e) {
            e.getMessage();
            return null;
        }
    }
}
