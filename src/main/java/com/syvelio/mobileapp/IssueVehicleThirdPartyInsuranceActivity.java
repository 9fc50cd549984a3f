/*
 * Walks the user through a four-panel flow for a third-party vehicle policy that arrives as an
 * InsuranceDetailsBean under a SafeBox key in the "Data" extra. showStep is the one place that
 * switches panels: it records the step, hides all four frames and shows the requested one. The
 * confirm buttons move forward through validateAndGoForward, and the backward button returns to
 * panel 1. The agent button opens MapsActivity for a result with request code 2. onActivityResult
 * fills the agent code from the returned merchant or, for request code 1, shows an order result.
 * Leaving takes two back presses within three seconds.
 */
package com.syvelio.mobileapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvelio.mobileapp.bean.InsuranceDetailsBean;
import com.syvelio.mobileapp.bean.MerchantBean;
import com.syvelio.mobileapp.data.DataCenter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import leo.component.textview.MarqueTextView;
import leo.utils.SafeBox;
import leo.utils.ceo.CEO;
import leo.utils.string.StringUtils;
import leo.utils.toast.CustomToast;

import org.json.JSONObject;

public class IssueVehicleThirdPartyInsuranceActivity extends AppCompatActivity implements CEO {

    DrawerLayout dl;
    MarqueTextView txtName;
    TextView txtCode;
    ImageView imgFace;
    /**
     * These frames are the flow's panels; showStep keeps exactly one visible for steps 1 to 4 and
     * none for any other number.
     */
    FrameLayout frmStep1, frmStep2, frmStep3, frmStep4;

    TextView txtProductName;
    TextView txtInsuranceNo;
    Button btnConfirmStep1;

    Button btnConfirmStep2;

    TextView txtResult;
    TextView txtInsuranceAmount;
    TextView txtProductDateFineAmount;
    TextView txtLateFineAmount;
    TextView txtPayableAmount;
    TextView txtNewInsuranceNo;
    TextView txtStartDate;
    TextView txtExpireDate;
    TextView txtDescription;
    Button btnConfirmStep3;
    ImageView imgResultFailed;
    ImageView imgResultSuccess;

    Button btnPickAgent;
    EditText txtCustomAgentCode;
    TextView txtAgentDetails;
    Button btnConfirmStep4, btnBackwardStep3;

    /**
     * Handed to MapsActivity through a SafeBox key when the agent button is pressed.
     */
    List<MerchantBean> agentList = new ArrayList<>();

    /**
     * Stays null when the Intent has extras but no "Data" key; it is set only in onCreate.
     */
    InsuranceDetailsBean oldInsuranceDetails = null;

