/*
 * Runs a stepped form that collects vehicle, previous-policy and coverage details and then
 * requests a body-insurance premium quote, showing premium, tax, year fine and total on the last
 * step. Steps are separate frames switched by renderPage, which records the current step in page.
 * validate(2) and validate(3) copy the field values into the shared dataPack, and spinner
 * listeners add their selected codes to it as well. Every server call runs as a Task inside an
 * Agent, and its result returns to jobDone, routed by a reporter id string. renewForm loads the
 * static parameters first, a successful load then loads the user's policy list, and the quote
 * request runs only after validate(3) passes.
 */
package com.syvelio.mobileapp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syvelio.mobileapp.bean.InsuranceItemBean;
import com.syvelio.mobileapp.bean.SimpleBean;
import com.syvelio.mobileapp.data.DataCenter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import leo.component.addon.MoneyTextWatcher;
import leo.component.addon.PositiveNumberTextWatcher;
import leo.component.datepicker.PersianDate;
import leo.component.datepicker.PersianDatePicker;
import leo.utils.agent.Agent;
import leo.utils.ceo.CEO;
import leo.utils.string.StringUtils;
import leo.utils.task.Task;
import leo.utils.toast.CustomToast;

import org.json.JSONObject;

/**
 * Implements CEO so that each Agent started here reports back through jobDone and gets its context
 * and main-thread handler from getContext and getHandler.
 */
public class InquiryAutoBodyInsuranceActivity extends AppCompatActivity implements CEO {

    Button btnNext;
    Button btnMainAction;
    Button btnBack;
    FrameLayout frmStep2;
    Spinner spnAutoUsage;
    Spinner spnAuto;
    Spinner spnAutoCategory;
    Spinner spnCurrentInsuranceCompany;
    Spinner spnDuration;
    EditText txtCreateDate;
    EditText txtYearsWithoutLoss;
    EditText txtLossCount;
    EditText txtNationalCode;
    FrameLayout frmStep3;
    CheckBox chkToleranceCoverage;
    CheckBox chkGlassCoverage;
    CheckBox chkAcidCoverage;
    CheckBox chkRepaiTimeCoverage;
    CheckBox chkAccidentCoverage;
    CheckBox chkStealCoverage;
    LinearLayout frmStealCoverageTotalPrice;
    CheckBox chkSOSCoverage;
    FrameLayout frmStep4;

    TextView txtPremium;
    TextView txtTax;
    TextView txtCarCreateDateFine;
    TextView txtTotalAmount;
    FrameLayout frmStep1;
    RadioButton rdoNew;
    RadioButton rdoPersonalInsurance;
    Spinner spnPersonalInsurance;

    EditText txtPrice;
    EditText txtStealCoverageTotalPrice;
    /**
     * Current step, from 1 to 4. Only renderPage assigns it, and the Back and Next buttons compute
     * their target step from it.
     */
    int page = 1;

    EditText txtCurrentInsuranceFinishDate;
    /**
     * Previous policy's end date. pickDate sets it, the personal-policy prefill sets it, and
     * renewForm replaces it with a fresh PersianDate. validate(2) reads it only when the text
     * field is non-empty.
     */
    PersianDate currentInsuranceFinishDatePD = null;
    EditText txtInsuranceNo;
    /**
     * Each adapter holds SimpleBean items whose data part carries the server code. The selection
     * listeners read that code with getItem(i).getData().
     */
    ArrayAdapter<SimpleBean> currentInsuranceCompanyAdapter;
    ArrayAdapter<SimpleBean> durationAdapter;
    ArrayAdapter<SimpleBean> personalInsuranceAdapter;
    ArrayAdapter<SimpleBean> autoUsageAdapter;
    ArrayAdapter<SimpleBean> autoCategoryAdapter;
    ArrayAdapter<SimpleBean> autoAdapter;
    /**
     * Replaced by the "autoModel" object from the static parameters. Its keys are category names,
     * and each key maps to an array of {title, code} car models.
     */
    JSONObject autoPack = new JSONObject();
    /**
     * Request body for the quote. Nothing recreates it, so a key written earlier keeps its value
     * until a listener or validate writes that key again.
     */
    JSONObject dataPack = new JSONObject();
    LinearLayout linCurrentInsuranceCompany;
    LinearLayout linInsuranceNo;
    List<InsuranceItemBean> insuranceList = new ArrayList<InsuranceItemBean>();
    CheckBox chkNewCar;

