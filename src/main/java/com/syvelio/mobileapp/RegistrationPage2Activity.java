/*
 * Second registration step: takes the registration map stored in SafeBox under the
 * "RegistrationKey" extra, collects a username and password, and submits everything through
 * DataCenter.register. Slow calls are wrapped in a Task and run by an Agent on AsyncTask's thread
 * pool. Their outcome arrives in jobDone, which switches on the reporter id given to the Agent
 * ("MARKETER_LIST" or "REGISTER"). When the map marks the customer as insured, a marketer list is
 * loaded first and offered in a spinner; otherwise the marketer row is hidden. A successful
 * registration swaps the form for an approval panel showing the returned deposit id, and from then
 * on Back returns RESULT_OK.
 */
package com.syvelio.mobileapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syvelio.mobileapp.data.DataCenter;

import java.util.ArrayList;
import java.util.HashMap;

import leo.component.textview.MarqueTextView;
import leo.utils.SafeBox;
import leo.utils.agent.Agent;
import leo.utils.ceo.CEO;
import leo.utils.task.Task;
import leo.utils.toast.CustomToast;

public class RegistrationPage2Activity extends AppCompatActivity implements CEO {

    MarqueTextView txtName;
    /**
     * Registration fields from the previous step; it stays null unless the extra is present, and
     * btnRegisterOnClick adds the marketer and login fields to this same map before sending it.
     */
    HashMap<String, Object> data = null;
    ImageView imageView4;
    ImageView imageView3;
    TextView textView15;
    RelativeLayout activity_pay_installment;
    LinearLayout linMarketer;
    TextView textView2;
    Spinner spnMarketer;
    TextView textView3;
    TextView textView4;
    TextView textView5;
    EditText txtUser;
    TextView textView6;
    EditText txtPass;
    EditText txtPass2;
    Button btnRegister;
    LinearLayout linApproved;
    LinearLayout linForm;
    TextView txtCode;

    /**
     * Maps each marketer label shown in the spinner to its code. The spinner lists the key set, so
     * its order is the HashMap's unspecified iteration order, and the selected label is looked up
     * here on submit.
     */
    HashMap<String, String> marketerList = new HashMap<>();

