/*
 * Shows a yearly report list for an organization chosen from two spinners. load builds a Task that
 * reads both current selections and calls DataCenter.getMajorMerchantReport on an Agent's thread
 * pool. The result comes back to jobDone under the reporter id getMajorOrganizationReport. When
 * the response code is 0, it fills the list through MajorMerchantReportListAdapter. The refresh
 * button and any spinner change call load again, while a counter suppresses the calls made during
 * setup.
 */
package com.syvelio.mobileapp;

import android.content.Context;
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

import com.syvelio.mobileapp.adapter.MajorMerchantReportListAdapter;
import com.syvelio.mobileapp.bean.SimpleBean;
import com.syvelio.mobileapp.data.DataCenter;

import java.util.ArrayList;
import java.util.List;

import leo.utils.agent.Agent;
import leo.utils.ceo.CEO;
import leo.utils.task.Task;
import leo.utils.toast.CustomToast;

import org.json.JSONObject;

public class MajorMerchantReportActivity extends AppCompatActivity implements CEO {

    Button btnMainAction;
    Spinner spnOrganization, spnYear;
    ArrayAdapter organAdapter, yearAdapter;
    ListView lstReport;
    /**
     * Counts load calls; a request is sent only once the count passes 2. Starting at 3 lets the
     * first load in onCreate go through.
     */
    int ignoreRefreshTime = 3;

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread; getHandler
     * hands it out.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_major_merchant_report);
        btnMainAction = findViewById(R.id.btnMainAction);
        spnYear = findViewById(R.id.spnYear);
        spnOrganization = findViewById(R.id.spnOrganization);
        lstReport = findViewById(R.id.lstReport);

        // Each SimpleBean pairs the shown label with a value, and getData is the value load sends
        // to the server.
        List<SimpleBean> organList = new ArrayList<>();
        organList.add(new SimpleBean("شهروند", "1"));
        organAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, organList);
        organAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnOrganization.setAdapter(organAdapter);

        List<SimpleBean> yearList = new ArrayList<>();
        yearList.add(new SimpleBean("1399", "1399"));
        yearList.add(new SimpleBean("1398", "1398"));
        yearList.add(new SimpleBean("1397", "1397"));
        yearAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, yearList);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnYear.setAdapter(yearAdapter);

        // Trace: the counter goes from 3 to 4 and the report loads. Resetting it to 0 means the
        // next two load calls (1 and 2) are skipped, which absorbs the initial selection each
        // spinner reports once after its adapter is set. From the third call on, every load sends
        // a request.
        load();
        ignoreRefreshTime = 0;

        btnMainAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });

        spnOrganization.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                load();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spnYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                load();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {
        // Only this reporter id is handled; a null container is treated as a failed fetch.
        if (reporterId != null && reporterId.equals("getMajorOrganizationReport")) {
            if (dataContainer == null)
                CustomToast.makeText(this, "خطا در دریافت اطلاعات",
                        Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
            else {
                try {
                    JSONObject r = (JSONObject) dataContainer;
                    // responseCode 0 means success, with the rows in the response array; any other
                    // code shows the server's description text instead.
                    if (r.getInt("responseCode") == 0) {
                        MajorMerchantReportListAdapter adapter = new MajorMerchantReportListAdapter(r.getJSONArray("response"), this);
                        lstReport.setAdapter(adapter);

                    } else
                        CustomToast.makeText(this, r.getString("description").trim(),
                                Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                } catch (Exception ex) {
                    // A missing key or a container that is not a JSONObject ends up here and shows
                    // a generic loading error.
                    ex.printStackTrace();
                    CustomToast.makeText(this, "خطا در بارگذاری اطلاعات دریافتی",
                            Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                }
            }
        }
    }


    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    public void load() {
        ignoreRefreshTime++;
        if (ignoreRefreshTime > 2) {
            Task task = new Task() {
                @Override
                public Object runTask() {
                    // The selections are read inside runTask, so the request uses whatever is
                    // selected when the task runs on the worker thread, not when load was called.
                    return DataCenter.getMajorMerchantReport(((SimpleBean) yearAdapter.getItem(spnYear.getSelectedItemPosition())).getData().toString(),
                            ((SimpleBean) organAdapter.getItem(spnOrganization.getSelectedItemPosition())).getData().toString());

                }
            };
            // No waiting dialog is shown for this request; the reporter id must match the one
            // jobDone checks.
            Agent agent = new Agent(task, "getMajorOrganizationReport", this, "در حال بارگذاری", false);
            agent.executeOnExecutor(Agent.THREAD_POOL_EXECUTOR);
        }
    }
}
