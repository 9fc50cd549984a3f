/*
 * Collects a sales-search filter (a from date, a to date and a terminal number) and sends it to
 * MerchantPurchaseListActivity. Both date fields open pickDate, which shows a Persian-calendar
 * picker. A picked date is written to the field as year/month/day text and kept as a Gregorian
 * Date in fromDate or toDate. The search button wraps the two Dates and the terminal text with
 * SafeBox.put and passes them as intent extras. Search can be pressed before any date is picked,
 * and the Date passed is then null.
 */
package com.syvelio.mobileapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import leo.component.datepicker.PersianDate;
import leo.component.datepicker.PersianDatePicker;
import leo.utils.SafeBox;
import leo.utils.calendar.Roozh;
import leo.utils.ceo.CEO;
import leo.utils.toast.CustomToast;

public class MerchantPurchaseActivity extends AppCompatActivity implements CEO {

    EditText txtFromDate,txtToDate;
    EditText txtTerminalNo;
    Button btnSearch;

    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set only inside pickDate's choose listener; each stays null until a date has been chosen for
     * that field.
     */
    Date fromDate,toDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_purchase);

        txtFromDate = findViewById(R.id.txtFromDate);
        txtToDate = findViewById(R.id.txtToDate);
        txtTerminalNo = findViewById(R.id.txtTerminalNo);
        btnSearch = findViewById(R.id.btnSearch);

        txtFromDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The picker opens only when the field gains focus, not when it loses focus. The
                // click listener below covers taps on a field that already has focus, because no
                // focus change fires then.
                if (txtFromDate.isFocused())
                    pickDate(true);
            }
        });
        txtFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(true);
            }
        });


        txtToDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (txtToDate.isFocused())
                    pickDate(false);
            }
        });

        txtToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(false);
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MerchantPurchaseActivity.this,MerchantPurchaseListActivity.class);
                // The list screen reads these three keys with getString and SafeBox.get, so the
                // key names must match there.
                intent.putExtra("FromDate", SafeBox.put(fromDate));
                intent.putExtra("ToDate",SafeBox.put(toDate));
                intent.putExtra("TerminalNo",SafeBox.put(txtTerminalNo.getText().toString()));
                startActivity(intent);
            }
        });
    }

    private void pickDate(final boolean isFrom) {
        // A new picker is built on every call, starting at 1380/1/1 each time. isFrom decides
        // which text field and which Date receive the choice.
        final PersianDatePicker datePicker = new PersianDatePicker(this, new PersianDate(1380, 1, 1), null);
        datePicker.setOnChooseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datePicker.getDate() == null || datePicker.getDate().getDay() == null || datePicker.getDate().getMonth() == null || datePicker.getDate().getYear() == null) {
                    // An incomplete choice shows a warning and returns before dismiss, so the
                    // picker stays open for another try.
                    CustomToast.makeText(MerchantPurchaseActivity.this,
                            "لطفا تاریخ را به صورت کامل انتخاب کنید",
                            Toast.LENGTH_SHORT,
                            CustomToast.AlertType.WARNING).show();
                    return;
                }
                // The substrings below split this value as four digits, two digits and the rest.
                // For example, 13990512 is shown as 1399/05/12, so the value must have at least
                // six digits.
                String date = datePicker.getDate().getWeigth().toString();

                Roozh roozh = new Roozh();
                // Roozh turns the Persian year, month and day into Gregorian parts. Calendar
                // months are zero-based, which is why one is subtracted when they are set below.
                roozh.PersianToGregorian(datePicker.getDate().getYear(), datePicker.getDate().getMonth(), datePicker.getDate().getDay());
                // cal.set changes only the year, month and day, so the stored Date keeps the
                // current time of day.
                Calendar cal = Calendar.getInstance();
                cal.set(roozh.getYear(),roozh.getMonth()-1,roozh.getDay());
                if (isFrom) {
                    txtFromDate.setText(date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6));
                    fromDate = cal.getTime();
                }else {
                    txtToDate.setText(date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6));
                    toDate = cal.getTime();
                }
                // Dismissed only after a complete date has been stored.
                datePicker.dismiss();

            }
        });
        datePicker.show();
    }

    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {

    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public Context getContext() {
        return this;
    }
}