    /**
     * Main-thread handler handed out through getHandler for the CEO interface.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_page2);

        txtName = findViewById(R.id.txtName);
        imageView4 = findViewById(R.id.imageView4);
        imageView3 = findViewById(R.id.imageView3);
        textView15 = findViewById(R.id.textView15);
        activity_pay_installment = findViewById(R.id.activity_pay_installment);
        linMarketer = findViewById(R.id.linMarketer);
        textView2 = findViewById(R.id.textView2);
        spnMarketer = findViewById(R.id.spnMarketer);
        textView3 = findViewById(R.id.textView3);
        textView4 = findViewById(R.id.textView4);
        textView5 = findViewById(R.id.textView5);
        txtUser = findViewById(R.id.txtUser);
        textView6 = findViewById(R.id.textView6);
        txtPass = findViewById(R.id.txtPass);
        txtPass2 = findViewById(R.id.txtPass2);
        btnRegister = findViewById(R.id.btnRegister);
        linApproved = findViewById(R.id.linApproved);
        // Hidden until registration succeeds; onBackPressed uses its visibility to tell whether
        // registration has completed.
        linApproved.setVisibility(View.GONE);
        linForm = findViewById(R.id.linForm);
        txtCode = findViewById(R.id.txtCode);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            data = (HashMap<String, Object>) SafeBox.get(extras.getString("RegistrationKey"));

            // Only an "IsInsured" value whose string form is "1" loads marketers. A missing key or
            // any other value hides the marketer row, which also makes btnRegisterOnClick skip
            // MarketerCode.
            if (data != null && data.containsKey("IsInsured") && data.get("IsInsured").toString().equals("1")) {
                Task task = new Task() {
                    @Override
                    public Object runTask() {
                        // Runs off the main thread, keyed by the agent code from the carried-over
                        // map.
                        return DataCenter.getMarketerList(data.get("AgentCode").toString());
                    }
                };

                Agent agent = new Agent(task, "MARKETER_LIST", this, "در حال بارگذاری جزئیات");
                // THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead of queuing
                // on the default serial executor.
                agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                linMarketer.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // After a successful registration, Back reports RESULT_OK to the caller;
        // super.onBackPressed still runs in both branches.
        if (linApproved.getVisibility() == View.VISIBLE) {
            setResult(RESULT_OK);
            this.finish();
        }
        super.onBackPressed();
    }

    public void btnRegisterExtraInfoOnClick(View v) {
        Uri uri = Uri.parse("https://apps.portal.example/ulcustomer");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    /**
     * Submits only when validateParams passes; the reply is handled under "REGISTER" in jobDone.
     */
    public void btnRegisterOnClick(View v) {
        if (validateParams()) {

            // The spinner label is turned back into a marketer code through marketerList.
            if (linMarketer.getVisibility() != View.GONE)
                data.put("MarketerCode", marketerList.get(spnMarketer.getSelectedItem().toString()));
            data.put("Account", "MELAT");
            data.put("AccountNo", "00000");
            data.put("UserName", txtUser.getText().toString());
            data.put("PassWord", txtPass.getText().toString());
            // call data center for register
            Task task = new Task() {
                @Override
                public Object runTask() {
                    return DataCenter.register(data);
                }
            };

            Agent agent = new Agent(task, "REGISTER", this, "در حال ثبت اطلاعات");
            agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one warning toast is
     * shown: empty fields (after trimming), password mismatch, characters outside letters, digits
     * and underscore, username shorter than 4, then password shorter than 6. For example, user
     * "ab_1" with password and confirmation "12345" passes the first four checks and fails on
     * password length.
     */
    private boolean validateParams() {
        boolean result = true;

        // Trimming applies only to this emptiness test. A password of only spaces is rejected
        // here, while one with inner spaces passes and is caught by the character check.
        if (txtUser.getText().toString().trim().equals("") || txtPass.getText().toString().trim().equals("")
                || txtPass2.getText().toString().trim().equals("")) {
            CustomToast.makeText(this, "وارد کردن تمامی اطلاعات اجباریست.", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
            result = false;
        } else if (!txtPass.getText().toString().equals(txtPass2.getText().toString())) {
            CustomToast.makeText(this, "رمز های وارد شده باید همانند یکدیگر باشند.", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
            result = false;
        } else if (!txtUser.getText().toString().matches("^[a-zA-Z0-9_]*$") ||
                !txtPass.getText().toString().matches("^[a-zA-Z0-9_]*$")) {
            CustomToast.makeText(this, "نام کاربری و رمز عبور باید تنها شامل حروف انگلیسی و ارقام و کاراکتر زیر خط باشد.", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
            result = false;
        } else if (txtUser.getText().toString().length() < 4) {
            CustomToast.makeText(this, "طول نام کاربری باید حداقل 4 کاراکتر باشد.", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
            result = false;
        } else if (txtPass.getText().toString().length() < 6) {
            CustomToast.makeText(this, "طول رمز عبور باید حداقل 6 کاراکتر باشد.", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
            result = false;
        }

        return result;
    }

    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {
        if (reporterId.equals("MARKETER_LIST")) {
            // If the agent code has no marketers, the screen closes after a warning, so the
            // spinner is never left empty.
            if (dataContainer == null || ((HashMap<String, String>) dataContainer).size() == 0) {
                CustomToast.makeText(this, "برای کد شناسه معرف، بازاریابی یافت نشد", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                this.finish();
                return;
            }

            // Replaces the initial empty map, so later lookups use the server's labels.
            marketerList = (HashMap<String, String>) dataContainer;
            // fill spinner
            ArrayAdapter<String> marketerAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item,
                    new ArrayList<String>(marketerList.keySet()));
            marketerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnMarketer.setAdapter(marketerAdapter);

        } else if (reporterId.equals("REGISTER")) {
            if (dataContainer == null)
                CustomToast.makeText(this, "بروز خطا، لطفا مجددا تلاش کنید", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
            else if (dataContainer.toString().startsWith("-")) {
                // An error reply is "-" followed by one or more messages separated by newlines,
                // and each gets its own long toast; "-A\nB" shows "A" then "B".
                String[] err = dataContainer.toString().substring(1).split("\n");
                for (String e : err)
                    CustomToast.makeText(this, e, Toast.LENGTH_LONG, CustomToast.AlertType.WARNING).show();
            } else if (dataContainer.toString().startsWith("+")) {
                // registered successfully
                linApproved.setVisibility(View.VISIBLE);
                // Hiding the form and showing the approval panel also makes onBackPressed return
                // RESULT_OK. Replies with neither prefix leave the screen unchanged.
                linForm.setVisibility(View.GONE);

                // substring(1) drops the "+" so only the deposit id is embedded; "+12345" shows
                // 12345.
                txtCode.setText("شناسه واریز شما، برای واریز حق بیمه  \" " + dataContainer.toString().substring(1)
                        + " \"می  باشد.برای ثبت اطلاعات تکمیلی با نام کاربری و رمز عبور خود بر روی دکمه زیر کلیک کنید.");
            }
        }
    }

    @Override
    public Handler getHandler() {
        return this.handler;
    }

    @Override
    public Context getContext() {
        return RegistrationPage2Activity.this;
    }
}
