/*
 * A non-cancelable one-button dialog with a title; pressing the button runs an optional Task and
 * then closes the dialog.
 */
package leo.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syvelio.mobileapp.R;

import leo.utils.task.Task;

public class SimpleInfoDialog extends Dialog {
    public SimpleInfoDialog(Context context, String title, String buttonTitle, final Task task) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.simple_info_dialog);
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(title);
        // The back key cannot dismiss it, so the button is the only way out.
        setCancelable(false);
        Button btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setText(buttonTitle);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null task just closes the dialog; otherwise the task runs on the UI thread
                // before dismiss, so a slow task delays closing.
                if (task != null)
                    task.runTask();
                dismiss();
            }
        });
    }
}
