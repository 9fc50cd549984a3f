/*
 * Signs a user in: at start it either fills the fields from saved credentials and logs in at once,
 * or signs in as a guest through DataCenter. Login and forgot-password requests run as Tasks on an
 * Agent's thread pool while a waiting dialog is shown. Their outcomes come back through jobDone,
 * the CEO callback, and are told apart by reporter id. A null result opens the insurance list and
 * closes this screen. Any other result re-runs the guest sign-in and is shown as a toast or a
 * security screen.
 */
package com.syvelio.mobileapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralterel.najvasdk.Class.Ralterel;
import com.syvelio.mobileapp.data.DataCenter;
import com.syvelio.mobileapp.interfaces.DrawerActivityInterface;

import leo.utils.agent.Agent;
import leo.utils.ceo.CEO;
import leo.utils.string.StringUtils;
import leo.utils.task.Task;
import leo.utils.toast.CustomToast;
import leo.utils.waiting.WaitingDialog;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements DrawerActivityInterface, CEO {

    /**
     * Keys of the JSON record that DataCenter.saveUser stores and getUserPass returns;
     * onLoginClick and onCreate must use the same pair.
     */
    private static final String USER = "USER";
    private static final String PASS = "PASS";
    EditText txtUser, txtPass;
    CheckBox chkSave;
    DrawerLayout dl;
    public WaitingDialog dialog;
    ImageView imgVisibility;
    TextView txtVersion;
    Button btnForget;

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread; getHandler
     * hands it out.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts true so that the toggleVisibility call in onCreate flips it to false, which masks the
     * password when the screen first shows.
     */
    private boolean visibility = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Ralterel.initialize(this, 0, 0,
                "YOUR_RALTEREL_API_KEY");
        txtUser = findViewById(R.id.txtUser);
        txtPass = findViewById(R.id.txtPassword);
        chkSave = findViewById(R.id.chkSave);
        imgVisibility = findViewById(R.id.imgVisibility);
        txtVersion = findViewById(R.id.txtVersion);
        btnForget = findViewById(R.id.btnForget);
        dialog = new WaitingDialog(this, "در حال اعتبار سنجی");
        txtVersion.setText("Version: "+DataCenter.AppVersion);
        // Clears the pre-login flag and registers this activity as the foreground one before any
        // request is started below.
        DataCenter.setPreLogin(false);
        DataCenter.setFrontActivity(this);

        toggleVisibility();
        imgVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVisibility();
            }
        });

        // A saved record fills both fields, ticks chkSave so a later manual login saves them
        // again, and starts login without a button press; with no record the guest sign-in runs
        // instead.
        JSONObject userData = DataCenter.getUserPass();
        if (userData != null) {
            try {
                txtUser.setText(userData.getString(USER));
                txtPass.setText(userData.getString(PASS));
                chkSave.setChecked(true);
                login();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else
            preLogin();

        dl = findViewById(R.id.dl);
        btnForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the user name is needed to request a reset; a blank or all-space field
                // shows a warning and sends nothing.
                if (txtUser.getText().toString().trim().equals(""))
                    CustomToast.makeText(LoginActivity.this, "لطفا نام کاربری را وارد کنید",
                            Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                else {
                    Task task = new Task() {
                        @Override
                        public Object runTask() {
                            // Persian digits typed into the field are converted to ASCII digits
                            // before the call, the same way login converts them.
                            return DataCenter.forgetPassword(StringUtils.convertPersianDigitToEnglish(txtUser.getText().toString().trim()));
                        }
                    };
                    // This reporter id lets jobDone show the reply as an info toast rather than
                    // treat it as a failed login.
                    Agent agent = new Agent(task, "forgetPassword", LoginActivity.this, "در حال اعتبار سنجی", true);
                    agent.executeOnExecutor(Agent.THREAD_POOL_EXECUTOR);
                    dialog.show("در حال اعتبار سنجی");
                }
            }
        });

    }


    public void toggleVisibility() {
        visibility = !visibility;
        if (visibility) {
            imgVisibility.setImageResource(R.drawable.visible);
            txtPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            imgVisibility.setImageResource(R.drawable.invisible);
            txtPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

    }

    @Override
    public DrawerLayout getDrawer() {
        return dl;
    }

    //    on login button click
    public void onLoginClick(View v) {
        // Credentials are saved before login checks them: the user name is trimmed, but the
        // password is stored exactly as typed.
        if (chkSave.isChecked()) {
            try {
                JSONObject data = new JSONObject();
                data.put(USER, txtUser.getText().toString().trim());
                data.put(PASS, txtPass.getText().toString());
                DataCenter.saveUser(data);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        login();
    }

    private void login() {
        // Each field must hold at least one non-space character; the password is trimmed only for
        // this test and is sent untrimmed.
        if (txtUser.getText().toString().trim().equals("") || txtPass.getText().toString().trim().equals(""))
            CustomToast.makeText(LoginActivity.this, "لطفا نام کاربری و رمز عبور خود را وارد کنید",
                    Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
        else {
            Task task = new Task() {
                @Override
                public Object runTask() {
                    return DataCenter.authenticateUserAndPrepareApplicationRequirements(StringUtils.convertPersianDigitToEnglish(txtUser.getText().toString().trim()),
                            StringUtils.convertPersianDigitToEnglish(txtPass.getText().toString()));
                }
            };
            // A null reporter id marks this as the login request when jobDone reads the result.
            Agent agent = new Agent(task, null, LoginActivity.this, "در حال اعتبار سنجی", true);
            agent.executeOnExecutor(Agent.THREAD_POOL_EXECUTOR);
            dialog.show("در حال اعتبار سنجی");
        }
    }

    //    on recovery button click
    public void onRecoveryClick(View v) {
        Intent loginHelpIntent = new Intent(this, LoginHelpActivity.class);
        startActivity(loginHelpIntent);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity window. This also covers
        // the success path in jobDone, which finishes without dismissing it.
        dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {
        // A null dataContainer is read as success whatever the reporter id. setCount(null) runs
        // before the insurance list starts, and finish removes this screen from the back stack.
        if (dataContainer == null) {
            DataCenter.setCount(null);
            Intent insuranceListIntent = new Intent(this, InsuranceListActivity.class);
            startActivity(insuranceListIntent);
            DataCenter.isLoggedIn = true;
            finish();
        } else {
            // Every failure, including a forgot-password reply, first falls back to the guest
            // sign-in.
            preLogin();
            if (reporterId != null && reporterId.equals("forgetPassword"))
                CustomToast.makeText(LoginActivity.this, dataContainer.toString(),
                        Toast.LENGTH_SHORT, CustomToast.AlertType.INFO).show();
            else {
                // The literal securityWarning opens a separate screen instead of a toast, and the
                // saved user is kept.
                if (dataContainer.toString().equals("securityWarning")) {
                    Intent i = new Intent(this, SecurityMessageActivity.class);
                    startActivity(i);
                } else {
                    // A saved user that the server rejects is not tried again at the next start.
                    if (!dataContainer.toString().equals(DataCenter.CONNECTION_ERROR))
                        DataCenter.removeUser();
                    CustomToast.makeText(LoginActivity.this, dataContainer.toString(),
                            Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                }
            }
            dialog.dismiss();
        }

    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public Context getContext() {
        return this;
    }

    public void expandMenu(View v) {
        // Opens the drawer from the right edge.
        dl.openDrawer(Gravity.RIGHT);
    }

    public void preLogin() {
        // Called directly rather than through an Agent, so it runs on whatever thread calls it.
        DataCenter.authenticateAsGuestPrepareApplicationRequirements();
    }
}