    /**
     * Bound to the main looper and handed out through getHandler.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts at the activity's creation time, so the first back press is timed against the moment
     * the screen opened.
     */
    Date lastPress = new Date();

    /**
     * Binds every view, attaches formatting watchers and listeners, and shows step 2. It ends with
     * renewForm, which clears the inputs and starts loading the spinner data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquiry_auto_body_insurance);

        btnNext = findViewById(R.id.btnNext);
        btnMainAction = findViewById(R.id.btnMainAction);
        btnBack = findViewById(R.id.btnBack);

        frmStep2 = findViewById(R.id.frmStep2);
        spnAutoUsage = findViewById(R.id.spnAutoUsage);
        spnAuto = findViewById(R.id.spnAuto);
        spnAutoCategory = findViewById(R.id.spnAutoCategory);
        spnCurrentInsuranceCompany = findViewById(R.id.spnCurrentInsuranceCompany);
        spnDuration = findViewById(R.id.spnDuration);
        txtCreateDate = findViewById(R.id.txtCreateDate);
        txtPrice = findViewById(R.id.txtPrice);
        txtYearsWithoutLoss = findViewById(R.id.txtYearsWithoutLoss);
        txtLossCount = findViewById(R.id.txtLossCount);
        txtNationalCode = findViewById(R.id.txtNationalCode);
        txtCurrentInsuranceFinishDate = findViewById(R.id.txtCurrentInsuranceFinishDate);
        txtInsuranceNo = findViewById(R.id.txtInsuranceNo);

        frmStep3 = findViewById(R.id.frmStep3);
        chkNewCar = findViewById(R.id.chkNewCar);
        chkToleranceCoverage = findViewById(R.id.chkToleranceCoverage);
        chkGlassCoverage = findViewById(R.id.chkGlassCoverage);
        chkAcidCoverage = findViewById(R.id.chkAcidCoverage);
        chkRepaiTimeCoverage = findViewById(R.id.chkRepaiTimeCoverage);
        chkAccidentCoverage = findViewById(R.id.chkAccidentCoverage);
        chkSOSCoverage = findViewById(R.id.chkSOSCoverage);
        chkStealCoverage = findViewById(R.id.chkStealCoverage);
        frmStealCoverageTotalPrice = findViewById(R.id.frmStealCoverageTotalPrice);
        txtStealCoverageTotalPrice = findViewById(R.id.txtStealCoverageTotalPrice);

        frmStep4 = findViewById(R.id.frmStep4);
        txtPremium = findViewById(R.id.txtPremium);
        txtTax = findViewById(R.id.txtTax);
        txtCarCreateDateFine = findViewById(R.id.txtCarCreateDateFine);
        txtTotalAmount = findViewById(R.id.txtTotalAmount);
        // The stolen-accessories price row stays hidden until chkStealCoverage is checked. The
        // listener below toggles it.
        frmStealCoverageTotalPrice.setVisibility(View.GONE);

        rdoNew = findViewById(R.id.rdoNew);
        rdoPersonalInsurance = findViewById(R.id.rdoPersonalInsurance);
        spnPersonalInsurance = findViewById(R.id.spnPersonalInsurance);
        // Looks up the same view as the earlier frmStep2 assignment.
        frmStep2 = findViewById(R.id.frmStep2);
        frmStep1 = findViewById(R.id.frmStep1);
        linCurrentInsuranceCompany = findViewById(R.id.linCurrentInsuranceCompany);
        linInsuranceNo = findViewById(R.id.linInsuranceNo);

        // validate removes "," from both money fields before storing them, so whatever grouping
        // appears while typing never reaches dataPack.
        txtPrice.addTextChangedListener(new MoneyTextWatcher(txtPrice));
        txtStealCoverageTotalPrice.addTextChangedListener(new MoneyTextWatcher(txtStealCoverageTotalPrice));
        txtLossCount.addTextChangedListener(new PositiveNumberTextWatcher(txtLossCount));
        txtYearsWithoutLoss.addTextChangedListener(new PositiveNumberTextWatcher(txtYearsWithoutLoss));

        chkStealCoverage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    frmStealCoverageTotalPrice.setVisibility(View.VISIBLE);
                } else {
                    frmStealCoverageTotalPrice.setVisibility(View.GONE);
                }
            }
        });

        // A new car has no previous policy, so its number is cleared and its row removed. The
        // company row is only made INVISIBLE, which keeps its space in the layout, and its spinner
        // still writes lastCompanyCode.
        chkNewCar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    linInsuranceNo.setVisibility(View.GONE);
                    txtInsuranceNo.setText("");
                    linCurrentInsuranceCompany.setVisibility(View.INVISIBLE);
                } else {
                    linInsuranceNo.setVisibility(View.VISIBLE);
                    linCurrentInsuranceCompany.setVisibility(View.VISIBLE);
                }
            }
        });

        // Opens the picker on clicks after the field already has focus. The first tap only gives
        // focus and is handled by the focus listener below.
        txtCurrentInsuranceFinishDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickDate();
            }
        });

        // Checks isFocused so that the picker opens when the field gains focus, not when it loses
        // it.
        txtCurrentInsuranceFinishDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (txtCurrentInsuranceFinishDate.isFocused()) {
                    pickDate();
                }
            }
        });

        // This listener and the next one each uncheck the other radio button when their own
        // becomes checked, so the two choices stay mutually exclusive.
        rdoNew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (rdoNew.isChecked()) {
                    rdoPersonalInsurance.setChecked(false);
                }
            }
        });

        rdoPersonalInsurance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (rdoPersonalInsurance.isChecked()) {
                    rdoNew.setChecked(false);
                }
            }
        });

        // The form opens directly on the details step. Step 1 is reached only through
        // renderPage(1).
        renderPage(2);


        // Moves one step down. renderPage does nothing for 0, and moving back to step 3 runs
        // validate(2) again.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                renderPage(page - 1);
            }
        });

        // On step 1, "new" resets the form and shows step 2. "Personal insurance" prefills the
        // form from the chosen policy and loads its details, and jobDone switches to step 2 when
        // that reply arrives. On any other step it advances one step, and the move from 2 to 3 is
        // gated by validate(2).
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (page == 1) {
                    if (rdoNew.isChecked()) {
                        renewForm();
                        renderPage(2);
                    } else if (rdoPersonalInsurance.isChecked()) {
                        try {
                            // personalInsuranceAdapter is null until the policy list arrives, and
                            // an empty spinner reports position -1. Either case throws, the outer
                            // catch prints the stack trace, and the page stays on step 1.
                            final InsuranceItemBean iib = (InsuranceItemBean) personalInsuranceAdapter.getItem(spnPersonalInsurance.getSelectedItemPosition()).getData();
                            txtNationalCode.setText(DataCenter.getNationalCode());
                            txtInsuranceNo.setText(iib.getPolicyId());
                            try {
                                // Expects a "y/m/d" Jalali string. For example, "1402/05/17" gives
                                // 1402, 5 and 17 after Integer.valueOf. A badly formed string
                                // lands in the inner catch before the detail request starts, but
                                // the national code and policy number set above remain.
                                String[] date = iib.getInsuranceDateJalali().split("/");
                                currentInsuranceFinishDatePD = new PersianDate(Integer.valueOf(date[0]), Integer.valueOf(date[1]), Integer.valueOf(date[2]));
                                txtCurrentInsuranceFinishDate.setText(currentInsuranceFinishDatePD.getJalaliFormat());
                                Task task = new Task() {
                                    @Override
                                    public Object runTask() {
                                        // jobDone uses only the arrival of this reply, not its
                                        // content, to move to step 2.
                                        return DataCenter.getInsuranceDetail(iib.getPolicyId(), false);
                                    }
                                };
                                // The reporter id string must match a branch in jobDone, or the
                                // result is dropped.
                                Agent agent = new Agent(task,
                                        "getInsuranceDetail",
                                        InquiryAutoBodyInsuranceActivity.this,
                                        "در حال بارگذاری",
                                        false);
                                agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    renderPage(page + 1);
                }
            }
        });


        // Shown only on step 3. The step-2 fields are already in dataPack from the earlier
        // validate(2), and validate(3) adds the coverage flags before the quote request is sent.
        btnMainAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate(3)) {
                    Task task = new Task() {
                        @Override
                        public Object runTask() {
                            return DataCenter.autoBodyInsuranceAmountIquiry(dataPack);
                        }
                    };
                    Agent agent = new Agent(task,
                            "autoBodyInsuranceAmountIquiry",
                            InquiryAutoBodyInsuranceActivity.this,
                            "در حال بارگذاری",
                            false);
                    agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });

        renewForm();
    }

    /**
     * Runs for every finished Agent and dispatches on reporterId. Each branch casts dataContainer
     * to the type its own task returns.
     */
    @Override
    public void jobDone(final String reporterId, String result, Object dataContainer, Object whoAmI) {

        // An unnamed result cannot be routed, so it is ignored.
        if (reporterId == null)
            return;

        if (reporterId.equals("autoBodyInsuranceAmountIquiry")) {
            // A null reply keeps the user on step 3, so the coverage choices can be sent again.
            if (dataContainer == null) {
                CustomToast.makeText(InquiryAutoBodyInsuranceActivity.this,
                        "خطا در خواندن اطلاعات",
                        Toast.LENGTH_SHORT,
                        CustomToast.AlertType.WARNING).show();
                renderPage(3);
            } else {
                try {
                    JSONObject r = (JSONObject) dataContainer;
                    // A responseCode of 0 shows the quote. Each amount has its commas removed
                    // before formatSimpleMoney, so "1,250,000" is passed in as "1250000". Any
                    // other code shows the server's description and stays on step 3.
                    if (r.getInt("responseCode") == 0) {
                        txtPremium.setText(StringUtils.formatSimpleMoney(r.getJSONObject("response").getString("premium").replaceAll(",","")));
                        txtCarCreateDateFine.setText(StringUtils.formatSimpleMoney(r.getJSONObject("response").getString("yearFine").replaceAll(",","")));
                        txtTotalAmount.setText(StringUtils.formatSimpleMoney(r.getJSONObject("response").getString("totalAmount").replaceAll(",","")));
                        txtTax.setText(StringUtils.formatSimpleMoney(r.getJSONObject("response").getString("tax").replaceAll(",","")));
                        renderPage(4);
                    } else {
                        CustomToast.makeText(InquiryAutoBodyInsuranceActivity.this,
                                r.getString("description").trim(),
                                Toast.LENGTH_SHORT,
                                CustomToast.AlertType.WARNING).show();
                        renderPage(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.makeText(InquiryAutoBodyInsuranceActivity.this,
                            "خطا در دریافت اطلاعات",
                            Toast.LENGTH_SHORT,
                            CustomToast.AlertType.WARNING).show();
                    renderPage(3);
                }
            }
        } else if (reporterId.equals("getInsuranceDetail")) {
            renderPage(2);
        } else if (reporterId.equals("getInsuranceList")) {
            if (dataContainer != null) {
                // Replaces the stored list with the raw task result through an unchecked cast.
                insuranceList = (List<InsuranceItemBean>) dataContainer;
                List<SimpleBean> personalInsuranceList = new ArrayList<SimpleBean>();

                for (InsuranceItemBean pi : insuranceList) {
                    // Only policies with branch code "102" are offered. Each entry is shown as
                    // "title/policyId" and carries the whole bean as its data, which the Next
                    // handler reads back.
                    if (pi.getBranchCode().equals("102"))
                        personalInsuranceList.add(new SimpleBean(pi.getTitle() + "/" + pi.getPolicyId(), pi));
                }
                // A new adapter replaces the spinner's previous one every time the list is
                // reloaded.
                personalInsuranceAdapter = new ArrayAdapter(
                        InquiryAutoBodyInsuranceActivity.this,
                        android.R.layout.simple_spinner_item,
                        personalInsuranceList);
                personalInsuranceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnPersonalInsurance.setAdapter(personalInsuranceAdapter);
            } else {
                CustomToast.makeText(InquiryAutoBodyInsuranceActivity.this,
                        "بروز خطا در بارگذاری اطلاعات بیمه نامه های شخصی",
                        Toast.LENGTH_SHORT,
                        CustomToast.AlertType.WARNING).show();
            }
        } else if (reporterId.equals("getStaticParamsForAutoBodyInsuranceAmountInquiry")) {
            // Without static parameters none of the spinners can be filled, so the screen closes.
            if (dataContainer == null) {
                finish();
                CustomToast.makeText(InquiryAutoBodyInsuranceActivity.this,
                        "بروز خطا در بارگذاری اطلاعات اولیه",
                        Toast.LENGTH_SHORT,
                        CustomToast.AlertType.WARNING).show();
            } else {
                // The policy list is requested only after the static parameters arrive, and it
                // starts before they are parsed. Because of that, it is already running if the
                // parsing below fails and closes the screen.
                Task task = new Task() {
                    @Override
                    public Object runTask() {
                        return DataCenter.getInsuranceList();
                    }
                };
                Agent agent = new Agent(task,
                        "getInsuranceList",
                        InquiryAutoBodyInsuranceActivity.this,
                        "در حال بارگذاری بیمه نامه ها");
                agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                try {
                    JSONObject r = (JSONObject) dataContainer;
                    List<SimpleBean> currentInsuranceCompanyList = new ArrayList<SimpleBean>();
                    // "insuranceCompany", "autoUsage" and "insurancePeriod" are each read as
                    // arrays of {title, code}. The title is displayed and the code is stored.
                    for (int i = 0; i < r.getJSONArray("insuranceCompany").length(); i++) {
                        currentInsuranceCompanyList.add(new SimpleBean(r.getJSONArray("insuranceCompany").getJSONObject(i).getString("title"), r.getJSONArray("insuranceCompany").getJSONObject(i).getString("code")));
                    }

                    currentInsuranceCompanyAdapter = new ArrayAdapter(
                            InquiryAutoBodyInsuranceActivity.this,
                            android.R.layout.simple_spinner_item,
                            currentInsuranceCompanyList);
                    currentInsuranceCompanyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spnCurrentInsuranceCompany.setAdapter(currentInsuranceCompanyAdapter);
                    // Android reports the initial selection after layout, so the first company's
                    // code reaches lastCompanyCode without any user action. The same holds for
                    // usageCode, systemCode and dayDuration.
                    spnCurrentInsuranceCompany.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            try {
                                dataPack.put("lastCompanyCode", currentInsuranceCompanyAdapter.getItem(i).getData());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    List<SimpleBean> autoUsageList = new ArrayList<SimpleBean>();
                    for (int i = 0; i < r.getJSONArray("autoUsage").length(); i++) {
                        autoUsageList.add(new SimpleBean(r.getJSONArray("autoUsage").getJSONObject(i).getString("title"), r.getJSONArray("autoUsage").getJSONObject(i).getString("code")));
                    }

                    autoUsageAdapter = new ArrayAdapter(
                            InquiryAutoBodyInsuranceActivity.this,
                            android.R.layout.simple_spinner_item,
                            autoUsageList);
                    autoUsageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spnAutoUsage.setAdapter(autoUsageAdapter);
                    spnAutoUsage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            try {
                                dataPack.put("usageCode", autoUsageAdapter.getItem(i).getData());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    // The object's key names become the category spinner entries, with each name
                    // used as both text and data.
                    autoPack = r.getJSONObject("autoModel");
                    Iterator<String> k = autoPack.keys();


                    List<SimpleBean> autoCategoryList = new ArrayList<SimpleBean>();
                    while (k.hasNext()) {
                        String category = k.next();
                        autoCategoryList.add(new SimpleBean(category, category));
                    }

                    autoCategoryAdapter = new ArrayAdapter(
                            InquiryAutoBodyInsuranceActivity.this,
                            android.R.layout.simple_spinner_item,
                            autoCategoryList);
                    autoCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spnAutoCategory.setAdapter(autoCategoryAdapter);
                    // Choosing a category rebuilds the model spinner from autoPack[category] with
                    // a new adapter and listener. systemCode then follows the first model of that
                    // category until the user picks another.
                    spnAutoCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            try {
                                String category = (String) autoCategoryAdapter.getItem(i).getData();
                                List<SimpleBean> autoList = new ArrayList<SimpleBean>();
                                // A category whose array holds two objects yields two entries. A
                                // key that is missing, or an entry without title or code, is
                                // caught below and leaves the old model list in place.
                                for (int j = 0; j < autoPack.getJSONArray(category).length(); j++) {
                                    autoList.add(new SimpleBean(autoPack.getJSONArray(category).getJSONObject(j).getString("title"), autoPack.getJSONArray(category).getJSONObject(j).getString("code")));
                                }


                                autoAdapter = new ArrayAdapter(
                                        InquiryAutoBodyInsuranceActivity.this,
                                        android.R.layout.simple_spinner_item,
                                        autoList);
                                autoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spnAuto.setAdapter(autoAdapter);
                                spnAuto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        try {
                                            dataPack.put("systemCode", autoAdapter.getItem(i).getData());
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    List<SimpleBean> durationList = new ArrayList<SimpleBean>();
                    for (int i = 0; i < r.getJSONArray("insurancePeriod").length(); i++) {
                        durationList.add(new SimpleBean(r.getJSONArray("insurancePeriod").getJSONObject(i).getString("title"), r.getJSONArray("insurancePeriod").getJSONObject(i).getString("code")));
                    }

                    durationAdapter = new ArrayAdapter(
                            InquiryAutoBodyInsuranceActivity.this,
                            android.R.layout.simple_spinner_item,
                            durationList);
                    durationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spnDuration.setAdapter(durationAdapter);
                    spnDuration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            try {
                                // Stores the chosen period's code under dayDuration.
                                dataPack.put("dayDuration", durationAdapter.getItem(i).getData());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                    finish();
                    CustomToast.makeText(InquiryAutoBodyInsuranceActivity.this,
                            "بروز خطا در بارگذاری اطلاعات اولیه",
                            Toast.LENGTH_SHORT,
                            CustomToast.AlertType.WARNING).show();
                }
            }
        }
    }

    /**
     * Part of CEO, which supplies this activity as the context for Agent work.
     */
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * Opens a Persian-calendar picker limited to dates from 1340/1/1 to 1410/1/1. A choice is
     * accepted only when year, month and day are all set. Otherwise a warning is shown and the
     * picker stays open.
     */
    public void pickDate() {
        final PersianDatePicker datePicker = new PersianDatePicker(InquiryAutoBodyInsuranceActivity.this,
                new PersianDate(1340, 1, 1),
                new PersianDate(1410, 1, 1));

        datePicker.setOnChooseListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (datePicker.getDate() != null &&
                        datePicker.getDate().getDay() != null &&
                        datePicker.getDate().getMonth() != null &&
                        datePicker.getDate().getYear() != null) {
                    currentInsuranceFinishDatePD = datePicker.getDate();
                    txtCurrentInsuranceFinishDate.setText(currentInsuranceFinishDatePD.getJalaliFormat());
                    datePicker.dismiss();
                } else {
                    CustomToast.makeText(InquiryAutoBodyInsuranceActivity.this,
                            "لطفا تاریخ را به صورت کامل انتخاب کنید",
                            Toast.LENGTH_SHORT,
                            CustomToast.AlertType.WARNING).show();
                }
            }
        });
        datePicker.show();
    }

    /**
     * Shows the frame and buttons for step p and records p in page. Values outside 1 to 4 change
     * nothing.
     */
    private void renderPage(int p) {
        if (p == 1) {
            btnBack.setVisibility(View.INVISIBLE);
            btnMainAction.setVisibility(View.INVISIBLE);
            frmStep2.setVisibility(View.GONE);
            frmStep3.setVisibility(View.GONE);
            frmStep4.setVisibility(View.GONE);
            frmStep1.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);
            InquiryAutoBodyInsuranceActivity.this.page = p;
        }
        if (p == 2) {
            // Back is hidden on step 2, so leaving it is only possible through Next.
            btnBack.setVisibility(View.GONE);
            btnMainAction.setVisibility(View.INVISIBLE);
            frmStep1.setVisibility(View.GONE);
            frmStep3.setVisibility(View.GONE);
            frmStep2.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);
            InquiryAutoBodyInsuranceActivity.this.page = p;
        }
        if (p == 3) {
            // Step 3 is entered only when validate(2) passes, and that call also writes the step-2
            // values into dataPack. On failure, page and all visibilities stay as they were.
            if (validate(2)) {
                frmStep2.setVisibility(View.GONE);
                frmStep4.setVisibility(View.GONE);
                frmStep3.setVisibility(View.VISIBLE);
                btnNext.setVisibility(View.INVISIBLE);
                btnBack.setVisibility(View.VISIBLE);
                btnMainAction.setVisibility(View.VISIBLE);
                InquiryAutoBodyInsuranceActivity.this.page = p;
            }
        }
        if (p == 4) {
            frmStep2.setVisibility(View.GONE);
            frmStep3.setVisibility(View.GONE);
            frmStep4.setVisibility(View.VISIBLE);
            btnMainAction.setVisibility(View.INVISIBLE);
            btnNext.setVisibility(View.INVISIBLE);
            btnBack.setVisibility(View.VISIBLE);
            InquiryAutoBodyInsuranceActivity.this.page = p;
        }
    }

    /**
     * For p = 2 and p = 3, the first failing check shows an info toast and returns false. When
     * every check passes, the values go into dataPack. Any other p returns true without doing
     * anything.
     */
    public boolean validate(int p) {
        if (p == 1) {
        } else if (p == 2) {
            try {
                // The year must be exactly four characters, so "1398" passes and "98" fails.
                if (txtPrice.getText().toString().trim().equals("")) {
                    CustomToast.makeText(InquiryAutoBodyInsuranceActivity.this,
                            "لطفا مبلغ ارزش خودرو را وارد کنید",
                            Toast.LENGTH_SHORT,
                            CustomToast.AlertType.INFO).show();
                    return false;
                } else if (txtCreateDate.getText().toString().trim().equals("") ||
                        txtCreateDate.getText().toString().trim().length() != 4) {
                    CustomToast.makeText(InquiryAutoBodyInsuranceActivity.this,
                            "لطفا سال ساخت خودرو را با توجه به نمونه وارد کنید",
                            Toast.LENGTH_SHORT,
                            CustomToast.AlertType.INFO).show();
                    return false;
                } else if (!txtNationalCode.getText().toString().trim().equals("") && (
                        txtNationalCode.getText().toString().trim().length() != 10)) {
                    CustomToast.makeText(InquiryAutoBodyInsuranceActivity.this,
                            "لطفا کد ملی را به طور صحیح وارد کنید",
                            Toast.LENGTH_SHORT,
                            CustomToast.AlertType.INFO).show();
                    return false;
                } else {
                    // For example, "850,000,000" is stored as "850000000". Blank loss fields are
                    // sent as "0". lastEndDate is empty when no date is shown, and otherwise it is
                    // the picked date in Gregorian form with "-" separators.
                    dataPack.put("financialCoverage", txtPrice.getText().toString().replaceAll(",", ""));
                    dataPack.put("productionYear", txtCreateDate.getText().toString());
                    dataPack.put("lossCount", txtLossCount.getText().toString().trim().equals("") ? "0" : txtLossCount.getText().toString().trim());
                    dataPack.put("noLossYearNum", txtYearsWithoutLoss.getText().toString().trim().equals("") ? "0" : txtYearsWithoutLoss.getText().toString().trim());
                    dataPack.put("nationalCode", txtNationalCode.getText().toString().trim());
                    dataPack.put("lastEndDate", txtCurrentInsuranceFinishDate.getText().toString().trim().equals("") ? "" : currentInsuranceFinishDatePD.getGregorianFormat("-"));
                    dataPack.put("lastInsNO", txtInsuranceNo.getText().toString().trim());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                CustomToast.makeText(InquiryAutoBodyInsuranceActivity.this,
                        "بروز خطا در اعتبار سنجی مقادیر",
                        Toast.LENGTH_SHORT,
                        CustomToast.AlertType.INFO).show();
                return false;
            }
        } else if (p == 3) {
            // Every coverage box is written as a boolean on each call, so unchecking a box
            // overwrites an earlier true value.
            try {
                dataPack.put("toleranceCoverage", chkToleranceCoverage.isChecked());
                dataPack.put("glassCoverage", chkGlassCoverage.isChecked());
                dataPack.put("acidCoverage", chkAcidCoverage.isChecked());
                dataPack.put("repairTimeCoverage", chkRepaiTimeCoverage.isChecked());
                dataPack.put("accidentCoverage", chkAccidentCoverage.isChecked());
                dataPack.put("stealCoverage", chkStealCoverage.isChecked());
                dataPack.put("newAuto", chkNewCar.isChecked());
                dataPack.put("sos", chkSOSCoverage.isChecked());
                // The price is required only with steal coverage. Without it, an empty string
                // overwrites any price sent earlier.
                if (chkStealCoverage.isChecked()) {
                    if (txtStealCoverageTotalPrice.getText().toString().trim().equals("")) {
                        CustomToast.makeText(InquiryAutoBodyInsuranceActivity.this,
                                "لطفا مجموع ارزش لوازم تحت پوشش سرقت را وارد کنید",
                                Toast.LENGTH_SHORT,
                                CustomToast.AlertType.INFO).show();
                        return false;
                    } else {
                        dataPack.put("stealCoveragePrice", txtStealCoverageTotalPrice.getText().toString().replaceAll(",","").trim());
                    }
                } else {
                    dataPack.put("stealCoveragePrice", "");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Clears the inputs and the saved end date, then unchecks every box. Unchecking fires the
     * listeners, which shows the previous-policy rows again and hides the steal price row. It then
     * reloads the static parameters, which rebuilds every spinner and reloads the policy list.
     * dataPack itself is kept, and later validate calls overwrite its keys.
     */
    public void renewForm() {
        txtCurrentInsuranceFinishDate.setText("");
        currentInsuranceFinishDatePD = new PersianDate();
        txtInsuranceNo.setText("");
        txtPrice.setText("");
        txtCreateDate.setText("");
        txtLossCount.setText("");
        txtYearsWithoutLoss.setText("");
        txtNationalCode.setText("");

        chkNewCar.setChecked(false);
        chkStealCoverage.setChecked(false);
        chkToleranceCoverage.setChecked(false);
        chkAccidentCoverage.setChecked(false);
        chkAcidCoverage.setChecked(false);
        chkGlassCoverage.setChecked(false);
        chkRepaiTimeCoverage.setChecked(false);
        chkSOSCoverage.setChecked(false);

        Task task = new Task() {
            @Override
            public Object runTask() {
                return DataCenter.getStaticParamsForAutoBodyInsuranceAmountInquiry(false);
            }
        };
        Agent agent = new Agent(task,
                "getStaticParamsForAutoBodyInsuranceAmountInquiry",
                InquiryAutoBodyInsuranceActivity.this,
                "در حال بارگذاری",
                false);
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onBackPressed() {
        // Leaving needs a second back press within three seconds
        Date now = new Date();
        // Only a press more than 3000 ms after the recorded one warns and restarts the window. For
        // example, a press at 0 s warns, a press at 2.5 s exits, and a press at 4 s warns again.
        if ((now.getTime() - lastPress.getTime()) > (3000)) {
            lastPress = now;
            CustomToast.makeText(this,
                    "در صورت تمایل به انصراف، مجددا دکمه بازگشت را لمس کنید",
                    Toast.LENGTH_SHORT,
                    CustomToast.AlertType.WARNING).show();
        } else {
            super.onBackPressed();
        }
    }
}
