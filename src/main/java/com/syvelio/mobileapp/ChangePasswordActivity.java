/*
 * Shows the user's name, national code and photo from DataCenter and lets them change their
 * password. A button click runs validate on the three fields. Only if it passes is
 * DataCenter.changePassword run through an Agent tagged CHANGE_PASSWORD, with this activity passed
 * as its receiver. jobDone then handles the reply for that tag, closing the screen on success or
 * showing the returned message. The activity meets the CEO contract by supplying a main-looper
 * Handler and itself as the Context.
 */
package com.syvelio.mobileapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvelio.mobileapp.data.DataCenter;

import leo.component.textview.MarqueTextView;
import leo.utils.agent.Agent;
import leo.utils.ceo.CEO;
import leo.utils.string.StringUtils;
import leo.utils.task.Task;
import leo.utils.toast.CustomToast;

public class ChangePasswordActivity extends AppCompatActivity implements CEO {

    ImageView imageView;
    MarqueTextView txtName;
    TextView txtCode;
    EditText txtNewPassword;
    EditText txtConfirmNewPassword;
    EditText txtCurrentPassword;
    Button btnChangePassword;

    /**
     * Bound to the main looper, so work posted through getHandler runs on the UI thread, where
     * toasts and finish must be called.
     */
    Handler handler = new Handler(Looper.getMainLooper());


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        imageView = findViewById(R.id.imgFace);
        txtName = findViewById(R.id.txtName);
        txtCode = findViewById(R.id.txtCode);
        txtNewPassword =  findViewById(R.id.txtNewPassword);
        txtConfirmNewPassword = findViewById(R.id.txtConfirmNewPassword);
        txtCurrentPassword =  findViewById(R.id.txtCurrentPassword);
        btnChangePassword = findViewById(R.id.btnChangePassword);

        txtName.setText( com.syvelio.mobileapp.data.DataCenter.getNameFamily() ) ;
        // The national code goes through StringUtils.convertNumberToPersian before it is
        // displayed.
        txtCode.setText( StringUtils.convertNumberToPersian(com.syvelio.mobileapp.data.DataCenter.getNationalCode() ));

        setPhoto();

        btnChangePassword.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(validate()) {
                    try {
                        Task task = new Task() {
                            @Override
                            public Object runTask() {
                                // The field texts are read when runTask executes, not captured at
                                // click time.
                                return DataCenter.changePassword(txtCurrentPassword.getText().toString(), txtNewPassword.getText().toString());

                            }
                        };

                        // This tag must match the string that jobDone compares against, or the
                        // result is ignored there.
                        Agent agent = new Agent(task, "CHANGE_PASSWORD", ChangePasswordActivity.this, "در حال انجام عملیات\nلطفا صبور باشید");
                        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks
                        // instead of queuing behind them on the default serial executor.
                        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (Exception ex) {
                        // A failure while building or starting the task is only printed; the user
                        // sees no toast.
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The checks run in a fixed order and stop at the first failure. With new password "" and
     * confirm "x", the mismatch warning shows. With both fields empty they are equal, so the check
     * falls through to the empty-new-password warning.
     */
    private Boolean validate(){
        if ( txtCurrentPassword.getText().toString().length() == 0 ) {
            CustomToast.makeText(ChangePasswordActivity.this, "رمز عبور فعلی نمیتواند خالی باشد", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
            return false;
        }
        if ( !txtNewPassword.getText().toString().equals(txtConfirmNewPassword.getText().toString()) ) {
            CustomToast.makeText(ChangePasswordActivity.this, "رمز عبور جدید با تکرار آن باید یکسان باشد", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
            return false;
        }
        if ( txtNewPassword.getText().toString().equals("") ) {
            CustomToast.makeText(ChangePasswordActivity.this, "رمز عبور جدید نمیتواند خالی باشد", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
            return false;
        }

        return  true;
    }

    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {
        // Reports carrying any other tag are ignored.
        if (reporterId.equals("CHANGE_PASSWORD")) {
            // A null result means the password was changed; otherwise it holds the error message.
            if (dataContainer == null) {
                CustomToast.makeText(ChangePasswordActivity.this, "رمز عبور با موفقیت تغییر یافت", Toast.LENGTH_SHORT, CustomToast.AlertType.INFO).show();
                finish();
            } else {
                CustomToast.makeText(ChangePasswordActivity.this, dataContainer.toString(), Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
            }
        }
    }

    private void setPhoto() {

        // When DataCenter has no photo, the image view keeps whatever image the layout gave it.
        Bitmap src = DataCenter.getPhoto();
        if (src != null)
            imageView.setImageBitmap( src );
    }
    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public Context getContext() {
        return ChangePasswordActivity.this;
    }
}
