/*
 * Two-button question dialog with a title; each button runs its own optional Task and then
 * dismisses. Unlike SimpleInfoDialog it does not call setCancelable(false), so the back key can
 * close it without running either task.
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

public class SimpleQuestionDialog extends Dialog {
    public SimpleQuestionDialog(Context context, String title, String firstAnswer, String secondAnswer,
                                final Task first, final Task second) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.simple_question_dialog);
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(title);
        Button btnFirst = findViewById(R.id.btnFirst);
        btnFirst.setText(firstAnswer);
        btnFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either task may be null; that button then only closes the dialog.
                if (first != null)
                    first.runTask();
                dismiss();
            }
        });
        Button btnSecond = findViewById(R.id.btnSecond);
        btnSecond.setText(secondAnswer);
        btnSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same rules hold for the second button: a null task only closes, and a task
                // runs before the dialog is dismissed.
                if (second != null)
                    second.runTask();
                dismiss();
            }
        });
    }
}
