/*
 * Runs a six-screen wizard that collects trip, traveller, contact and agent details for a travel
 * insurance policy, prices it, sends it to payment and shows the outcome. Each screen is a
 * FrameLayout, and showStep makes one of them visible. Screens 2 and 5 also start background loads
 * whose results reach jobDone under the ids GET_PRICE and GET_AGENT, while GET_ZONE is loaded once
 * from onCreate. validateAndGoForward checks one screen's inputs, copies them into the shared
 * requestPackage and advances to the next screen. That package is serialized into the payment
 * intent, and onActivityResult turns the payment reply into screen 6 or turns a map pick into an
 * agent code.
 */
package com.syvelio.mobileapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syvelio.mobileapp.bean.MerchantBean;
import com.syvelio.mobileapp.bean.SimpleBean;
import com.syvelio.mobileapp.data.DataCenter;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import leo.component.datepicker.PersianDate;
import leo.component.datepicker.PersianDatePicker;
import leo.component.textview.MarqueTextView;
import leo.utils.SafeBox;
import leo.utils.ceo.CEO;
import leo.utils.string.StringUtils;
import leo.utils.task.Task;
import leo.utils.toast.CustomToast;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements CEO: each Agent created below is handed this activity along with a string id, and
 * jobDone branches on those same ids, while getHandler and getContext supply the main-looper
 * handler and this activity.
 */
public class IssueTravelInsuranceActivity extends AppCompatActivity implements CEO {

    /**
     * Passed unchanged to DataCenter.getAgents each time screen 5 opens.
     */
    static final String TravelInsuranceBranchCode = "810";
    static SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    Button btnBackwardStep2;
    Button btnBackwardStep5;
    Button btnBackwardStep6;
    Button btnConfirmStep1;
    Button btnConfirmStep2;
    Button btnConfirmStep3;
    Button btnConfirmStep4;
    Button btnConfirmStep5;
    Button btnConfirmStep6;
    Button btnGetPdf;
    Button btnPickAgent;
    /**
     * One SimpleBean per company whose data is the company's JSONObject, including its zone array;
     * the company spinner listener reads items from it by position.
     */
    ArrayAdapter<SimpleBean> cpzAdapter;
    FrameLayout frmStep1;
    FrameLayout frmStep2;
    FrameLayout frmStep3;
    FrameLayout frmStep4;
    FrameLayout frmStep5;
    FrameLayout frmStep6;
    ArrayAdapter<SimpleBean> genderAdapter;
    ImageView imgFace;
    ImageView imgResultFailed;
    ImageView imgResultSuccess;
    RadioButton rdoMe;
    RadioButton rdoMeAsPresenter;
    RadioButton rdoOthers;
    RadioButton rdoPresenter;
    Spinner spnCity;
    Spinner spnDestination;
    Spinner spnGender;
    Spinner spnProvince;
    Spinner spnSOSCompany;
    EditText txtAddress;
    TextView txtAgentDetails;
    TextView txtBirthDateLabel;
    EditText txtBirthPlace;
    EditText txtBirthdate;
    TextView txtCode;
    EditText txtCustomAgentCode;
    MarqueTextView txtDestinationLabel;
    EditText txtEmail;
    EditText txtEnFamily;
    EditText txtEnName;
    EditText txtFaFamily;
    EditText txtFaName;
    EditText txtGeorgianBirthDate;
    TextView txtInsuranceAmountLabel;
    EditText txtJalaliBirthDate;
    EditText txtMobile;
    MarqueTextView txtName;
    EditText txtNationalCode;
    EditText txtPassportNo;
    TextView txtPayableAmountLabel;
    EditText txtPeriod;
    TextView txtPeriodLabel;
    EditText txtPresenter;
    TextView txtResult;
    TextView txtSOSCompanyLabel;
    TextView txtTaxLabel;
    /**
     * Rebuilt every time a company is selected, so its items always belong to the current company;
     * the destination listener reads from it by position.
     */
    ArrayAdapter<SimpleBean> zAdapter;
    String orderId=null;
    boolean approvedPayment=false;

    /**
     * Raw agent records from the latest GET_AGENT load. It stays empty until screen 5 has been
     * opened and that load has returned, so agent code lookups return null before then.
     */
    JSONArray agents=new JSONArray();

    /**
     * Accumulates the whole order. Screen 1 adds the duration and both birth dates, the spinners
     * add company and zone, GET_PRICE adds the amounts, screens 3 and 4 add identity and contact
     * data, and screen 5 adds presenter and agent. It is never cleared, so going back and
     * confirming again overwrites keys in place rather than starting over.
     */
    JSONObject requestPackage = new JSONObject();

    /**
     * Holds only the agents that have coordinates, as MerchantBeans for the map screen; it is
     * rebuilt on every GET_AGENT result.
     */
    List<MerchantBean> agentList = new ArrayList<MerchantBean>();

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread; getHandler
     * returns it.
     */
    Handler handler=new Handler(Looper.getMainLooper());