    /**
     * Current panel number, written only by showStep; it starts at 1, so onCreate opens the first
     * panel.
     */
    int step = 1;

    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts at creation time, so a back press within three seconds of opening leaves at once.
     */
    Date lastPress = new Date();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_vehicle_third_party_insurance);

        /** UI references */
        txtName = findViewById(R.id.txtName);
        txtCode = findViewById(R.id.txtCode);
        imgFace = findViewById(R.id.imgFace);
        frmStep1 = findViewById(R.id.frmStep1);

        txtProductName = findViewById(R.id.txtProductName);
        txtInsuranceNo = findViewById(R.id.txtInsuranceNo);
        btnConfirmStep1 = findViewById(R.id.btnConfirmStep1);

        frmStep2 = findViewById(R.id.frmStep2);
        btnConfirmStep2 = findViewById(R.id.btnConfirmStep2);

        frmStep3 = findViewById(R.id.frmStep3);
        imgResultFailed = findViewById(R.id.imgResultFailed);
        imgResultSuccess = findViewById(R.id.imgResultSuccess);
        txtResult = findViewById(R.id.txtResult);
        txtInsuranceAmount = findViewById(R.id.txtInsuranceAmount);
        txtProductDateFineAmount = findViewById(R.id.txtProductDateFineAmount);
        txtLateFineAmount = findViewById(R.id.txtLateFineAmount);
        txtPayableAmount = findViewById(R.id.txtPayableAmount);
        txtNewInsuranceNo = findViewById(R.id.txtNewInsuranceNo);
        txtStartDate = findViewById(R.id.txtStartDate);
        txtExpireDate = findViewById(R.id.txtExpireDate);
        txtDescription = findViewById(R.id.txtDescription);
        btnConfirmStep3 = findViewById(R.id.btnConfirmStep3);

        frmStep4 = findViewById(R.id.frmStep4);
        btnPickAgent = findViewById(R.id.btnPickAgent);
        txtCustomAgentCode = findViewById(R.id.txtCustomAgentCode);
        txtAgentDetails = findViewById(R.id.txtAgentDetails);
        btnConfirmStep4 = findViewById(R.id.btnConfirmStep4);
        btnBackwardStep3 = findViewById(R.id.btnBackwardStep3);

        txtName.setText(DataCenter.getNameFamily());
        txtCode.setText(StringUtils.convertNumberToPersian(DataCenter.getNationalCode()));

        setPhoto();

        Bundle extra = getIntent().getExtras();
        if(extra != null) {
            if(extra.containsKey("Data")) {
                // The extra holds a SafeBox key, not the bean itself. The bean's policy number and
                // branch name fill panel 1.
                oldInsuranceDetails = (InsuranceDetailsBean) SafeBox.get(extra.getString("Data"));
                txtInsuranceNo.setText(oldInsuranceDetails.getPolicyNumber());
                txtProductName.setText(oldInsuranceDetails.getBranchName());
            }
        } else {
            // finish() does not end onCreate, so the listeners and showStep below still run before
            // the activity closes.
            CustomToast.makeText(this, "بروز خطا در بارگیری بیمه نامه", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
            finish();
        }
        btnConfirmStep1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndGoForward(1);
            }
        });
        btnConfirmStep2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndGoForward(2);
            }
        });
        btnConfirmStep3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndGoForward(3);
            }
        });
        btnConfirmStep4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndGoForward(4);
            }
        });
        btnBackwardStep3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStep(1);
            }
        });

        btnPickAgent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(IssueVehicleThirdPartyInsuranceActivity.this, MapsActivity.class);
                    // Request code 2 is what onActivityResult checks to read the picked agent;
                    // ForResult and Title are extras for MapsActivity.
                    i.putExtra("Data", SafeBox.put(agentList));
                    i.putExtra("ForResult", true);
                    i.putExtra("Title", "نمایندگی ها");
                    startActivityForResult(i, 2);
                } catch (Exception e) {e.printStackTrace();}
            }
        });

        showStep(step);
    }

    /** Private methods */
    private void validateAndGoForward(int stepIndex) {
        // Each confirm button passes its own panel number, and the flow moves to the next panel;
        // numbers other than 1 to 3 change nothing. If switching panels throws, the catch shows a
        // warning toast.
        try {
            if(stepIndex == 1) {
                showStep(2);
            } else if(stepIndex == 2) {
                showStep(3);
            } else if(stepIndex == 3) {
                showStep(4);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CustomToast.makeText(this, "بروز خطا در اعتبار سنجی اطلاعات", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
        }

    }
    /**
     * Hiding all four frames first makes the switch independent of the previous step, so going
     * from 3 back to 1 leaves only frmStep1 visible. A number outside 1 to 4, such as the 5 used
     * in onActivityResult, leaves every frame hidden.
     */
    private void showStep(int stepNo) {
        step = stepNo;
        frmStep1.setVisibility(View.GONE);
        frmStep2.setVisibility(View.GONE);
        frmStep3.setVisibility(View.GONE);
        frmStep4.setVisibility(View.GONE);
        switch (stepNo) {
            case 1: {
                frmStep1.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                txtInsuranceAmount.setText(StringUtils.formatSimpleMoney("1000000000"));
                frmStep2.setVisibility(View.VISIBLE);
                break;
            }
            case 3: {
                txtNewInsuranceNo.setText("1397/123/12888");
                // Shown again on every visit, because a failed result in onActivityResult hides
                // this button.
                btnConfirmStep3.setVisibility(View.VISIBLE);
                frmStep3.setVisibility(View.VISIBLE);
                break;
            }
            case 4: {
                frmStep4.setVisibility(View.VISIBLE);
                break;
            }
        }
    }
    private void setPhoto() {
        Bitmap photo = DataCenter.getPhoto();
        if (photo != null) {
            ImageView imageView = findViewById(R.id.imgFace);
            imageView.setImageBitmap(photo);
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

    /**
     * No code in this class hands the activity to an Agent or dialog that reports here, so the
     * callback has nothing to do.
     */
    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 expects a "Result" extra holding JSON with orderId and responseCode, and
        // optionally details.businessMessage. A responseCode of "00" counts as success and any
        // other code as failure.
        if (requestCode == 1) {
            // 5 matches no case in showStep, so all four frames are hidden while the result views
            // are filled.
            showStep(5);
            if(data != null && data.getExtras() != null) {
                try {
                    JSONObject res = new JSONObject(data.getExtras().getString("Result"));
                    String businessMessage = null;
                    // businessMessage is used only when details exists and contains it; otherwise
                    // the generic error text is appended.
                    if(res.has("details") && res.getJSONObject("details").has("businessMessage")) {
                        businessMessage = res.getJSONObject("details").getString("businessMessage");
                    }
                    // The order id line and the message are joined with a newline, and the whole
                    // text goes through StringUtils.convertNumberToPersian, order id included.
                    txtResult.setText(StringUtils.convertNumberToPersian("کد رهگیری درخواست شما: "+res.getString("orderId")+"\n"+(businessMessage == null ? "بروز خطا" : businessMessage)));
                    if(res.getString("responseCode").equals("00")) {
                        imgResultSuccess.setVisibility(View.VISIBLE);
                        imgResultFailed.setVisibility(View.GONE);
                        // On success the confirm button is shown and the backward button hidden.
                        // The failure paths below do the reverse, leaving the backward button as
                        // the way on.
                        btnConfirmStep3.setVisibility(View.VISIBLE);
                        btnBackwardStep3.setVisibility(View.GONE);
                        res.getJSONObject("details").getString("printUrl2");
                    } else {
                        imgResultSuccess.setVisibility(View.GONE);
                        imgResultFailed.setVisibility(View.VISIBLE);
                        btnConfirmStep3.setVisibility(View.GONE);
                        btnBackwardStep3.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A missing orderId or responseCode, or text that is not valid JSON, lands
                    // here and shows the same failure state as having no result data.
                    imgResultSuccess.setVisibility(View.GONE);
                    imgResultFailed.setVisibility(View.VISIBLE);
                    btnConfirmStep3.setVisibility(View.GONE);
                    btnBackwardStep3.setVisibility(View.VISIBLE);
                    txtResult.setText("بروز خطا در دریافت نتیجه عملیات");
                }
            } else {
                imgResultSuccess.setVisibility(View.GONE);
                imgResultFailed.setVisibility(View.VISIBLE);
                btnConfirmStep3.setVisibility(View.GONE);
                btnBackwardStep3.setVisibility(View.VISIBLE);
                txtResult.setText("بروز خطا در دریافت نتیجه عملیات");
            }
        } else if(requestCode == 2) {
            // Without returned data, the agent code field keeps its current text. Otherwise the
            // Data key is resolved through SafeBox to a MerchantBean, whose unique id fills the
            // field.
            if(data != null && data.getExtras() != null) {
                MerchantBean res = (MerchantBean) SafeBox.get(data.getExtras().getString("Data"));
                txtCustomAgentCode.setText(res.getUniqueId());
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Exit needs two presses at most 3000 ms apart. Presses at 0 and 2000 ms leave, while
        // presses at 0 and 4000 ms only show the warning twice, because each warning moves
        // lastPress forward.
        Date date = new Date();
        if(date.getTime() - lastPress.getTime() > 3000) {
            lastPress = date;
            CustomToast.makeText(this, "در صورت تمایل به انصراف، مجددا دکمه بازگشت را لمس کنید", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
        } else {
            super.onBackPressed();
        }
    }
}
