/*
 * Shows a report list for the organization and year chosen in two spinners, each filled with one
 * fixed entry in onCreate. load() runs the DataCenter report query on the thread pool through an
 * Agent tagged "getMajorOrganizationReport". jobDone receives the result under that tag and fills
 * the list from its JSON. The ignoreRefreshTime counter is shared by onCreate and load() and
 * decides which load() calls start a query. The button and both spinner listeners all go through
 * that gated path.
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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.syvelio.mobileapp.adapter.MajorOrganizationReportListAdapter;
import com.syvelio.mobileapp.bean.SimpleBean;
import com.syvelio.mobileapp.data.DataCenter;

import java.util.ArrayList;
import java.util.List;

import leo.utils.agent.Agent;
import leo.utils.ceo.CEO;
import leo.utils.task.Task;
import leo.utils.toast.CustomToast;

import org.json.JSONObject;

public class MajorOrganizationReportActivity extends AppCompatActivity implements CEO{
    Button btnMainAction;
    Spinner spnOrganization, spnYear;
    ListView lstReport;
    ArrayAdapter organAdapter, yearAdapter;

    /**
     * Counts load() calls, and a query starts only once the count passes 2. Starting at 3 lets the
     * first load() in onCreate run, since 3 becomes 4.
     */
    int ignoreRefreshTime = 3;
    Handler handler = new Handler(Looper.getMainLooper());
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_major_organization_report);

        btnMainAction = findViewById(R.id.btnMainAction);
        spnYear = findViewById(R.id.spnYear);
        spnOrganization = findViewById(R.id.spnOrganization);
        lstReport = findViewById(R.id.lstReport);

        // The spinner holds one organization entry, and load() sends the selected entry's
        // getData() value as the organization argument.
        List<SimpleBean> organList = new ArrayList<>();
        organList.add(new SimpleBean("صندوق بازنشستگی کشوری","1"));
        organAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item , organList);
        organAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnOrganization.setAdapter(organAdapter);

        List<SimpleBean> yearList = new ArrayList<>();
        yearList.add(new SimpleBean("1399","1399"));
        yearAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item , yearList);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnYear.setAdapter(yearAdapter);

        // Runs the first query right away: the counter rises from 3 to 4 and passes the gate.
        load();

        // the next two load() calls come from the spinners' initial selection and are skipped
        ignoreRefreshTime = 0;


        // After the two skipped calls, the next call (a tap or a new selection) raises the counter
        // to 3 and queries. The counter keeps growing, so every later call passes the gate.
        btnMainAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                load();
            }
        });

        // Selecting a different organization or year reloads the report with the new choice.
        spnOrganization.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                load();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spnYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                load();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {
        // Only results tagged with the reporter id that load() gives its Agent are handled; any
        // other id, or null, is ignored.
        if (reporterId != null) {
            if (reporterId.equals("getMajorOrganizationReport")) {
                // A null result means nothing came back, so a warning is shown and the current
                // list stays as it is.
                if (dataContainer == null) {
                    CustomToast.makeText(this , "خطا در دریافت اطلاعات",Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                }else {
                    try {
                        JSONObject r = (JSONObject) dataContainer;
                        // responseCode 0 means success, and the "response" array becomes a new
                        // adapter that replaces the old one. Any other code shows the server's
                        // trimmed "description" text.
                        if (r.getInt("responseCode") == 0) {
                            MajorOrganizationReportListAdapter adapter = new MajorOrganizationReportListAdapter(r.getJSONArray("response"), this);
                            lstReport.setAdapter(adapter);
                        } else {
                            CustomToast.makeText(this, r.getString("description").trim(), Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CustomToast.makeText(this , "خطا در بارگذاری اطلاعات دریافتی",Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                    }
                }
            }
        }
    }

    /**
     * Raises the gate counter on every call, skipped ones included. When the gate passes, it
     * builds a Task that reads the current spinner selections and passes the year first, then the
     * organization.
     */
    public void load(){
        ignoreRefreshTime++;
        if (ignoreRefreshTime > 2){
            Task task = new Task() {
                @Override
                public Object runTask() {
                    return DataCenter.getMajorOrganizationReport(((SimpleBean) yearAdapter.getItem(spnYear.getSelectedItemPosition())).getData().toString(), ((SimpleBean) organAdapter.getItem(spnOrganization.getSelectedItemPosition())).getData().toString());
                }
            };

            // This reporter id must equal the one tested in jobDone, or the result is dropped.
            Agent agent = new Agent(task,"getMajorOrganizationReport",this,"در حال بارگذاری",false);
            agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * getContext and getHandler serve the CEO interface; the handler is bound to the main looper.
     */
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }
}
