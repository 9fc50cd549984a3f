/*
 * Runs a card payment screen in steps. On start it launches a ZXing QR scan for the merchant code
 * and looks the merchant up in the background. It then collects card and amount fields, shows a
 * confirmation summary, submits the payment and shows the outcome. Background work is wrapped in
 * Task objects and run by Agent on the thread-pool executor, and results come back to jobDone,
 * which branches on the same id string given to each Agent. The frames frmPayment,
 * frmConfirmPayment and frmResult are switched by visibility to move between steps, and
 * paymentPackage, built by the Next button, is what the Confirm button submits.
 */
package com.syvelio.mobileapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syvelio.mobileapp.data.DataCenter;

import java.util.ArrayList;
import java.util.List;

import leo.component.addon.MoneyTextWatcher;
import leo.component.textview.MarqueTextView;
import leo.utils.agent.Agent;
import leo.utils.ceo.CEO;
import leo.utils.string.StringUtils;
import leo.utils.task.Task;
import leo.utils.toast.CustomToast;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Implements CEO; this activity is passed to each Agent, and the two Agent ids used here are the
 * reporterId values jobDone handles.
 */
public class MobilePOSActivity extends AppCompatActivity implements CEO {

    DrawerLayout dl;

    TextView txtMerchantName, txtCode, txtResult, txtMerchantNameShow, txtMerchantIdShow, txtTerminalIdShow, txtCardNoShow, txtCashAmountShow, txtInstallmentAmountShow, txtInstallmentCountShow;
    MarqueTextView txtName;
    EditText txtExpY, txtExpM, txtCvv2, txtInstallmentAmount, txtCashAmount, txtPin;
    Button btnConfirm, btnNext, btnEdit, btnEditAgain;
    GifImageView gifView;
    ImageView imgInvalid, imgValid, imgWarning, imgResultSuccess, imgResultFailed, imgQRCode;
    FrameLayout frmPayment, frmConfirmPayment, frmResult;
    Spinner spnInstallmentCount;
    /**
     * cardNo comes from the "Data" intent extra. merchantName, merchantId and terminalId are
     * filled by a successful merchant lookup, and merchantName and merchantId are reset to null
     * when it fails, which is what validateParams checks. qrCode holds the last scanned contents.
     */
    String cardNo, merchantName, merchantId, terminalId, qrCode;
    LinearLayout linQRCode;

    IntentIntegrator qrScan;

