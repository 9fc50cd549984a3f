/*
 * Shows one message with its counterpart, subject and body, and reports send or delete through the
 * CEO object with the reporterId, then closes. Building it also marks the message "SEEN" and saves
 * it through DataCenter, unless reporterId is "NEW_MESSAGE_RECEIVED", which hides delete instead.
 * Sending is hidden for direction 2 and in read-only mode, where an input filter also blocks edits
 * to the subject and body.
 */
package com.syvelio.mobileapp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputFilter;
import android.text.Spanned;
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

public class MessageDialog extends Dialog {

    EditText txtSubject ;
    EditText txtContent ;
    Button btnCancel ;
    Button btnDelete ;
    Button btnSend ;
    TextView txtTitle ;

    String reporterId ;

    /**
     * readOnly is unboxed by the if below, so null throws NullPointerException. reporterId is
     * compared with equals, so it must not be null either.
     */
    public MessageDialog(final CEO ceo , final MessageModel message ,  final String reporterId , Boolean readOnly)  {
        super(ceo.getContext());

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        this.reporterId = reporterId ;

        txtTitle = findViewById(R.id.txtTitle);
        txtSubject = findViewById(R.id.txtSubject);
        txtContent = findViewById(R.id.txtContent);

        btnCancel = findViewById(R.id.btnCancel);
        btnDelete = findViewById(R.id.btnDelete);
        btnSend = findViewById(R.id.btnSend);

        // Direction 2 hides send even when readOnly is false.
        if (message.getDirection() == 2){
            btnSend.setVisibility(View.GONE);
        }

        String contacts = Constants.getContact(message.getOtherSide()) ;

        // Direction 1 takes the first prefix and any other value takes the second.
        txtTitle.setText((message.getDirection()==1 ? "به: " + contacts : "از: "+contacts));
        txtSubject.setText(message.getSubject());
        txtContent.setText(message.getBody());
        if (readOnly){
            InputFilter[] filter=new InputFilter[1];

            // rejects every edit so the fields cannot be changed
            filter[0] = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Returning the span being replaced keeps it: a deletion or an overwrite of
                    // "ab" returns "ab", and an insertion replaces nothing, so nothing is added.
                    return dest.subSequence(dstart, dend);
                }
            };

            txtSubject.setFilters(filter);
            txtContent.setFilters(filter);
            btnSend.setVisibility(View.GONE);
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
                // Both trimmed fields must be non-empty, yet the untrimmed text is stored. " Hi "
                // is kept with its spaces, while "   " is refused with a toast and the dialog
                // stays open.
                if (! txtContent.getText().toString().trim().equals("") && ! txtSubject.getText().toString().trim().equals("") ){
                    message.setBody(txtContent.getText().toString());
                    message.setSubject(txtSubject.getText().toString());

                    // The message object passed in is changed in place before being reported.
                    ceo.jobDone(reporterId , "SEND" , message , MessageDialog.this );
                    dismiss();

                } else{
                    CustomToast.makeText((Activity) ceo.getContext(), "عنوان و متن پیام نمیتواند خالی باشد", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                }
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the message as given; nothing typed is applied before a delete.
                ceo.jobDone(reporterId , "DELETE" , message , MessageDialog.this );
                dismiss();
            }
        });

        // Runs at construction, so the message is saved as seen even if the user only cancels.
        if (!reporterId.equals("NEW_MESSAGE_RECEIVED")){
            message.setStatus("SEEN");
            DataCenter.editMessage(message);
        } else {
            // newly received message: no delete option
            btnDelete.setVisibility(View.GONE);
        }




    }


}
