/*
 * Shows a modal waiting dialog with no window title and a transparent window. Its optional text
 * sits in the layout's own txtTitle view, which is hidden whenever the text is null or blank.
 */
package leo.utils.waiting;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syvelio.mobileapp.R;

public class WaitingDialog extends Dialog {

  TextView txtTitle;

  public WaitingDialog(final Context context, final String title) {
    super(context);
    // This must come before setContentView, because Android rejects window features requested
    // after content is set.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    final ColorDrawable backgroundDrawable = new ColorDrawable(Color.TRANSPARENT);
    this.getWindow().setBackgroundDrawable(backgroundDrawable);
    this.setContentView(R.layout.dialog_waiting);

    txtTitle = this.findViewById(R.id.txtTitle);

    if(title != null && !title.trim().equals(""))
      txtTitle.setText(title);
    else
      txtTitle.setVisibility(View.GONE);

    // Back presses and outside touches don't close the dialog; the caller must dismiss it.
    setCancelable(false);
  }

  /**
   * A String argument selects this overload over Dialog.setTitle(CharSequence), so it updates
   * txtTitle, not the window title.
   */
  public void setTitle(String title) {
    if(title != null && !title.trim().equals("")) {
      txtTitle.setVisibility(View.VISIBLE);
      txtTitle.setText(title);
    }
    else
      txtTitle.setVisibility(View.GONE);
  }

  public void show(String title) {
    setTitle(title);
    super.show();
  }

  @Override
  public void show() {
    // A plain show() hides the text, including a title given to the constructor; show(title) keeps
    // one.
    setTitle(null);
    super.show();
  }
}