    /**
     * Index of the visible screen, from 1 to 6, written only by showStep.
     */
    int step=1;
    /**
     * Set only by pickBirthday once a complete date is chosen. Screen 1 validation reads its
     * formats directly, so a null here throws and ends in the generic validation toast.
     */
    PersianDate bd=null;
    /**
     * Binds the views and fills the header with the signed-in user's name, national code in
     * Persian digits, and photo. It then shows screen 1 and starts the GET_ZONE load; the company
     * and destination spinners stay empty until jobDone handles that result. Every listener is
     * wired here, and the presenter choice defaults to the user.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_travel_insurance);
        txtName = findViewById(R.id.txtName);
        txtCode = findViewById(R.id.txtCode);
        imgFace = findViewById(R.id.imgFace);
        frmStep1 = findViewById(R.id.frmStep1);
        spnDestination = findViewById(R.id.spnDestination);
        txtPeriod = findViewById(R.id.txtPeriod);
        spnSOSCompany = findViewById(R.id.spnSOSCompany);
        txtBirthdate = findViewById(R.id.txtBirthdate);
        btnConfirmStep1 = findViewById(R.id.btnConfirmStep1);
        frmStep2 = findViewById(R.id.frmStep2);
        txtDestinationLabel = findViewById(R.id.txtDestinationLabel);
        txtPeriodLabel = findViewById(R.id.txtPeriodLabel);
        txtSOSCompanyLabel = findViewById(R.id.txtSOSCompanyLabel);
        txtBirthDateLabel = findViewById(R.id.txtBirthDateLabel);
        txtInsuranceAmountLabel = findViewById(R.id.txtInsuranceAmountLabel);
        txtTaxLabel = findViewById(R.id.txtTaxLabel);
        txtPayableAmountLabel = findViewById(R.id.txtPayableAmountLabel);
        btnConfirmStep2 = findViewById(R.id.btnConfirmStep2);
        btnBackwardStep2 = findViewById(R.id.btnBackwardStep2);
        btnBackwardStep5 = findViewById(R.id.btnBackwardStep5);
        btnBackwardStep6 = findViewById(R.id.btnBackwardStep6);
        frmStep3 = findViewById(R.id.frmStep3);
        rdoOthers = findViewById(R.id.rdoOthers);
        rdoMe = findViewById(R.id.rdoMe);
        txtResult = findViewById(R.id.txtResult);
        imgResultFailed = findViewById(R.id.imgResultFailed);
        imgResultSuccess = findViewById(R.id.imgResultSuccess);
        txtNationalCode = findViewById(R.id.txtNationalCode);
        txtJalaliBirthDate = findViewById(R.id.txtJalaliBirthDate);
        txtFaName = findViewById(R.id.txtFaName);
        txtFaFamily = findViewById(R.id.txtFaFamily);
        txtEnName = findViewById(R.id.txtEnName);
        txtEnFamily = findViewById(R.id.txtEnFamily);
        txtPassportNo = findViewById(R.id.txtPassportNo);
        txtGeorgianBirthDate = findViewById(R.id.txtGeorgianBirthDate);
        btnConfirmStep3 = findViewById(R.id.btnConfirmStep3);
        frmStep4 = findViewById(R.id.frmStep4);
        spnCity = findViewById(R.id.spnCity);
        spnProvince = findViewById(R.id.spnProvince);
        spnGender = findViewById(R.id.spnGender);
        txtAddress = findViewById(R.id.txtAddress);
        txtEmail = findViewById(R.id.txtEmail);
        btnConfirmStep4 = findViewById(R.id.btnConfirmStep4);
        frmStep5 = findViewById(R.id.frmStep5);
        btnConfirmStep5 = findViewById(R.id.btnConfirmStep5);
        frmStep6 = findViewById(R.id.frmStep6);
        rdoPresenter = findViewById(R.id.rdoPresenter);
        rdoMeAsPresenter = findViewById(R.id.rdoMeAsPresenter);
        txtPresenter = findViewById(R.id.txtPresenter);
        txtCustomAgentCode = findViewById(R.id.txtCustomAgentCode);
        btnConfirmStep6 = findViewById(R.id.btnConfirmStep6);

        txtName = findViewById(R.id.txtName);
        txtCode = findViewById(R.id.txtCode);
        btnPickAgent = findViewById(R.id.btnPickAgent);
        txtAgentDetails = findViewById(R.id.txtAgentDetails);

        txtBirthPlace=findViewById(R.id.txtBirthPlace);
        txtMobile=findViewById(R.id.txtMobile);
        btnGetPdf=findViewById(R.id.btnGetPdf);

        txtName.setText(DataCenter.getNameFamily());
        txtCode.setText(StringUtils.convertNumberToPersian(DataCenter.getNationalCode()));
        setPhoto();


        // Screen 1 is shown before the zone load starts; showStep(1) itself starts no background
        // work.
        showStep(1);

        Task task = new Task() {
            @Override
            public Object runTask() {
                return DataCenter.getAllTravelInsuranceCompanyPlusZone();
            }
        };

        // jobDone matches the id GET_ZONE to fill the company spinner. THREAD_POOL_EXECUTOR lets
        // this AsyncTask run alongside others instead of queuing behind them on the default serial
        // executor.
        leo.utils.agent.Agent agent = new leo.utils.agent.Agent(task, "GET_ZONE", IssueTravelInsuranceActivity.this, "در حال بارگذاری");
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        // Both focus and click open the picker. The first tap on an unfocused EditText only gives
        // it focus and fires no click, so the focus listener covers that tap, and the isFocused
        // check ignores focus being lost.
        txtBirthdate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(txtBirthdate.isFocused()){
                    pickBirthday();
                }
            }
        });

        txtBirthdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickBirthday();
            }
        });

        // The gender items carry 1 and 2 as data; validateAndGoForward(3) stores the selected
        // item's data under gender.
        List<SimpleBean> genderList=new ArrayList<SimpleBean>();
        genderList.add(new SimpleBean("مرد",1));
        genderList.add(new SimpleBean("زن",2));
        genderAdapter=new ArrayAdapter<SimpleBean>(this, android.R.layout.simple_spinner_item, genderList);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnGender.setAdapter(genderAdapter);


        // Both birth date fields on screen 3 are display-only and are filled from requestPackage,
        // so the date always comes from the picker on screen 1.
        txtGeorgianBirthDate.setEnabled(false);
        txtJalaliBirthDate.setEnabled(false);

        // Choosing the user locks the national code and Persian name fields and fills them from
        // DataCenter. The birth dates come from requestPackage; getString throws if screen 1 was
        // never confirmed, and that exception is only printed after the other fields are already
        // set.
        rdoMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){

                    try{

                        txtNationalCode.setEnabled(false);
                        txtFaName.setEnabled(false);
                        txtFaFamily.setEnabled(false);


                        txtNationalCode.setText(DataCenter.getNationalCode());
                        txtFaName.setText(DataCenter.getName());
                        txtFaFamily.setText(DataCenter.getFamily());

                        txtJalaliBirthDate.setText(requestPackage.getString("jalaliBirthDate"));
                        txtGeorgianBirthDate.setText(requestPackage.getString("gregorianBirthDate"));

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

        // Choosing someone else unlocks and clears the same three fields. The birth dates stay
        // those of screen 1 in either case.
        rdoOthers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    try{

                        txtNationalCode.setEnabled(true);
                        txtFaName.setEnabled(true);
                        txtFaFamily.setEnabled(true);


                        txtNationalCode.setText("");
                        txtFaName.setText("");
                        txtFaFamily.setText("");

                        txtJalaliBirthDate.setText(requestPackage.getString("jalaliBirthDate"));
                        txtGeorgianBirthDate.setText(requestPackage.getString("gregorianBirthDate"));


                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

        // The presenter field is editable only while rdoPresenter is checked. When
        // rdoMeAsPresenter is checked, screen 5 sends an empty presenter.
        rdoMeAsPresenter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    txtPresenter.setEnabled(false);
                }
            }
        });

        rdoPresenter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    txtPresenter.setEnabled(true);
                }
            }
        });

        // Opens the map with agentList, which holds only agents that have coordinates. The value
        // SafeBox.put returns travels as the Data extra, and request code 2 routes the pick back
        // to onActivityResult.
        btnPickAgent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try{
                    Intent mapsIntent=new Intent(IssueTravelInsuranceActivity.this, MapsActivity.class);
                    mapsIntent.putExtra("Data", SafeBox.put(IssueTravelInsuranceActivity.this.agentList));
                    mapsIntent.putExtra("ForResult", true);
                    mapsIntent.putExtra("Title","نمایندگی ها");
                    startActivityForResult(mapsIntent, 2);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        // Each edit re-runs the lookup, including text set from the map pick or from the fallback
        // code on screen 5. The field then shows either the agent's name, location and company, or
        // an invalid-code message.
        txtCustomAgentCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s=getAgentDetails(txtCustomAgentCode.getText().toString().trim());
                if(s==null){
                    s="کد نمایندگی معتبر نمی باشد.";
                }
                txtAgentDetails.setText(s);
            }
        });

        // Each confirm button validates only its own screen.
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
        btnConfirmStep5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndGoForward(5);
            }
        });
        // btnConfirmStep6 is made visible only after a 00 payment response, and it simply finishes
        // the activity.
        btnConfirmStep6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Checked after the listeners are attached, so rdoMeAsPresenter's listener runs and the
        // presenter field starts disabled.
        rdoMeAsPresenter.setChecked(true);

        // Every back button returns to screen 1, not to the previous screen. Confirming screen 1
        // again re-enters screen 2 and requests a new price from the current requestPackage.
        btnBackwardStep2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStep(1);
            }
        });
        btnBackwardStep5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStep(1);
            }
        });
        btnBackwardStep6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStep(1);
            }
        });



    }

    /**
     * Searches agents linearly for a StationNo equal to the code after trimming it and converting
     * Persian digits to Latin ones, so Persian digits typed for 1234 match "1234". The comparison
     * is exact, so "0123" does not match "123". It returns three lines of name, province and city,
     * and company, or null when nothing matches or agents is empty. A record missing any field
     * throws, is printed and is skipped.
     */
    private String getAgentDetails(String code){

        for(int c=0;c<agents.length();c++){
            try{
                String sc=agents.getJSONObject(c).getString("StationNo");
                if(sc.equals(StringUtils.convertPersianDigitToEnglish(code.trim())))
                    return  agents.getJSONObject(c).getString("FirstName")+" "+agents.getJSONObject(c).getString("LastName")+"\n"+
                            agents.getJSONObject(c).getString("ProvinceName")+"، "+agents.getJSONObject(c).getString("CityName")+
                            "\n"+agents.getJSONObject(c).getString("CompanyName");
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1){
            showStep(6);
            if(data!=null && data.getExtras()!=null){
                try{
                    JSONObject jResult=new JSONObject(data.getExtras().getString("Result"));

                    String bm=null;

                    // businessMessage is optional; without it a generic error text follows the
                    // order id.
                    if(
                            jResult.has("details") && jResult.getJSONObject("details").has("businessMessage")
                            ){
                        bm=jResult.getJSONObject("details").getString("businessMessage");
                    }

                    // The whole text goes through convertNumberToPersian so the order id is shown
                    // in Persian digits.
                    String res=StringUtils.convertNumberToPersian("کد رهگیری درخواست شما: "+jResult.getString("orderId")+"\n"+(bm==null?"بروز خطا":bm)+"");

                    txtResult.setText(res);
                    // Only responseCode "00" counts as success: it shows the success icon, the
                    // finish button and the document button, and hides the back button. Any other
                    // code, a parse failure or a missing extra shows the failure icon and the back
                    // button instead.
                    if(jResult.getString("responseCode").equals("00")){
                        imgResultSuccess.setVisibility(View.VISIBLE);
                        imgResultFailed.setVisibility(View.GONE);
                        btnConfirmStep6.setVisibility(View.VISIBLE);
                        btnBackwardStep6.setVisibility(View.GONE);
                        btnGetPdf.setVisibility(View.VISIBLE);

                        // printUrl2 is read only on success. If it is absent, getString throws and
                        // the catch below switches the screen to the failure layout even though
                        // the code was 00.
                        final String printUrl=jResult.getJSONObject("details").getString("printUrl2");

                        btnGetPdf.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // ACTION_VIEW hands the print URL to whichever installed app
                                // handles it.
                                Intent viewIntent =
                                        new Intent("android.intent.action.VIEW", Uri.parse(printUrl));

                                startActivity(viewIntent);
                            }
                        });

                    }else{
                        imgResultSuccess.setVisibility(View.GONE);
                        imgResultFailed.setVisibility(View.VISIBLE);
                        btnConfirmStep6.setVisibility(View.GONE);
                        btnBackwardStep6.setVisibility(View.VISIBLE);
                        btnGetPdf.setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    imgResultSuccess.setVisibility(View.GONE);
                    imgResultFailed.setVisibility(View.VISIBLE);
                    btnConfirmStep6.setVisibility(View.GONE);
                    btnBackwardStep6.setVisibility(View.VISIBLE);
                    txtResult.setText("بروز خطا در دریافت نتیجه عملیات");
                    btnGetPdf.setVisibility(View.GONE);
                }
            }else{
                // Reached when the payment screen returns no extras; the failure layout is shown
                // with a generic error text.
                imgResultSuccess.setVisibility(View.GONE);
                imgResultFailed.setVisibility(View.VISIBLE);
                btnConfirmStep6.setVisibility(View.GONE);
                btnBackwardStep6.setVisibility(View.VISIBLE);
                txtResult.setText("بروز خطا در دریافت نتیجه عملیات");
                btnGetPdf.setVisibility(View.GONE);
            }
        }else if(requestCode==2){
            // The picked marker comes back through SafeBox in the Data extra. Its getUniqueId
            // value goes into the agent code field, which fires the text watcher's lookup.
            if(data!=null && data.getExtras()!=null){
                MerchantBean mb=(MerchantBean) SafeBox.get(data.getExtras().getString("Data"));
                txtCustomAgentCode.setText(mb.getUniqueId());
            }

        }

    }

    /**
     * Dispatches background results by id. Each branch returns before the next one is tested, a
     * null id is ignored, and any exception escaping a branch ends in a generic warning toast.
     */
    @Override
    public void jobDone(String id, String msg, Object data, Object whoAmI) {
        try{

            if(id==null)
                return;

            // An errorCode of 0 means a price was returned. The amounts are parsed from strings as
            // BigDecimal, so no floating-point rounding occurs, and the tax shown is avarezPrice
            // plus taxPrice: "150000" and "900000" give 1050000. All three amounts are stored back
            // as plain strings, and totalAmount later becomes the payment Amount.
            if(id.equals("GET_PRICE")){
                if(data!=null ) {

                    try{
                        JSONObject j=(JSONObject) data;

                        if(j.getInt("errorCode")==0){

                            BigDecimal insuranceAmount=new BigDecimal(j.getString("grossPrice"));
                            BigDecimal taxAmount=new BigDecimal(j.getString("avarezPrice")).add(new BigDecimal(j.getString("taxPrice")));
                            BigDecimal totalAmount=new BigDecimal(j.getString("totalPrice"));


                            txtInsuranceAmountLabel.setText(StringUtils.formatSimpleMoney(insuranceAmount.toPlainString()));
                            txtTaxLabel.setText(StringUtils.formatSimpleMoney(taxAmount.toPlainString()));
                            txtPayableAmountLabel.setText(StringUtils.formatSimpleMoney(totalAmount.toPlainString()));
                            // Screen 2's summary labels echo the stored choices; the duration gets
                            // a day suffix and the birth date is shown in its Gregorian form with
                            // Persian digits.
                            txtDestinationLabel.setText(requestPackage.getString("zoneName"));
                            txtSOSCompanyLabel.setText(requestPackage.getString("companyName"));
                            txtPeriodLabel.setText(StringUtils.convertNumberToPersian(requestPackage.getInt("duration")+" روز"));
                            txtBirthDateLabel.setText(StringUtils.convertNumberToPersian(requestPackage.getString("gregorianBirthDate")));

                            requestPackage.put("insuranceAmount", insuranceAmount.toPlainString());
                            requestPackage.put("taxAmount", taxAmount.toPlainString());
                            requestPackage.put("totalAmount", totalAmount.toPlainString());

                        }else{


                            // Any pricing failure sends the user back to screen 1, where
                            // confirming again repeats the price request.
                            showStep(1);
                            CustomToast.makeText(IssueTravelInsuranceActivity.this, j.getString("errorText"), Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        showStep(1);
                        CustomToast.makeText(IssueTravelInsuranceActivity.this, "بروز خطا لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                    }

                }else {

                    showStep(1);
                    CustomToast.makeText(IssueTravelInsuranceActivity.this, "بروز خطا لطفا دوباره تلاش کنید", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();

                }
                return;
            }

            // Expects a non-empty array of companies. Null data or an empty array reaches the
            // catch, which closes the activity because no company can be chosen. A record without
            // persianName ends the loop at that point, and the companies already added stay.
            if(id.equals("GET_ZONE")){
                try{
                    JSONArray j=(JSONArray) data;
                    if(j.length()==0){
                        throw new Exception();
                    }
                    List<SimpleBean> spinnerList=new ArrayList<SimpleBean>();
                    try{
                        for(int c=0;c<j.length();c++){
                            spinnerList.add(new SimpleBean(j.getJSONObject(c).getString("persianName"),j.getJSONObject(c)));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    cpzAdapter=new ArrayAdapter<SimpleBean>(IssueTravelInsuranceActivity.this, android.R.layout.simple_spinner_item, spinnerList);
                    cpzAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spnSOSCompany.setAdapter(cpzAdapter);
                    // Setting an adapter makes a Spinner select position 0 and call this listener.
                    // That fills companyCode and companyName without user action and replaces the
                    // destination adapter with that company's zones.
                    spnSOSCompany.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                            try{
                                JSONObject c=(JSONObject)cpzAdapter.getItem(i).getData();

                                requestPackage.put("companyCode", c.getInt("code"));
                                requestPackage.put("companyName",c.getString("persianName"));

                                List<SimpleBean> zlist=new ArrayList<SimpleBean>();
                                try{
                                    // A zone without zonePersianName ends the loop at that point;
                                    // the earlier zones stay.
                                    for(int s=0;s<c.getJSONArray("zone").length();s++){
                                        zlist.add(new SimpleBean(c.getJSONArray("zone").getJSONObject(s).getString("zonePersianName"),c.getJSONArray("zone").getJSONObject(s)));
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                zAdapter=new ArrayAdapter<SimpleBean>(IssueTravelInsuranceActivity.this, android.R.layout.simple_spinner_item, zlist);
                                zAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spnDestination.setAdapter(zAdapter);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    // Reads zAdapter at the moment of selection. Each company pick replaces both
                    // zAdapter and spnDestination's adapter, so position i always refers to the
                    // current company's zones.
                    spnDestination.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                            try{
                                JSONObject c=(JSONObject) zAdapter.getItem(i).getData();

                                requestPackage.put("zoneCode", c.getInt("zoneCode"));
                                requestPackage.put("zoneName", c.getString("zonePersianName"));

                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                }catch (Exception e){
                    e.printStackTrace();
                    finish();
                    CustomToast.makeText(IssueTravelInsuranceActivity.this, "خطا در بارگذاری اطلاعات اولیه", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                }
                return;
            }

            // The whole agents array replaces the previous one and is searched by getAgentDetails,
            // and the map's list is built anew. Only entries with non-null Lat and Long become map
            // markers, so an agent without coordinates can still be typed in by code.
            if(id.equals("GET_AGENT")){
                this.agents=(JSONArray) data;
                this.agentList.clear();
                for(int c=0;c<agents.length();c++){
                    // The key must be present and its value must not be JSON null. A record with
                    // "Lat": null is skipped for the map but can still be found by code.
                    if(agents.getJSONObject(c).has("Lat") && agents.getJSONObject(c).has("Long") && agents.getJSONObject(c).get("Lat")!=JSONObject.NULL && agents.getJSONObject(c).get("Long")!=JSONObject.NULL ) {
                        JSONObject j = agents.getJSONObject(c);
                        String dName = "کد نمایندگی: " + j.getString("StationNo") + "\n" + j.getString("FirstName") + " " + j.getString("LastName") + "\n" + j.getString("CompanyName");
                        this.agentList.add(new MerchantBean(j.getString("StationNo"), dName.trim(), null, j.getString("ProvinceName"), j.getString("CityName"), null, null, agents.getJSONObject(c).getDouble("Long"), agents.getJSONObject(c).getDouble("Lat")));
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
            CustomToast.makeText(IssueTravelInsuranceActivity.this, "بروز خطا", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();

        }
    }

    /**
     * Leaves the layout's default image when DataCenter has no photo.
     */
    private void setPhoto(){
        Bitmap bmpFace=DataCenter.getPhoto();
        if(bmpFace!=null){
            ImageView imageView = findViewById(R.id.imgFace);
            imageView.setImageBitmap(bmpFace);
        }

    }

    /**
     * Part of the CEO contract, together with getContext.
     */
    @Override
    public Handler getHandler() {
        return this.handler;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Each case stops with a toast at the first failed check, so nothing from a screen reaches
     * requestPackage until all its checks pass. An unexpected exception is printed and shows a
     * generic validation toast without advancing.
     */
    private void validateAndGoForward(int forStep){

        switch (forStep){
            case 1:
                try{
                    // For "0", compareTo(0) gives 0, and 0 < 1 rejects it; "7" gives 1 and passes.
                    // Non-numeric text makes Integer.valueOf throw, which lands in the catch.
                    if(txtPeriod.getText().toString().trim().equals("") || Integer.valueOf(txtPeriod.getText().toString().trim()).compareTo(0)<1){
                        CustomToast.makeText(IssueTravelInsuranceActivity.this, "مدت سفر باید بزرگتر از صفر باشد.", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                        return;
                    }

                    // Only emptiness of the text is checked here; the stored dates come from bd,
                    // the picker's object.
                    String t=StringUtils.convertPersianDigitToEnglish(txtBirthdate.getText().toString().trim());

                    if(t.equals("")){
                        CustomToast.makeText(IssueTravelInsuranceActivity.this, "سال تولد را انتخاب کنید", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                        return;
                    }

                    // Stored as an int; the GET_PRICE branch later displays it with a day suffix.
                    requestPackage.put("duration", Integer.valueOf(StringUtils.convertPersianDigitToEnglish(txtPeriod.getText().toString().trim())));
                    requestPackage.put("gregorianBirthDate", bd.getGregorianFormat());
                    requestPackage.put("jalaliBirthDate", bd.getJalaliFormat());

                    showStep(2);

                }catch (Exception e){
                    e.printStackTrace();
                    CustomToast.makeText(IssueTravelInsuranceActivity.this, "بروز خطا در اعتبار سنجی اطلاعات", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                }
                break;
            case 2:

                try{
                    if(rdoMe.isChecked() || rdoOthers.isChecked()){

                    }

                    // Copies screen 1's dates into the read-only fields of screen 3, so they
                    // appear whichever radio button is checked.
                    txtJalaliBirthDate.setText(requestPackage.getString("jalaliBirthDate"));
                    txtGeorgianBirthDate.setText(requestPackage.getString("gregorianBirthDate"));

                    showStep(3);
                }catch (Exception e){
                    e.printStackTrace();
                    CustomToast.makeText(IssueTravelInsuranceActivity.this, "بروز خطا در اعتبار سنجی اطلاعات", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                }

                break;
            case 3:


                try{
                    String na=txtNationalCode.getText().toString().trim();
                    // Without the Unicode flag, \\d matches only 0-9, so the code must be exactly
                    // ten ASCII digits. For example, "0012345678" passes, while nine digits or
                    // Persian digits fail.
                    if(na.equals("") || !na.matches("\\d+") || na.length()!=10){
                        CustomToast.makeText(IssueTravelInsuranceActivity.this, "کد ملی را به صورت عددی و با طول 10 رقم وارد کنید", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                        return;
                    }

                    String fa=txtFaName.getText().toString().trim();
                    String ff=txtFaFamily.getText().toString().trim();
                    String en=txtEnName.getText().toString().trim();
                    String ef=txtEnFamily.getText().toString().trim();

                    if(fa.equals("") || ff.equals("")){
                        CustomToast.makeText(IssueTravelInsuranceActivity.this, "نام و نام خانوادگی فارسی را به صورت کامل وارد کنید", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                        return;
                    }

                    if(en.equals("") || ef.equals("")){
                        CustomToast.makeText(IssueTravelInsuranceActivity.this, "نام و نام خانوادگی لاتین را به صورت کامل وارد کنید", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                        return;
                    }

                    String ps=StringUtils.convertPersianDigitToEnglish(txtPassportNo.getText().toString().trim());
                    if(ps.equals("") ){
                        CustomToast.makeText(IssueTravelInsuranceActivity.this, "شماره پاسپورت را به صورت کامل وارد کنید", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                        return;
                    }

                    String m=txtMobile.getText().toString().trim();
                    // Only the length is checked: exactly 11 characters after trimming, with no
                    // check on what the characters are.
                    if(m.equals("") || m.length()!=11){
                        CustomToast.makeText(IssueTravelInsuranceActivity.this, "شماره موبایل را به صورت کامل وارد کنید", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                        return;
                    }

                    String birthPlace=txtBirthPlace.getText().toString().trim();
                    if(birthPlace.equals("") ){
                        CustomToast.makeText(IssueTravelInsuranceActivity.this, "محل تولد را وارد کنید", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                        return;
                    }

                    requestPackage.put("nationalCode",StringUtils.convertPersianDigitToEnglish(na));
                    requestPackage.put("faName",fa);
                    requestPackage.put("faFamily",ff);
                    requestPackage.put("enName",en);
                    requestPackage.put("enFamily",ef);
                    requestPackage.put("passportNo", ps);
                    // Stores the data of the selected gender item, which is 1 or 2.
                    requestPackage.put("gender", genderAdapter.getItem(spnGender.getSelectedItemPosition()).getData());
                    requestPackage.put("birthPlace", birthPlace);
                    requestPackage.put("mobile", StringUtils.convertPersianDigitToEnglish(m));

                    showStep(4);

                }catch (Exception e){
                    e.printStackTrace();
                    CustomToast.makeText(IssueTravelInsuranceActivity.this, "بروز خطا در اعتبار سنجی اطلاعات", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                }

                break;
            case 4:
                try{
                    String a=txtAddress.getText().toString().trim();
                    if(a.equals("")){
                        CustomToast.makeText(IssueTravelInsuranceActivity.this, "آدرس را وارد کنید", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                        return;
                    }
                    // Email is optional and is stored even when empty.
                    String e=txtEmail.getText().toString().trim();

                    requestPackage.put("address",a);
                    requestPackage.put("email",e);

                    showStep(5);

                }catch (Exception e){
                    e.printStackTrace();
                    CustomToast.makeText(IssueTravelInsuranceActivity.this, "بروز خطا در اعتبار سنجی اطلاعات", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                }
                break;
            case 5:
                try{

                    // The agent code must match a loaded agent record. Otherwise the field is
                    // replaced with a fixed fallback code and the step stops, so the watcher shows
                    // that code's lookup before the user confirms again. While agents is still
                    // empty, every code fails here.
                    String ad=getAgentDetails(txtCustomAgentCode.getText().toString().trim());

                    if(ad==null){
                        txtCustomAgentCode.setText("3008");
                        CustomToast.makeText(IssueTravelInsuranceActivity.this, "کد نمایندگی معتبر نیست. کد پیش فرض 3008", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                        return;
                    }

                    // A presenter code is required only when rdoPresenter is checked.
                    if(rdoPresenter.isChecked() && txtPresenter.getText().toString().trim().equals("")){
                        CustomToast.makeText(IssueTravelInsuranceActivity.this, "کد معرف را وارد کنید", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                        return;
                    }

                    requestPackage.put("presenter",rdoMeAsPresenter.isChecked()?"":StringUtils.convertPersianDigitToEnglish(txtPresenter.getText().toString().trim()));
                    requestPackage.put("agentCode",StringUtils.convertPersianDigitToEnglish(txtCustomAgentCode.getText().toString().trim()));

                    // Payment receives the total from GET_PRICE and the full requestPackage as
                    // JSON text. If no price was ever stored, getString throws and the screen
                    // stays. Request code 1 routes the reply to onActivityResult.
                    Intent paymentIntent=new Intent(IssueTravelInsuranceActivity.this, PaymentActivity.class);
                    paymentIntent.putExtra("Data","0");
                    paymentIntent.putExtra("Amount", requestPackage.getString("totalAmount"));
                    paymentIntent.putExtra("ExtraData", "IssueTravelInsurance");
                    paymentIntent.putExtra("OptionalData", requestPackage.toString());
                    paymentIntent.putExtra("ForResult",true);

                    startActivityForResult(paymentIntent,1);


                }catch (Exception e){
                    e.printStackTrace();
                    CustomToast.makeText(IssueTravelInsuranceActivity.this, "بروز خطا در اعتبار سنجی اطلاعات", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                }
                break;
        }

    }

    /**
     * Hides all six frames and shows one; a step outside 1 to 6 leaves them all hidden. Entering
     * screen 2 or 5 starts a fresh request every time, so going back and forward again repeats the
     * price or agent load.
     */
    private void showStep(int step){
        this.step=step;
        frmStep1.setVisibility(View.GONE);
        frmStep2.setVisibility(View.GONE);
        frmStep3.setVisibility(View.GONE);
        frmStep4.setVisibility(View.GONE);
        frmStep5.setVisibility(View.GONE);
        frmStep6.setVisibility(View.GONE);

        switch (step){
            case 1:
                frmStep1.setVisibility(View.VISIBLE);
                break;
            case 2:
                frmStep2.setVisibility(View.VISIBLE);
                Task task = new Task() {
                    @Override
                    public Object runTask() {
                        // Reads requestPackage when the task runs. validateAndGoForward(1) has
                        // just stored the duration and birth dates, and the spinner listeners have
                        // stored the company and zone keys.
                        return DataCenter.getTravelInsurancePrice(requestPackage);
                    }
                };

                leo.utils.agent.Agent agent = new leo.utils.agent.Agent(task, "GET_PRICE", IssueTravelInsuranceActivity.this, "در حال بارگذاری");
                agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                break;
            case 3:
                frmStep3.setVisibility(View.VISIBLE);
                break;
            case 4:
                frmStep4.setVisibility(View.VISIBLE);
                break;
            case 5:
                frmStep5.setVisibility(View.VISIBLE);

                Task agentTask = new Task() {
                    @Override
                    public Object runTask() {
                        // Agents are reloaded on each entry to screen 5, and jobDone replaces both
                        // agents and agentList with the result.
                        return DataCenter.getAgents(TravelInsuranceBranchCode);
                    }
                };

                leo.utils.agent.Agent agentAgent = new leo.utils.agent.Agent(agentTask, "GET_AGENT", IssueTravelInsuranceActivity.this, "در حال بارگذاری");
                agentAgent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);




                break;
            case 6:
                frmStep6.setVisibility(View.VISIBLE);

                break;

        }
    }

    /**
     * Opens a Jalali date picker. A choice is accepted only when day, month and year are all set;
     * it is then stored in bd, its Jalali form goes into the field and the dialog closes. An
     * incomplete choice keeps the dialog open and shows a warning.
     */
    private void pickBirthday(){
        final PersianDatePicker datePicker = new PersianDatePicker(
                this,
                new PersianDate(1300, 1, 1),
                null
        );

        datePicker.setOnChooseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(datePicker.getDate()==null || datePicker.getDate().getDay()==null || datePicker.getDate().getMonth()==null || datePicker.getDate().getYear()==null){
                    CustomToast.makeText(IssueTravelInsuranceActivity.this, "لطفا تاریخ تولد را به صورت کامل انتخاب کنید", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                }else{
                    bd=datePicker.getDate();
                    txtBirthdate.setText(bd.getJalaliFormat());
                    datePicker.dismiss();
                }

            }
        });

        datePicker.show();

    }

    /*
   Press backward 2 times to quit activity
*/

    Date lastPress=new Date();

    /**
     * Requires two presses within 3000 ms to leave. A press at 10000 ms shows the warning and
     * stores the time, a press at 11500 ms (1500 ms later) exits, and a press at 14000 ms instead
     * (4000 ms later) warns again and resets the time.
     */
    @Override
    public void onBackPressed() {
        Date now=new Date();
        if(now.getTime()-lastPress.getTime()>3000){
            lastPress=now;
            CustomToast.makeText(this, "در صورت تمایل به انصراف، مجددا دکمه بازگشت را لمس کنید", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
        }else{
            super.onBackPressed();
        }
    }

}
