/*
 * Collects a payment id and an amount, asks the server for an order id through background Agent
 * tasks, and opens the payment page in WebActivity. onCreate reads the intent extras to pick the
 * gateway gw and to fill in or lock the fields; for a settlement it also fetches the amount in the
 * background. btnConfirmOnClick checks the input and starts either a zero-amount settlement or an
 * order-id request. Each Agent reports to jobDone under its reporter id, and jobDone updates the
 * screen, opens the gateway or finishes. When the caller asked for a result, onActivityResult
 * fetches the outcome for the stored orderId and returns it through setResult.
 */
package com.syvelio.mobileapp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvelio.mobileapp.constants.Constants;
import com.syvelio.mobileapp.data.DataCenter;
import com.syvelio.mobileapp.interfaces.DrawerActivityInterface;

import java.math.BigDecimal;

import leo.component.addon.MoneyTextWatcher;
import leo.utils.agent.Agent;
import leo.utils.ceo.CEO;
import leo.utils.task.Task;
import leo.utils.toast.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity implements DrawerActivityInterface, CEO {

    /**
     * Minimum for a non-zero payment, checked in btnConfirmOnClick; jobDone also raises a fetched
     * settlement amount that lies between zero and this value up to it.
     */
    private static final BigDecimal leastPayment = new BigDecimal("1000");

    EditText txtInsuranceAmount, txtPaymentId;
    LinearLayout linInfo, linPay;
    boolean renderInfo = false;
    Button btnConfirm;
    Button btnShowInstallment;
    /**
     * Static, so every instance of this activity in the process shares it. jobDone sets it when an
     * order request succeeds, and onActivityResult reads it to fetch that order's outcome.
     */
    static String orderId;
    String amount = null;
    /**
     * When true the activity stays open while the gateway page runs and hands the payment result
     * back to its caller; when false it finishes as soon as the page opens.
     */
    boolean forResult = false;
    String optionalData = null;
    TextView txtHint;
    /**
     * Chooses which DataCenter call and arguments btnConfirmOnClick uses; onCreate sets it from
     * the "ExtraData" extra.
     */
    Constants.PaymentGateway gw = Constants.PaymentGateway.MI_INSURANCE;

    /**
     * payId comes from the "PayId" extra and is used for settlement and travel insurance;
     * paymentId mirrors txtPaymentId and is read again from the field on every confirm.
     */
    String payId, paymentId;

    DrawerLayout dl;

    /**
     * Bound to the main looper and handed out by getHandler as part of the CEO contract.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_installment);

        txtInsuranceAmount = findViewById(R.id.txtInsuranceAmount);
        txtPaymentId = findViewById(R.id.txtPaymentId);
        dl = findViewById(R.id.dl);

        // linInfo and linPay are alternative panels: the info panel takes the pay panel's place
        // when there is nothing to pay.
        linInfo = findViewById(R.id.linInfo);
        linPay = findViewById(R.id.linPay);
        linInfo.setVisibility(View.INVISIBLE);

        btnShowInstallment = findViewById(R.id.btnShowInstallment);
        btnConfirm = findViewById(R.id.btnConfirm);
        btnShowInstallment.setVisibility(View.GONE);

        // btnConfirmOnClick strips commas from this text before parsing it as a BigDecimal.
        txtInsuranceAmount.addTextChangedListener(new MoneyTextWatcher(txtInsuranceAmount));
        txtHint = findViewById(R.id.txtHint);
        linInfo.setVisibility(View.GONE);


        // Without "ExtraData" (or with no extras at all, from the menu), the gateway is
        // MI_INSURANCE.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("Data")) {
                // A payment id passed in by the caller is fixed: the field shows it and is
                // disabled.
                paymentId = b.getString("Data").trim();
                txtPaymentId.setText(paymentId);
                txtPaymentId.setEnabled(false);
            }
            if (b.containsKey("ForResult"))
                forResult = b.getBoolean("ForResult");
            if (b.containsKey("OptionalData"))
                optionalData = b.getString("OptionalData");
            if (b.containsKey("ExtraData")) {
                txtHint.setText("لطفا در صفحه بعد، درگاه بانک ملت را انتخاب نمائید.");
                try {
                    String data = b.getString("ExtraData");
                    // Settlement: the amount is not known yet, so the field is locked and jobDone
                    // fills it in under "SETTLEMENT" once getSettlementAmount returns.
                    if (data.equals("Settlement")) {
                        gw = Constants.PaymentGateway.MI_CREDIT_SETTLEMENT;
                        payId = b.getString("PayId");
                        txtInsuranceAmount.setEnabled(false);
                        Task loadAmount = new Task() {
                            @Override
                            public Object runTask() {
                                return DataCenter.getSettlementAmount(paymentId, payId);
                            }
                        };
                        Agent a = new Agent(loadAmount, "SETTLEMENT", this, "در حال ثبت اطلاعات");
                        a.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else if (data.equals("IssueTravelInsurance")) {
                        gw = Constants.PaymentGateway.MI_ISSUE_TRAVEL_INSURANCE;
                        payId = b.getString("PayId");
                        amount = b.getString("Amount");
                        optionalData = b.getString("OptionalData");
                        txtInsuranceAmount.setText(amount);
                        txtInsuranceAmount.setEnabled(false);
                    } else {
                        // Any other ExtraData is parsed as JSON holding a "sum" string and an
                        // "installment" array; a JSONException is caught below, leaving gw as
                        // MI_CREDIT with the fields as set so far.
                        gw = Constants.PaymentGateway.MI_CREDIT;
                        JSONObject j = new JSONObject(data);
                        txtInsuranceAmount.setText(j.getString("sum"));
                        // The test compares text, so only the exact string "0" shows the info
                        // panel; "0.0" still counts as an amount to pay.
                        if (!j.getString("sum").equals("0")) {
                            btnShowInstallment.setVisibility(View.VISIBLE);
                            btnShowInstallment.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent i = new Intent(PaymentActivity.this, InstallmentListActivity.class);
                                        // The installment array is read when the button is
                                        // clicked; if the key is missing, the exception is caught
                                        // and no screen opens.
                                        i.putExtra("Installment", j.getJSONArray("installment").toString());
                                        startActivity(i);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            linInfo.setVisibility(View.VISIBLE);
                            linPay.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                gw = Constants.PaymentGateway.MI_INSURANCE;
                txtHint.setText("لطفا در صفحه بعد، درگاه بانک پارسیان را انتخاب نمائید.");
            }
        }
    }

    @Override
    public DrawerLayout getDrawer() {
        return dl;
    }

    /**
     * Both fields must be non-blank, or a warning toast appears. A settlement whose amount is
     * exactly "0" skips the minimum check. Otherwise "1,500" becomes 1500, which is at least 1000,
     * and an order id is requested; "999" only shows the minimum-amount warning.
     */
    public void btnConfirmOnClick(View view) {
        if (!txtInsuranceAmount.getText().toString().trim().equals("") &&
                !txtPaymentId.getText().toString().trim().equals("")) {

            // Final so the anonymous Task can capture it; it hides the amount field inside this
            // method.
            final String amount = txtInsuranceAmount.getText().toString().trim().replace(",", "");
            // The pay id the user typed (from the menu) or the locked one from "Data".
            paymentId = txtPaymentId.getText().toString().trim();
            if (gw== Constants.PaymentGateway.MI_CREDIT_SETTLEMENT && amount.equals("0")){
                Task saveOnZeroAmount = new Task() {
                    @Override
                    public Object runTask() {
                        return DataCenter.settlementOnZeroAmount(payId, gw, paymentId);
                    }
                };
                Agent a = new Agent(saveOnZeroAmount, "SETTLEMENT_ON_ZERO_AMOUNT", this, "در حال ثبت اطلاعات");
                a.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else {
                if (new BigDecimal(amount).compareTo(leastPayment) < 0) {
                    CustomToast.makeText(this, "مبلغ پرداختی نباید کمتر از " + leastPayment.toPlainString() + " ریال باشد", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                } else {
                    Task getId = new Task() {
                        @Override
                        public Object runTask() {
                            JSONObject res = null;
                            // MI_CREDIT and MI_INSURANCE send paymentId and the typed amount. A
                            // settlement sends payId with no amount and passes paymentId last.
                            // Travel insurance also sends optionalData parsed as JSON; if parsing
                            // fails, res stays null, and a null data container reaching jobDone
                            // brings up the generic order error toast.
                            switch (gw) {
                                case MI_CREDIT:
                                    res = DataCenter.getOrderIdForPayment(paymentId, new BigDecimal(amount), gw, null);
                                    break;
                                case MI_INSURANCE:
                                    res = DataCenter.getOrderIdForPayment(paymentId, new BigDecimal(amount), gw, null);
                                    break;
                                case MI_CREDIT_SETTLEMENT:
                                    res = DataCenter.getOrderIdForPayment(payId, null, gw, paymentId);
                                    break;
                                case MI_ISSUE_TRAVEL_INSURANCE:
                                    try {
                                        res = DataCenter.getOrderIdForPayment(paymentId, new BigDecimal(amount), gw, null, new JSONObject(optionalData));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                            return res;
                        }
                    };
                    // The Agent runs the task on the thread pool and reports to jobDone with
                    // reporter id "GET_ORDER_ID", along with a progress message.
                    Agent a = new Agent(getId, "GET_ORDER_ID", this, "در حال ثبت اطلاعات");
                    a.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } else
            CustomToast.makeText(this, "لطفا اطلاعات را کامل وارد کنید", Toast.LENGTH_LONG, CustomToast.AlertType.WARNING).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When renderInfo is set, the info panel takes the pay panel's place each time the screen
        // comes back to the front.
        if (renderInfo) {
            linInfo.setVisibility(View.VISIBLE);
            linPay.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void jobDone(String reporterId, String jobState, Object dataContainer, Object whoAmI) {
        if (dataContainer != null) {
            if (reporterId != null) {
                if (dataContainer != null) {
                    if (reporterId.equals("SETTLEMENT")) {
                        // The fraction is cut off as text before the clamp. For example "1500.75"
                        // becomes 1500 and stays; 500 is raised to 1000; 0 stays 0, so confirming
                        // then takes the zero-amount settlement path.
                        Object temp = (dataContainer.toString().contains(".")) ? dataContainer.toString().substring(0, dataContainer.toString().indexOf(".")) : dataContainer;
                        BigDecimal amount = new BigDecimal(temp.toString());
                        if (amount.compareTo(leastPayment) < 0 && amount.compareTo(BigDecimal.ZERO) > 0)
                            amount = leastPayment;
                        txtInsuranceAmount.setText(amount.toPlainString());
                    } else if (reporterId.equals("SETTLEMENT_ON_ZERO_AMOUNT")) {
                        // Shows the server's reply, also cut at the first '.', then closes the
                        // screen.
                        CustomToast.makeText(this,  ((dataContainer.toString().contains("."))? dataContainer.toString().substring(0, dataContainer.toString().indexOf(".")):dataContainer).toString(), Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                        finish();
                    }else if (reporterId.equals("ORDER_RESULT")) {
                        // The result JSON goes back to the caller as the "Result" extra on the
                        // launching intent, with RESULT_OK.
                        JSONObject r = (JSONObject) dataContainer;
                        Intent i = getIntent();
                        i.putExtra("Result", r.toString());
                        setResult(RESULT_OK, i);
                        finish();
                    } else if (reporterId.equals("GET_ORDER_ID")) {
                        JSONObject jOrder = (JSONObject) dataContainer;
                        if (jOrder != null) {
                            try {
                                String resultCode = jOrder.getString("responseCode");
                                // "01" opens the gateway page in WebActivity with request code 1,
                                // which onActivityResult matches. "52" means the payment id was
                                // rejected.
                                if (resultCode.equals("01")) {
                                    // Stored before the page is launched so onActivityResult can
                                    // query this order later.
                                    orderId = jOrder.getString("orderId");
                                    Intent browserIntent = new Intent(this, WebActivity.class);
                                    // The gateway address is Constants.PAYMENT_DRIVER_URL with the
                                    // order id as the ORDER_ID query parameter.
                                    browserIntent.putExtra("Data", Constants.PAYMENT_DRIVER_URL + "?ORDER_ID=" + jOrder.getString("orderId"));
                                    startActivityForResult(browserIntent, 1);
                                    // Callers that expect no result get this activity closed as
                                    // soon as the payment page opens.
                                    if (!forResult)
                                        finish();
                                    // Runs after every successful order request, whether or not
                                    // the activity has just finished.
                                    DataCenter.resetReloadMapForKey("INSURANCE_INSTALLMENT_");
                                } else if (resultCode.equals("52")) {
                                    CustomToast.makeText(this, "شناسه پرداخت صحیح نمی باشد.", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                                } else
                                    CustomToast.makeText(this, "خطا در ثبت سفارش پرداخت", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else
                            CustomToast.makeText(this, "خطا در ثبت سفارش پرداخت", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                    }
                } else {
                    CustomToast.makeText(this, "بروز خطا، لطفا مجددا تلاش فرمائید.", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                    finish();
                }
            }
        } else
            CustomToast.makeText(this, "خطا در ثبت سفارش پرداخت", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with forResult set fetches the outcome; without forResult the
        // activity finishes, and for any other request code it does nothing.
        if (requestCode == 1 && forResult) {
            Task getPaymentResult = new Task() {
                @Override
                public Object runTask() {
                    // orderId is static, so it still holds the value set by jobDone when this
                    // runs.
                    return DataCenter.getPaymentResult(orderId);
                }
            };
            Agent a = new Agent(getPaymentResult, "ORDER_RESULT", this, "در حال انجام عملیات\nلطفا صبور باشید");
            a.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (!forResult)
            finish();
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public Context getContext() {
        // Part of the CEO contract: this activity serves as the context.
        return this;
    }
}
