/*
 * Collects a new user's details and registers them with the server. The birthdate field opens a
 * Persian date picker, and the chosen date is written back as four digits, a slash, two digits, a
 * slash and the rest. On Register, validate stops at the first empty field. Otherwise an Agent
 * tagged "REGISTER" sends the trimmed values, with Persian digits converted, through
 * DataCenter.registerUser. jobDone treats a null reply as success and swaps the form for the
 * result panel.
 */
package com.syvelio.mobileapp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvelio.mobileapp.data.DataCenter;

import leo.component.datepicker.PersianDate;
import leo.component.datepicker.PersianDatePicker;
import leo.utils.agent.Agent;
import leo.utils.ceo.CEO;
import leo.utils.string.StringUtils;
import leo.utils.task.Task;
import leo.utils.toast.CustomToast;

public class RegisterUserActivity extends AppCompatActivity implements CEO {
    EditText txtFirstName;
    EditText txtFamily;
    EditText txtNationalCode;
    EditText txtBirthdate;
    EditText txtCellphone;
    EditText txtEmail;
    Button btnRegister;
    TextView txtResult;

    FrameLayout frmData;
    FrameLayout frmResult;

    /**
     * Handler bound to the main looper, for posting back to the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_user);

        frmData = findViewById(R.id.frmData);
        txtFirstName = findViewById(R.id.txtFirstName);
        txtFamily = findViewById(R.id.txtFamily);
        txtNationalCode = findViewById(R.id.txtNationalCode);
        txtBirthdate = findViewById(R.id.txtBirthdate);
        txtCellphone = findViewById(R.id.txtCellphone);
        txtEmail = findViewById(R.id.txtEmail);
        btnRegister = findViewById(R.id.btnRegister);

        frmResult = findViewById(R.id.frmResult);
        txtResult = findViewById(R.id.txtResult);

        txtBirthdate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The focus callback fires both when focus is gained and when it is lost; the
                // check opens the picker only on gain, and the click listener covers taps while
                // the field already has focus.
                if (txtBirthdate.isFocused())
                    pickBirthday();
            }
        });
        txtBirthdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickBirthday();
            }
        });

        // Event Listener
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    // Register code
                    Task t = new Task() {
                        @Override
                        public Object runTask() {
                            // All values are trimmed, and Persian digits in the national code,
                            // birthdate, cellphone and email become ASCII digits; the birthdate
                            // also loses the picker's slashes, so 1234/56/78 is sent as 12345678.
                            return DataCenter.registerUser(txtFirstName.getText().toString().trim(),
                                    txtFamily.getText().toString().trim(),
                                    StringUtils.convertPersianDigitToEnglish(txtNationalCode.getText().toString().trim()),
                                    StringUtils.convertPersianDigitToEnglish(txtBirthdate.getText().toString().trim().replace("/", "")),
                                    StringUtils.convertPersianDigitToEnglish(txtCellphone.getText().toString().trim()),
                                    StringUtils.convertPersianDigitToEnglish(txtEmail.getText().toString().trim()));
                        }
                    };

                    // jobDone acts only on results that carry this "REGISTER" id.
                    Agent a = new Agent(t, "REGISTER", RegisterUserActivity.this, "در حال ثبت اطلاعات");
                    a.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
    }

    private void pickBirthday() {

        final PersianDatePicker datePicker = new PersianDatePicker(this, new PersianDate(1300, 1, 1), null);
        datePicker.setOnChooseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A choice is accepted only when the year, month and day are all set; otherwise
                // the picker stays open and a warning is shown.
                if (datePicker.getDate() != null && datePicker.getDate().getDay() != null && datePicker.getDate().getMonth() != null && datePicker.getDate().getYear() != null) {
                    String date = datePicker.getDate().getWeigth().toString();
                    // Slices the numeric value into four digits, two digits and the rest, so
                    // 12345678 shows as 1234/56/78; this layout depends on an eight-digit value.
                    txtBirthdate.setText(date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6));
                    datePicker.dismiss();
                } else {
                    CustomToast.makeText(RegisterUserActivity.this, "لطفا تاریخ تولد را به صورت کامل انتخاب کنید", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                }
            }
        });
        datePicker.show();
    }

    public boolean validate() {
        // Checks, in this order: both names, cellphone, birthdate, national code, email. Only
        // emptiness after trimming is tested, and only the first missing field is reported.
        boolean result = false;

        if (txtFirstName.getText().toString().trim().equals("") || txtFamily.getText().toString().trim().equals("")) {
            CustomToast.makeText(this, "لطفا نام و نام خانوادگی را وارد کنید", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
        } else if (txtCellphone.getText().toString().trim().equals("")) {
            CustomToast.makeText(this, "لطفا شماره همراه را وارد کنید", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
        } else if (txtBirthdate.getText().toString().trim().equals("")) {
            CustomToast.makeText(this, "لطفا تاریخ تولد را انتخاب کنید", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
        } else if (txtNationalCode.getText().toString().trim().equals("")) {
            CustomToast.makeText(this, "لطفا شماره ملی را وارد کنید", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
        } else if (txtEmail.getText().toString().trim().equals("")) {
            CustomToast.makeText(this, "لطفا ایمیل را وارد کنید", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
        } else result = true;

        return result;
    }

    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {
        if (reporterId.equals("REGISTER")) {
            // A null result counts as success: the form hides and the result panel shows. Any
            // other result is shown as a long warning toast and the form stays open for
            // correction.
            if (dataContainer == null) {
                frmData.setVisibility(View.GONE);
                frmResult.setVisibility(View.VISIBLE);
            } else {
                CustomToast.makeText(this, dataContainer.toString(), Toast.LENGTH_LONG, CustomToast.AlertType.WARNING).show();
            }
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * Returns the activity itself as the context for the Agent's work.
     */
    @Override
    public Context getContext() {
        return this;
    }
}
