/*
 * Builds a styled Toast but doesn't show it. The toast layout is inflated with G.gContext, its
 * background is chosen by AlertType, and the message goes into its text view. The Toast is then
 * placed near the bottom of the screen. Callers must call show() on the returned Toast.
 */
package leo.utils.toast;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syvelio.mobileapp.R;

import leo.utils.G;

public class CustomToast {

  public static Toast makeText(final String message,
                               final int duration,
                               final AlertType type) {

    return makeText(null, message, duration, type);
  }

  public static Toast makeText(final Activity activity,
                               final String message,
                               final int duration,
                               final AlertType type) {

    final LayoutInflater inflater = (LayoutInflater)
      G.gContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Call toast.xml file for toast layout
    final View toastRoot = inflater.inflate(R.layout.toast, null);

    // When toastRoot holds a view with id toast_layout_root, inflate attaches the new copy to it
    // and returns that view group.
    final View layout = inflater.inflate(R.layout.toast,
      (ViewGroup) toastRoot.findViewById(R.id.toast_layout_root));

    // A null type throws here. The two branches differ only in the drawable: setBackground exists
    // from API 16 (JELLY_BEAN), so older devices use setBackgroundDrawable.
    if (type.equals(AlertType.INFO)) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        layout.setBackground(ContextCompat.getDrawable(G.gContext, R.drawable.toast_i));
      else
        layout.setBackgroundDrawable(ContextCompat.getDrawable(G.gContext, R.drawable.toast_i));

    } else if (type.equals(AlertType.WARNING)) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        layout.setBackground(ContextCompat.getDrawable(G.gContext, R.drawable.toast_w));
      else
        layout.setBackgroundDrawable(ContextCompat.getDrawable(G.gContext, R.drawable.toast_w));

    }

    final TextView text = layout.findViewById(R.id.text);
    text.setText(message);

    final Toast toast = new Toast(G.gContext);
    // The offset is 20% of the screen height from the bottom, for example 384 px on a display 1920
    // px tall. The cast drops any fraction.
    toast.setGravity(Gravity.BOTTOM, 0,
      (int) (G.gContext.getResources().getDisplayMetrics().heightPixels * 0.2));
    // duration goes straight to Toast, so it should be Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
    toast.setDuration(duration);
    toast.setView(layout);
    return toast;

  }

  public static enum AlertType {
    INFO,
    WARNING
  }
}