    /**
     * Bound to the main looper, so runnables posted through it run on the UI thread; handed out by
     * getHandler.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Built by the Next button and read by the Confirm task and by the success branch of jobDone;
     * null until Next passes validation once.
     */
    JSONObject paymentPackage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_pos);

        linQRCode = findViewById(R.id.linQRCode);
        imgQRCode = findViewById(R.id.imgQRCode);

        frmPayment = findViewById(R.id.frmPayment);

        txtMerchantName = findViewById(R.id.txtMerchantName);
        txtCode = findViewById(R.id.txtCode);
        txtExpY = findViewById(R.id.txtExpY);
        txtExpM = findViewById(R.id.txtExpM);
        txtCvv2 = findViewById(R.id.txtCvv2);
        txtPin = findViewById(R.id.txtPin);

        imgWarning = findViewById(R.id.imgWarning);
        imgInvalid = findViewById(R.id.imgInvalid);
        imgValid = findViewById(R.id.imgValid);
        imgResultFailed = findViewById(R.id.imgResultFailed);
        imgResultSuccess = findViewById(R.id.imgResultSuccess);

        gifView = findViewById(R.id.gifView);

        spnInstallmentCount = findViewById(R.id.spnInstallmentCount);

        txtInstallmentAmount = findViewById(R.id.txtInstallmentAmount);
        txtCashAmount = findViewById(R.id.txtCashAmount);

        btnNext = findViewById(R.id.btnNext);

        frmConfirmPayment = findViewById(R.id.frmConfirmPayment);

        btnConfirm = findViewById(R.id.btnConfirm);

        btnEdit = findViewById(R.id.btnEdit);

        btnEditAgain = findViewById(R.id.btnEditAgain);

        frmResult = findViewById(R.id.frmResult);

        txtResult = findViewById(R.id.txtResult);

        txtMerchantNameShow = findViewById(R.id.txtMerchantNameShow);
        txtMerchantIdShow = findViewById(R.id.txtMerchantIdShow);
        txtTerminalIdShow = findViewById(R.id.txtTerminalIdShow);
        txtCardNoShow = findViewById(R.id.txtCardNoShow);
        txtCashAmountShow = findViewById(R.id.txtCashAmountShow);
        txtInstallmentAmountShow = findViewById(R.id.txtInstallmentAmountShow);
        txtInstallmentCountShow = findViewById(R.id.txtInstallmentCountShow);

        Bundle extra = getIntent().getExtras();

        // When a card number arrives, any expiry month and year saved by DataCenter.setCardDetail
        // after an earlier successful payment are prefilled; a failed lookup only logs and leaves
        // the fields as they were.
        if (extra != null) {
            cardNo = extra.getString("Data");
            txtCode.setText("شماره کارت: " + StringUtils.convertNumberToPersian(cardNo));

            try {
                JSONObject cardDetails = DataCenter.getCardDetail(cardNo);

                if (cardDetails != null) {
                    txtExpM.setText(cardDetails.getString("expMonth"));
                    txtExpY.setText(cardDetails.getString("expYear"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Both places that read these fields strip commas before use, so text such as "1,250,000"
        // is handled as "1250000".
        txtCashAmount.addTextChangedListener(new MoneyTextWatcher(txtCashAmount));
        txtInstallmentAmount.addTextChangedListener(new MoneyTextWatcher(txtInstallmentAmount));

        qrScan = new IntentIntegrator(this);

        // Scanning starts immediately, so the screen opens on the scanner; a cancelled scan
        // finishes the activity, see onActivityResult.
        scanQRCode();

        txtMerchantName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the merchant name rescans; cancelling this rescan also closes the whole
                // screen.
                scanQRCode();
            }
        });

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns from the summary to the form with the fields intact; pressing Next again
                // rebuilds paymentPackage from them.
                frmConfirmPayment.setVisibility(View.GONE);
                frmPayment.setVisibility(View.VISIBLE);
            }
        });

        btnEditAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding btnEditAgain here matters because jobDone uses its visibility to choose
                // the success or failure icon for the next result.
                frmResult.setVisibility(View.GONE);
                frmPayment.setVisibility(View.VISIBLE);
                btnEditAgain.setVisibility(View.GONE);
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The payment call runs off the UI thread; an exception is logged and becomes a
                // null result, which jobDone shows as a generic failure.
                Task task = new Task() {
                    @Override
                    public Object runTask() {

                        JSONObject result = null;

                        try {
                            result = DataCenter.creditPayment(paymentPackage);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        return result;
                    }
                };

                // The id "CREDIT_PAYMENT" routes the result to the payment branch of jobDone.
                Agent agent = new Agent(task, "CREDIT_PAYMENT", MobilePOSActivity.this, "در حال انجام عملیات\nلطفا صبور باشید");
                agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // validateParams also guarantees the spinner has an adapter, because merchantName
                // and merchantId survive only when the same jobDone branch that sets the adapter
                // finishes without an exception.
                if (validateParams()) {
                    try {
                        if (txtCashAmount.getText().toString().trim() == "") {
                            txtCashAmount.setText("0");
                        }

                        if (txtInstallmentAmount.getText().toString().trim() == "") {
                            txtInstallmentAmount.setText("0");
                        }

                        // A fresh package replaces any earlier one, so after Edit and Next only
                        // the current field values are sent.
                        paymentPackage = new JSONObject();

                        paymentPackage.put("pan", cardNo.trim());
                        paymentPackage.put("pin", txtPin.getText().toString().trim());
                        paymentPackage.put("merchantQRCode", qrCode);
                        // Commas are stripped, so "1,250,000" is sent as "1250000".
                        paymentPackage.put("cashAmount", txtCashAmount.getText().toString().trim().replaceAll(",", ""));
                        paymentPackage.put("installmentAmount", txtInstallmentAmount.getText().toString().trim().replaceAll(",", ""));
                        // Parses the selected spinner text back to a number, e.g. "6" becomes 6.
                        paymentPackage.put("installmentCount", Integer.valueOf(spnInstallmentCount.getSelectedItem().toString()));
                        paymentPackage.put("cvv2", txtCvv2.getText().toString().trim());
                        paymentPackage.put("expMonth", txtExpM.getText().toString());
                        paymentPackage.put("expYear", txtExpY.getText().toString());

                        // Fills the confirmation summary from the merchant fields and from the
                        // package just built, so the user sees exactly what Confirm will send.
                        txtMerchantNameShow.setText(StringUtils.convertNumberToPersian(merchantName));
                        txtMerchantIdShow.setText(StringUtils.convertNumberToPersian(merchantId));
                        txtTerminalIdShow.setText(StringUtils.convertNumberToPersian(terminalId));
                        txtCardNoShow.setText(StringUtils.convertNumberToPersian(paymentPackage.getString("pan")));
                        txtCashAmountShow.setText(StringUtils.formatSimpleMoney(paymentPackage.getString("cashAmount")));
                        txtInstallmentAmountShow.setText(StringUtils.formatSimpleMoney(paymentPackage.getString("installmentAmount")));
                        txtInstallmentCountShow.setText(StringUtils.convertNumberToPersian(paymentPackage.getString("installmentCount")));

                        frmPayment.setVisibility(View.GONE);
                        frmConfirmPayment.setVisibility(View.VISIBLE);

                        // Hides the keyboard so it does not cover the summary frame.
                        hideKeyboard();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Hides the soft keyboard for whichever view holds focus; with no focused view nothing
     * happens, and any exception is swallowed.
     */
    private void hideKeyboard() {
        try {
            View view = this.getCurrentFocus();

            if (view != null) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(MobilePOSActivity.this.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Handles results from both background tasks; dataContainer is the object the Task returned,
     * which is null when its DataCenter call threw.
     */
    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {
        if (reporterId != null) {
            if (reporterId.equals("GET_MERCHANT_DETAILS")) {
                // The loading animation started by scanQRCode is hidden whatever the outcome.
                gifView.setVisibility(View.GONE);

                if (dataContainer != null) {
                    try {
                        JSONObject merchantDetails = (JSONObject) dataContainer;

                        merchantName = merchantDetails.getString("merchantName");
                        merchantId = merchantDetails.getString("merchantId");
                        terminalId = merchantDetails.getString("terminalId");
                        txtMerchantName.setText(merchantName);

                        // A validCount array from the server limits the installment choices, e.g.
                        // [3, 6, 12] yields spinner entries "3", "6" and "12".
                        if (merchantDetails.has("validCount")) {
                            JSONArray validCountList = merchantDetails.getJSONArray("validCount");

                            List<String> vcl = new ArrayList<String>();

                            for (int i = 0; i < validCountList.length(); ++i) {
                                vcl.add(validCountList.getInt(i) + "");
                            }

                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                                                                        this,
                                                                        android.R.layout.simple_spinner_item,
                                                                        vcl
                                                                    );
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            spnInstallmentCount.setAdapter(dataAdapter);
                        }
                        else {
                            List<String> vcl = new ArrayList<String>();

                            // Without validCount, i runs from 1 to 20 inclusive, giving 20 entries
                            // "1" through "20".
                            for (int i = 1; i < 21; ++i) {
                                vcl.add(i + "");
                            }

                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                                                                        this,
                                                                        android.R.layout.simple_spinner_item,
                                                                        vcl
                                                                    );
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            spnInstallmentCount.setAdapter(dataAdapter);
                        }

                        imgValid.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        // A missing key or wrong type lands here; clearing merchantId and
                        // merchantName makes validateParams reject Next until a later scan
                        // succeeds.
                        ex.printStackTrace();
                        txtMerchantName.setText("بارکد اسکن شده معتبر نیست. مجددا تلاش نمائید.");
                        imgWarning.setVisibility(View.VISIBLE);
                        merchantId = null;
                        merchantName = null;
                    }
                } else {
                    txtMerchantName.setText("بارکد اسکن شده معتبر نیست. مجددا تلاش نمائید.");
                    imgWarning.setVisibility(View.VISIBLE);
                    merchantId = null;
                    merchantName = null;
                }
            } else if (reporterId.equals("CREDIT_PAYMENT")) {
                // Both result icons and the receipt QR are hidden first so visuals from a previous
                // result do not remain.
                imgResultSuccess.setVisibility(View.GONE);
                imgResultFailed.setVisibility(View.GONE);
                linQRCode.setVisibility(View.GONE);

                if (dataContainer != null) {
                    try {
                        JSONObject paymentResult = (JSONObject) dataContainer;
                        String description = "";

                        // Only responseCode "000" counts as success; any other code shows the
                        // server description and reveals btnEditAgain, which later selects the
                        // failure icon.
                        if (!paymentResult.getString("responseCode").equals("000")) {
                            btnEditAgain.setVisibility(View.VISIBLE);
                            description = paymentResult.getString("description");
                        }
                        else {
                            description = "عملیات خرید با موفقیت انجام شد.";
                        }

                        // A tracking line is appended only when response exists, is non-empty and
                        // is not the text "null" in any case, which is how a JSON null reads
                        // through getString.
                        if (paymentResult.has("response") && !paymentResult.getString("response").equals("") && !paymentResult.getString("response").equalsIgnoreCase("null")) {
                            description += "\nکد رهگیری: " + paymentResult.getString("response");

                            if (paymentResult.getString("responseCode").equals("000")) {
                                // On success the expiry just used is saved against the card, and
                                // onCreate reads it back to prefill the next payment with that
                                // card.
                                JSONObject cardDetails = new JSONObject();
                                cardDetails.put("expMonth", paymentPackage.getString("expMonth"));
                                cardDetails.put("expYear", paymentPackage.getString("expYear"));
                                DataCenter.setCardDetail(cardNo, cardDetails);

                                QRCodeWriter writer = new QRCodeWriter();
                                try {
                                    // Encodes the description field into a 256 by 256 QR; width
                                    // and height are read back from the matrix, and each cell
                                    // becomes one black or white pixel, so 256 by 256 takes 65,536
                                    // setPixel calls.
                                    BitMatrix bitMatrix = writer.encode(paymentResult.getString("description"), BarcodeFormat.QR_CODE, 256, 256);
                                    int width = bitMatrix.getWidth();
                                    int height = bitMatrix.getHeight();
                                    Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                                    for (int x = 0; x < width; x++) {
                                        for (int y = 0; y < height; y++) {
                                            bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                                        }
                                    }

                                    imgQRCode.setImageBitmap(bmp);
                                    linQRCode.setVisibility(View.VISIBLE);
                                } catch (WriterException e) {
                                    // If encoding fails, the receipt QR stays hidden but the
                                    // result text is still shown.
                                    e.printStackTrace();
                                }
                            }
                        }

                        txtResult.setText(StringUtils.convertNumberToPersian(description));
                    } catch (Exception ex) {
                        txtResult.setText("بروز خطا در انجام عملیات خرید");
                        btnEditAgain.setVisibility(View.VISIBLE);
                        ex.printStackTrace();
                    }
                } else {
                    txtResult.setText("بروز خطا در انجام عملیات خرید");
                    btnEditAgain.setVisibility(View.VISIBLE);
                }

                // Switches to the result frame for every outcome, success or failure.
                frmConfirmPayment.setVisibility(View.GONE);
                frmResult.setVisibility(View.VISIBLE);

                // btnEditAgain still hidden means no failure path ran in this branch; its own
                // click handler hides it again before a retry.
                if (btnEditAgain.getVisibility() == View.GONE)
                    imgResultSuccess.setVisibility(View.VISIBLE);
                else
                    imgResultFailed.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public Context getContext() {
        // The activity itself serves as the context.
        return this;
    }

    /**
     * Resets the merchant status line and the three status icons and shows the loading animation
     * before handing off to the ZXing scanner; jobDone's merchant branch hides the animation
     * again.
     */
    private void scanQRCode() {
        txtMerchantName.setText("در حال اعتبار سنجی پذیرنده...");
        imgInvalid.setVisibility(View.GONE);
        imgValid.setVisibility(View.GONE);
        imgWarning.setVisibility(View.GONE);

        gifView.setVisibility(View.VISIBLE);

        qrScan.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for request codes that are not a ZXing scan, so other
        // activity results are ignored.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (result != null) {
            qrCode = result.getContents();

            // Null contents means the scan was cancelled, and the activity closes.
            if (qrCode == null) {
                finish();
                return;
            }

            // The merchant lookup runs in the background; an exception yields null, which jobDone
            // reports as an invalid barcode.
            Task task = new Task() {
                @Override
                public Object runTask() {

                    JSONObject merchantInfo = null;

                    try {
                        merchantInfo = DataCenter.getMerchantDetails(result.getContents());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    return merchantInfo;
                }
            };

            // Reported back under "GET_MERCHANT_DETAILS".
            Agent agent = new Agent(task, "GET_MERCHANT_DETAILS", MobilePOSActivity.this, "در حال بارگذاری جزئیات", true);
            agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, showing one warning toast for
     * it; returns true only when every check passes.
     */
    private boolean validateParams() {
        boolean isValid = true;

        // Both fields are null until a merchant lookup succeeds and are nulled again when one
        // fails.
        if (merchantId == null || merchantName == null) {
            isValid = false;
            CustomToast.makeText(this, "لطفا بارکد پذیرنده را اسکن کنید", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
        } else if (txtCashAmount.getText().toString().trim().equals("") || (!txtCashAmount.getText().toString().replaceAll(",", "").matches("\\d+"))) {
            isValid = false;
            CustomToast.makeText(this, "مبلغ نقدی باید مقداری عددی داشته باشد", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
        } else if (txtInstallmentAmount.getText().toString().trim().equals("") || (!txtInstallmentAmount.getText().toString().replaceAll(",", "").matches("\\d+"))) {
            isValid = false;
            CustomToast.makeText(this, "مبلغ اقساطی باید مقداری عددی داشته باشد", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
        } else if (txtPin.getText().toString().trim().equals("") || (!txtPin.getText().toString().matches("\\d+"))) {
            isValid = false;
            CustomToast.makeText(this, "رمز عبور باید عددی باشد", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
        } else if (txtCvv2.getText().toString().trim().equals("") || (!txtCvv2.getText().toString().matches("\\d+"))) {
            isValid = false;
            CustomToast.makeText(this, "CVV2 باید عددی باشد", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
        } else if (txtExpM.getText().toString().trim().equals("") || (!txtExpM.getText().toString().matches("\\d+"))) {
            isValid = false;
            CustomToast.makeText(this, "ماه انقضا باید عددی باشد", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
        } else if (Integer.valueOf(txtExpM.getText().toString().trim()) < 1 || Integer.valueOf(txtExpM.getText().toString().trim()) > 12) {
            isValid = false;
            CustomToast.makeText(this, StringUtils.convertNumberToPersian("ماه انقضا باید بین اعداد 1 تا 12 باشد"), Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
        } else if (txtExpY.getText().toString().trim().equals("") || (!txtExpY.getText().toString().matches("\\d+"))) {
            isValid = false;
            CustomToast.makeText(this, "سال انقضا باید عددی باشد", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
        }

        return isValid;
    }
}
