/*
 * Signs a merchant in. The button checks both fields, runs DataCenter.authenticateMerchant on the
 * thread pool through an Agent, and shows a waiting dialog until jobDone reports back. jobDone
 * closes the dialog, then either opens MerchantMainActivity or shows the returned message. A
 * separate icon toggles whether the password field is masked.
 */
package com.syvelio.mobileapp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.syvelio.mobileapp.data.DataCenter;

import leo.utils.agent.Agent;
import leo.utils.ceo.CEO;
import leo.utils.string.StringUtils;
import leo.utils.task.Task;
import leo.utils.toast.CustomToast;
import leo.utils.waiting.WaitingDialog;

public class MerchantLoginActivity extends AppCompatActivity implements CEO {
    EditText txtUser, txtPassword;
    ImageView imgVisibility;
    Button btnLogin;
    /**
     * Shown when a login starts and dismissed in jobDone.
     */
    public WaitingDialog dialog;

    /**
     * Starts true, so the first tap on the visibility icon masks the password.
     */
    private boolean visibility = true;
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_login);

        txtUser = findViewById(R.id.txtUser);
        txtPassword = findViewById(R.id.txtPassword);
        imgVisibility = findViewById(R.id.imgVisibility);
        btnLogin = findViewById(R.id.btnLogin);

        dialog = new WaitingDialog(this, "در حال اعتبار سنجی");

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must contain more than whitespace; otherwise a warning asks for them
                // and nothing is sent.
                if (!txtUser.getText().toString().trim().equals("") && !txtPassword.getText().toString().trim().equals("")) {

                    Task task = new Task() {
                        @Override
                        public Object runTask() {
                            // Persian digits in both fields are converted to English digits before
                            // sending. The user name is trimmed, but the password is not.
                            return DataCenter.authenticateMerchant(StringUtils.convertPersianDigitToEnglish(txtUser.getText().toString().trim()), StringUtils.convertPersianDigitToEnglish(txtPassword.getText().toString()));
                        }
                    };
                    Agent agent = new Agent(task, null, MerchantLoginActivity.this, "در حال اعتبار سنجی", true);
                    agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // The dialog opens right after the Agent starts, and jobDone dismisses it for
                    // every result.
                    dialog.show("در حال اعتبار سنجی");
                } else {
                    CustomToast.makeText(MerchantLoginActivity.this, "لطفا نام کاربری و رمز عبور خود را وارد کنید", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                }
            }
        });
        imgVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleVisibility();
            }
        });
    }

    public void toggleVisibility() {

        // Flips the flag first, then applies the matching icon and transformation.
        // HideReturnsTransformationMethod shows the text and PasswordTransformationMethod masks
        // it.
        visibility = !visibility;
        if (visibility) {
            imgVisibility.setImageResource(R.drawable.visible);
            txtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            imgVisibility.setImageResource(R.drawable.invisible);
            txtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    public Handler getHandler() {
        return this.handler;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {
        dialog.dismiss();
        // null means the merchant was accepted; otherwise it is the server's message.
        if (dataContainer == null) {
            startActivity(new Intent(this, MerchantMainActivity.class));
            // finish removes the login screen, so going back from the main screen does not return
            // to it.
            finish();
        } else
            CustomToast.makeText(this, dataContainer.toString(), Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
    }
}
