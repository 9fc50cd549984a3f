/*
 * Shows a form prefilled with a card number and holder name, and reports the outcome through the
 * CEO object under the ticket passed in. Confirming checks the number, then either reports "OK"
 * with a new CreditCardBean or shows a warning toast and stays open. Cancelling only closes. The
 * delete path reports "DELETE" with no data, but its button is hidden when the dialog is built.
 */
package com.syvelio.mobileapp.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.syvelio.mobileapp.R;
import com.syvelio.mobileapp.bean.CreditCardBean;

import leo.utils.ceo.CEO;
import leo.utils.toast.CustomToast;

public class CardProfileDialog extends Dialog {
    EditText txtPan ;
    EditText txtName ;
    Button btnCancel ;
    Button btnOk ;
    Button btnDelete ;

    String pan ;
    String name ;


    public CardProfileDialog(final CEO ceo , String pan , String name , final String ticket)  {
        super(ceo.getContext());

        this.pan = pan ;
        this.name = name ;

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_card);
        txtPan = findViewById(R.id.txtPan);
        txtName = findViewById(R.id.txtName);
        btnCancel = findViewById(R.id.btnCancel);
        btnOk = findViewById(R.id.btnOk);
        btnDelete = findViewById(R.id.btnDelete);
        btnDelete.setVisibility(View.GONE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Prefills from the arguments; what gets reported is the edited field text, not these
        // arguments.
        txtPan.setText(pan);
        txtName.setText(name);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Length is checked on trimmed text and the prefix on raw text, and the branches
                // exclude each other, so only one warning shows. E.g. "8888421234567890" passes,
                // "12345" gets the length warning and "1234567890123456" gets the prefix warning.
                // " 8888421234567890" trims to 16 characters but fails the raw prefix test.
                if (txtPan.getText().toString().trim().length() == 16 && txtPan.getText().toString().startsWith("888842")) {
                    // Reports "OK" with a bean built from the trimmed number. No dialog is
                    // passed, so this dialog closes itself.
                    ceo.jobDone(ticket, "OK", new CreditCardBean(txtPan.getText().toString().trim(), txtName.getText().toString(),null), null);
                    dismiss();
                } else if (txtPan.getText().toString().trim().length() != 16) {
                    CustomToast.makeText((Activity) ceo.getContext(), "طول کارت اعتباری باید 16 رقم باشد", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                } else if (!txtPan.getText().toString().startsWith("888842")) {
                    CustomToast.makeText((Activity) ceo.getContext(), "شماره کارت اعتباری شما صحیح نمی باشد", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                }
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ceo.jobDone(ticket, "DELETE", null, null);
                dismiss();
            }
        });
    }


}
