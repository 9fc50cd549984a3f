/*
 * Lists the same insured people as InsuredListActivity, loaded through
 * DataCenter.getCureInsuredInfo in a thread-pool Agent, but a row tap builds a MenuDialog of claim
 * forms for that person. jobDone serves both callbacks. The dialog's choice arrives with
 * reporterId "MENU-FORM-TYPE" and the chosen form as dataContainer, and any other call is treated
 * as the list load result. onResume reloads without forcing, and a swipe reloads with forcing.
 */
package com.syvelio.mobileapp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvelio.mobileapp.adapter.InsuredListAdapter;
import com.syvelio.mobileapp.bean.InsuredPerson;
import com.syvelio.mobileapp.bean.MenuModel;
import com.syvelio.mobileapp.data.DataCenter;
import com.syvelio.mobileapp.dialog.MenuDialog;
import com.syvelio.mobileapp.form.impl.CureAmbulanceForm;
import com.syvelio.mobileapp.form.impl.CureDentistryForm;
import com.syvelio.mobileapp.form.impl.CureDrugForm;
import com.syvelio.mobileapp.form.impl.CureForm;
import com.syvelio.mobileapp.form.impl.CureGeneralForm;
import com.syvelio.mobileapp.form.impl.CureLabForm;
import com.syvelio.mobileapp.form.impl.CurePhysiotherapyForm;
import com.syvelio.mobileapp.form.impl.CureVisitForm;

import java.util.ArrayList;
import java.util.List;

import leo.component.textview.MarqueTextView;
import leo.utils.SafeBox;
import leo.utils.agent.Agent;
import leo.utils.ceo.CEO;
import leo.utils.task.Task;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Same insured list as InsuredListActivity, but a tapped row asks for the claim type and opens
 * CureDocumentGrabberActivity with a new form of that type; no reload markers are reset.
 */
public class InsuredListRegisterDocumentActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, CEO {

    DrawerLayout dl;
    MarqueTextView txtName;
    TextView txtCode;
    ImageView imgFace;
    SwipeRefreshLayout srl;
    ListView lstInsuredList;
    ImageView imageView3;

    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insured_list_register_document);

        /** UI references */
        dl = findViewById(R.id.dl);
        txtName = findViewById(R.id.txtName);
        txtCode = findViewById(R.id.txtCode);
        imgFace = findViewById(R.id.imgFace);
        imageView3 = findViewById(R.id.imageView3);
        srl = findViewById(R.id.srlInsuranceList);
        srl.setOnRefreshListener(this);
        lstInsuredList = findViewById(R.id.lstInsuredList);
    }

    private void update(Boolean forceRefresh) {
        // Cleared first so the swipe spinner does not stay on while the Agent runs. A failed load
        // returns null, which jobDone ignores.
        srl.setRefreshing(false);
        /** Obtain data */
        Task task = new Task() {
            @Override
            public Object runTask() {
                JSONObject result = null;
                try {
                    result = DataCenter.getCureInsuredInfo(forceRefresh);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        };

        Agent agent = new Agent(task, null, this, "در حال بارگذاری");
        // The thread-pool executor keeps the DataCenter call off the main thread and out of the
        // default serial AsyncTask queue.
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    @Override
    public void onRefresh() {
        update(true);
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
     * The menu check must stay first: its dataContainer is a CureForm, which would fail the
     * JSONObject cast below and be swallowed by the catch.
     */
    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {
        // A chosen claim type opens the document form with the new form and the national code.
        if ("MENU-FORM-TYPE".equals(reporterId)) {
            ((MenuDialog) whoAmI).dismiss();
            Intent intent = new Intent(InsuredListRegisterDocumentActivity.this, CureDocumentGrabberActivity.class);
            // SafeBox.put returns a string key that is sent as Data, so the form object itself is
            // not put into the Intent. The same key pattern is read back with SafeBox.get in
            // IssueVehicleThirdPartyInsuranceActivity.
            intent.putExtra("Data", SafeBox.put(dataContainer));
            intent.putExtra("ExtraData", result);
            startActivity(intent);
            return;
        }
        // A null dataContainer from a failed load leaves the current list and click handler in
        // place.
        if (dataContainer != null) {
            try {
                JSONObject res = (JSONObject) dataContainer;
                // Click positions index this list directly. The "insured" entry (flag null, the
                // main insured) comes first, then "insuredList" in array order, so with both
                // present, position 0 is always the main insured.
                final List<InsuredPerson> insuredList = new ArrayList<>();
                if (res.has("insured")) {
                    insuredList.add(new InsuredPerson(res.getJSONObject("insured"), null));
                }
                if (res.has("insuredList")) {
                    JSONArray insuredJSONArray = res.getJSONArray("insuredList");
                    for (int i = 0; i < insuredJSONArray.length(); i++) {
                        insuredList.add(new InsuredPerson(insuredJSONArray.getJSONObject(i), false));
                    }
                }
                // Adapter and listener are set together, so positions in the handler match the
                // rows shown.
                InsuredListAdapter adapter = new InsuredListAdapter(insuredList, this);
                lstInsuredList.setAdapter(adapter);
                lstInsuredList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The claim type is chosen first: one new form of each type for this
                        // person, by its title. The item's id is the national code, and the
                        // choice comes back to jobDone under "MENU-FORM-TYPE".
                        String nationalCode = insuredList.get(position).getNationalCode();
                        // Name and family are joined by one space, so "A" and "B" give "A B". That
                        // text is passed as the second MenuModel argument of every item.
                        String name = insuredList.get(position).getName()+" "+insuredList.get(position).getFamily();
                        ArrayList<MenuModel> menu = new ArrayList<>();
                        // The array order is the menu order, from visit first to general last.
                        // Each tap builds seven fresh forms bound to this national code, and the
                        // ones not chosen are dropped.
                        for (CureForm form : new CureForm[]{new CureVisitForm(nationalCode), new CureDrugForm(nationalCode), new CureLabForm(nationalCode),
                                new CureDentistryForm(nationalCode), new CurePhysiotherapyForm(nationalCode), new CureAmbulanceForm(nationalCode), new CureGeneralForm(nationalCode)})
                            menu.add(new MenuModel(form.getTitle(), name, R.drawable.layout_button_light_gray, nationalCode, R.drawable.add_document, form));
                        // The dialog gets this activity as its context and "MENU-FORM-TYPE" as the
                        // id that jobDone compares against, so the two strings must stay
                        // identical.
                        new MenuDialog(InsuredListRegisterDocumentActivity.this, "نوع مدارک را انتخاب کنید", menu, "MENU-FORM-TYPE").show();
                    }
                });
            } catch (Exception e) {
                // JSON errors are printed and the previous adapter stays, since setAdapter is
                // reached only after every entry has parsed.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and on each return with forceRefresh false; only a swipe forces a
        // reload.
        update(false);
    }
}
