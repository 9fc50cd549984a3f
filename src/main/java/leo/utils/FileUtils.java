package leo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.HashMap;

public class FileUtils {

    private static final int MAX_PHOTO_SIZE = 1280;

    /**
     * Lower-case hex MD5 of the file's bytes followed by the bytes of pass. Returns "" for a null
     * path or a file that is missing or cannot be read.
     */
    public static String getMd5OfFile(String path, String pass) {
        if (path == null)
            return "";
        File file = new File(path);
        if (!file.isFile())
            return "";
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                md.update(buffer, 0, read);
            if (pass != null)
                md.update(pass.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest())
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shrinks the photo in place so its longer side is at most 1280 px, saved as JPEG quality 80.
     * A null path, a missing file, a file that is no image, or a photo already small enough is
     * left as it is.
     */
    public static void resizePhoto(String path) {
        if (path == null || !new File(path).isFile())
            return;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        if (longer <= MAX_PHOTO_SIZE)
            return;
        int sampleSize = 1;
        while (longer / sampleSize > MAX_PHOTO_SIZE)
            sampleSize *= 2;
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
            return;
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            bitmap.recycle();
        }
    }

    /**
     * True only if every file matches its MD5; an empty map gives true.
     */
    public static boolean areAllFileExist(HashMap<String, String> pathToMd5) {
        return Utils.areAllFileExist(pathToMd5);
    }
}
