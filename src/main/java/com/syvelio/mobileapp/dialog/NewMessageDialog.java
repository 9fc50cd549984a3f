/*
 * Shows a message with its counterpart, subject and body, and reports send or delete through the
 * CEO object with the reporterId before closing. Read-only mode swaps the editable body for a text
 * view instead of filtering input. Hidden buttons become invisible rather than gone, so they keep
 * their layout space. On construction the message is marked "SEEN" and saved through DataCenter,
 * unless reporterId is "NEW_MESSAGE_RECEIVED", which hides delete instead.
 */
package com.syvelio.mobileapp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syvelio.mobileapp.R;
import com.syvelio.mobileapp.bean.MessageModel;
import com.syvelio.mobileapp.constants.Constants;
import com.syvelio.mobileapp.data.DataCenter;

import leo.utils.ceo.CEO;
import leo.utils.toast.CustomToast;

public class NewMessageDialog extends Dialog {

    EditText txtAudience ;
    EditText txtSubject ;
    EditText txtContent ;
    TextView txtContentReadOnly ;
    Button btnCancel ;
    Button btnDelete ;
    Button btnSend ;

    String reporterId ;

    /**
     * readOnly is unboxed in the if tests, so null throws NullPointerException.
     */
    public NewMessageDialog(final CEO ceo , final MessageModel message ,  final String reporterId , Boolean readOnly)  {
        super(ceo.getContext());

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message_new);
        this.reporterId = reporterId ;

        txtAudience = findViewById(R.id.txtAudience);
        txtSubject = findViewById(R.id.txtSubject);
        txtContent = findViewById(R.id.txtContent);
        txtContentReadOnly = findViewById(R.id.txtContentReadOnly);

        btnCancel = findViewById(R.id.btnCancel);
        btnDelete = findViewById(R.id.btnDelete);
        btnSend = findViewById(R.id.btnSend);


        // Send is hidden for direction 2 or read-only. INVISIBLE keeps its space in the layout,
        // where GONE would collapse it.
        if ((message.getDirection() == 2 || readOnly) ){
            btnSend.setVisibility(View.INVISIBLE);
        }

        String contacts = Constants.getContact(message.getOtherSide()) ;

        txtAudience.setText((message.getDirection()==1 ? "به: " + contacts : "از: "+contacts));
        txtSubject.setText(message.getSubject());
        // Both body views get the text, so either can be shown without copying.
        txtContent.setText(message.getBody());
        txtContentReadOnly.setText(message.getBody());
        // Only the body is swapped. The subject stays editable, but with send hidden, edits to it
        // are never stored.
        if (readOnly){
            txtContentReadOnly.setVisibility(View.VISIBLE);
            txtContent.setVisibility(View.INVISIBLE);
        } else {
            txtContentReadOnly.setVisibility(View.INVISIBLE);
            txtContent.setVisibility(View.VISIBLE);

        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });



        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the editable body, not the read-only view. Both trimmed fields must be
                // non-empty, though the untrimmed text is stored into the message.
                if (! txtContent.getText().toString().trim().equals("") && ! txtSubject.getText().toString().trim().equals("") ){
                    message.setBody(txtContent.getText().toString());
                    message.setSubject(txtSubject.getText().toString());

                    ceo.jobDone(reporterId , "SEND" , message , NewMessageDialog.this );
                    dismiss();

                } else{
                    CustomToast.makeText((Activity) ceo.getContext(), "عنوان و متن پیام نمیتواند خالی باشد", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                }
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ceo.jobDone(reporterId , "DELETE" , message , NewMessageDialog.this );
                dismiss();
            }
        });

        // Runs at construction, so the message is saved as seen even if the user only cancels.
        if (!reporterId.equals("NEW_MESSAGE_RECEIVED")){
            message.setStatus("SEEN");
            DataCenter.editMessage(message);
        } else {
            // newly received message: no delete option
            btnDelete.setVisibility(View.INVISIBLE);
        }




    }


}
