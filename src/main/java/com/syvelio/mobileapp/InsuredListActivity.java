/*
 * Shows the signed-in person's name, national code and photo above a pull-to-refresh list of
 * insured people loaded from DataCenter. onResume calls setPhoto and then update(false), and a
 * swipe calls update(true). update runs DataCenter.getCureInsuredInfo in a thread-pool Agent with
 * this activity as its CEO, and jobDone turns a non-null JSONObject result into InsuredPerson
 * rows. Tapping a row resets two DataCenter reload-map keys for that person and opens
 * CureDetailsActivity, while the register button opens InsuredListRegisterDocumentActivity.
 */
package com.syvelio.mobileapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.syvelio.mobileapp.data.DataCenter;

import java.util.ArrayList;
import java.util.List;

import leo.component.textview.MarqueTextView;
import leo.utils.agent.Agent;
import leo.utils.ceo.CEO;
import leo.utils.string.StringUtils;
import leo.utils.task.Task;

import org.json.JSONArray;
import org.json.JSONObject;

public class InsuredListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, CEO {

    DrawerLayout dl;
    MarqueTextView txtName;
    TextView txtCode;
    ImageView imgFace;
    SwipeRefreshLayout srl;
    ListView lstInsuredList;

    /**
     * Bound to the main looper, so anything posted through getHandler runs on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insured_list);

        /** UI references */
        dl = findViewById(R.id.dl);
        txtName = findViewById(R.id.txtName);
        txtCode = findViewById(R.id.txtCode);
        imgFace = findViewById(R.id.imgFace);
        srl = findViewById(R.id.srlInsuranceList);
        srl.setOnRefreshListener(this);
        lstInsuredList = findViewById(R.id.lstInsuredList);

        // A new claim: the next screen asks for the person and the claim type.
        findViewById(R.id.frmRegisterDocument).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InsuredListActivity.this, InsuredListRegisterDocumentActivity.class));
            }
        });

        txtName.setText(DataCenter.getNameFamily());
        txtCode.setText(StringUtils.convertNumberToPersian(DataCenter.getNationalCode()));
    }
    /**
     * The image is replaced only when DataCenter holds a photo; with null, the layout's own image
     * stays. Being called from onResume, the photo is read again each time the screen comes back.
     */
    private void setPhoto() {
        Bitmap photo = DataCenter.getPhoto();
        if (photo != null) {
            ImageView imageView = findViewById(R.id.imgFace);
            imageView.setImageBitmap(photo);
        }
    }
    /**
     * forceRefresh is true from a swipe and false from onResume, and it is handed unchanged to
     * DataCenter.getCureInsuredInfo.
     */
    private void update(Boolean forceRefresh) {
        // The swipe spinner is cleared before the load starts, so it does not stay on while the
        // task runs.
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
        // The thread-pool executor keeps the DataCenter call off the main thread and lets it run
        // beside other AsyncTasks rather than queuing behind them on the default serial executor.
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
    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {
        // A null result, as from a failed load, leaves the current adapter and click listener
        // untouched.
        if (dataContainer != null) {
            try {
                JSONObject res = (JSONObject) dataContainer;
                // Order matters because click positions index this same list. The "insured" object
                // (the main insured, flag null: shown with its IBAN) goes first, then the
                // "insuredList" entries in array order.
                // Example: "insured" plus two array entries gives positions 0, 1 and 2.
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
                InsuredListAdapter adapter = new InsuredListAdapter(insuredList, this);
                lstInsuredList.setAdapter(adapter);
                lstInsuredList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Each key is the prefix plus the person's national code: 123 gives
                        // CURE_REQUEST_123 and CURE_DETAILS_123. Both are reset before
                        // CureDetailsActivity starts.
                        DataCenter.resetReloadMapForKey("CURE_REQUEST_"+insuredList.get(position).getNationalCode());
                        DataCenter.resetReloadMapForKey("CURE_DETAILS_"+insuredList.get(position).getNationalCode());
                        Intent intent = new Intent(InsuredListActivity.this, CureDetailsActivity.class);
                        intent.putExtra("Data", insuredList.get(position).getNationalCode());
                        // ExtraData is name and family joined by one space, so "A" and "B" give "A
                        // B".
                        intent.putExtra("ExtraData", insuredList.get(position).getName()+" "+insuredList.get(position).getFamily());
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setPhoto();
        // Runs on first show and on every return to this screen, with forceRefresh false; only a
        // swipe passes true.
        update(false);
    }
}
