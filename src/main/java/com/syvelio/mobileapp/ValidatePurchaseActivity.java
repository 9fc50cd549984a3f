/*
 * Checks a purchase by scanning its QR code, which starts as soon as the screen opens and again
 * whenever frmRenew is tapped. The scanner's result reaches onActivityResult, which fetches the
 * purchase through DataCenter.getPurchaseDetails on AsyncTask's thread pool. jobDone then fills in
 * the amounts, installment count, tracking number, card number and a Persian-calendar date, and
 * shows a success, warning or failure icon. scanQRCode clears those icons and hides the details
 * each time, because jobDone only ever makes them visible.
 */
package com.syvelio.mobileapp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.syvelio.mobileapp.data.DataCenter;

import java.text.SimpleDateFormat;
import java.util.Date;

import leo.component.textview.MarqueTextView;
import leo.utils.agent.Agent;
import leo.utils.calendar.Roozh;
import leo.utils.ceo.CEO;
import leo.utils.string.StringUtils;
import leo.utils.task.Task;

import org.json.JSONObject;

public class ValidatePurchaseActivity extends AppCompatActivity implements CEO {

    /**
     * Parses the server's "dateTime" in a year/month/day, 24-hour layout; sdfTime reformats just
     * the time of day for display. Both are shared statics used only in jobDone.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private static SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
    MarqueTextView txtName;
    TextView txtCode;
    ImageView imgResultSuccess;
    ImageView imgResultFailed;
    ImageView imgWarning;
    TextView txtResult;
    FrameLayout frmDetails;
    TextView txtPan;
    TextView txtCashAmount;
    TextView txtInstallmentAmount;
    TextView textView14;
    TextView txtInstallmentCount;
    TextView txtDate;
    TextView txtTrackingNo;
    FrameLayout frmRenew;

    IntentIntegrator qrScan;

    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_purchase);

        txtName = findViewById(R.id.txtName);
        txtCode = findViewById(R.id.txtCode);
        imgResultSuccess = findViewById(R.id.imgResultSuccess);
        imgResultFailed = findViewById(R.id.imgResultFailed);
        imgWarning = findViewById(R.id.imgWarning);
        txtResult = findViewById(R.id.txtResult);
        frmDetails = findViewById(R.id.frmDetails);
        txtPan = findViewById(R.id.txtPan);
        txtCashAmount = findViewById(R.id.txtCashAmount);
        txtInstallmentAmount = findViewById(R.id.txtInstallmentAmount);
        textView14 = findViewById(R.id.textView14);
        txtInstallmentCount = findViewById(R.id.txtInstallmentCount);
        txtDate = findViewById(R.id.txtDate);
        txtTrackingNo = findViewById(R.id.txtTrackingNo);
        frmRenew = findViewById(R.id.frmRenew);

        qrScan = new IntentIntegrator(this);
        // start scanning right away
        scanQRCode();

        frmRenew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanQRCode();
            }
        });
    }

    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {
        // Any other reporter id or a null result is ignored, so a failed fetch (returned as null
        // by the task) leaves "..." with no icon.
        if (reporterId != null && reporterId.equals("GET_PURCHASE_DETAILS") && dataContainer != null) {
            try {
                JSONObject purchaseDetails = (JSONObject) dataContainer;

                // An outer "responseCode" of "0" means the lookup worked, and the purchase itself
                // comes as a JSON string under "response" that is parsed a second time. Any other
                // code shows the server's "description" with the failure icon.
                if (purchaseDetails.getString("responseCode").equals("0")) {
                    JSONObject payment = new JSONObject(purchaseDetails.getString("response"));
                    txtCashAmount.setText(StringUtils.formatSimpleMoney(payment.getString("cashAmount")));
                    txtInstallmentAmount.setText(StringUtils.formatSimpleMoney(payment.getString("installmentAmount")));
                    txtInstallmentCount.setText(StringUtils.convertNumberToPersian(payment.getString("installmentCount")));
                    txtTrackingNo.setText(StringUtils.convertNumberToPersian(payment.getString("trackCode")));
                    txtPan.setText(StringUtils.convertNumberToPersian(payment.getString("pan")));

                    Roozh r = new Roozh();
                    Date d = sdf.parse(payment.getString("dateTime"));
                    // Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1; a
                    // getMonth() of 0 is passed as month 1.
                    r.GregorianToPersian(d.getYear() + 1900, d.getMonth() + 1, d.getDate());
                    txtDate.setText(StringUtils.convertNumberToPersian(r.getYear() + "/" + r.getMonth() + "/" + r.getDay() +
                            " " + sdfTime.format(d)));

                    // The purchase's own code "000" means success. Any other code is shown as-is
                    // with the warning icon, and the details are still displayed.
                    if (payment.getString("responseCode").equals("000")) {
                        txtResult.setText("تراکنش موفق");
                        imgResultSuccess.setVisibility(View.VISIBLE);
                    } else {
                        txtResult.setText(payment.getString("responseCode"));
                        imgWarning.setVisibility(View.VISIBLE);
                    }

                    frmDetails.setVisibility(View.VISIBLE);
                } else {
                    txtResult.setText(purchaseDetails.getString("description"));
                    imgResultFailed.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // A missing key or an unparsable date lands here. Fields already set stay filled,
                // but frmDetails stays hidden because it is made visible only after every field
                // succeeded.
                e.printStackTrace();
                txtResult.setText("بروز خطا در ارتباط با سرور");
                imgWarning.setVisibility(View.VISIBLE);
            }
        }
    }

    private void scanQRCode() {
        // Clears the last result first, since jobDone sets views to VISIBLE but never hides them.
        imgResultFailed.setVisibility(View.GONE);
        imgResultSuccess.setVisibility(View.GONE);
        imgWarning.setVisibility(View.GONE);
        txtResult.setText("...");
        frmDetails.setVisibility(View.GONE);

        qrScan.initiateScan();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent intent) {
        // parseActivityResult returns null for results that are not from the scanner. A cancelled
        // scan arrives with null contents and sends nothing.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null && result.getContents() != null) {
            Task task = new Task() {
                @Override
                public Object runTask() {
                    JSONObject purchaseDetails;
                    try {
                        // Exceptions are turned into a null result, which jobDone then ignores.
                        purchaseDetails = DataCenter.getPurchaseDetails(result.getContents(), "000000000000111");
                    } catch (Exception e) {
                        e.printStackTrace();
                        purchaseDetails = null;
                    }

                    return purchaseDetails;
                }
            };

            Agent agent = new Agent(task, "GET_PURCHASE_DETAILS", this, "در حال بارگذاری جزئیات", true);
            agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public Handler getHandler() {
        return this.handler;
    }

    @Override
    public Context getContext() {
        return ValidatePurchaseActivity.this;
    }
}
