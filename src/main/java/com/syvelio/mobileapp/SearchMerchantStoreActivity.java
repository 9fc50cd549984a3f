/*
 * Merchant store search form: two spinners for category and city, filled with SimpleBean lists
 * from DataCenter, plus a free-text name. The search button runs DataCenter.searchMerchant on
 * AsyncTask's thread pool through an Agent. jobDone then passes any non-null result to
 * MerchantListActivity by storing it in SafeBox and sending the returned value as the "Data"
 * extra.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.syvelio.mobileapp.bean.SimpleBean;
import com.syvelio.mobileapp.data.DataCenter;

import java.util.List;

import leo.utils.SafeBox;
import leo.utils.agent.Agent;
import leo.utils.ceo.CEO;
import leo.utils.task.Task;

public class SearchMerchantStoreActivity extends AppCompatActivity implements CEO {

    Spinner spnCategory;
    Spinner spnCity;
    EditText txtName;
    Button btnSearch;

    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_merchant_store);

        spnCategory = findViewById(R.id.spnCategory);
        spnCity = findViewById(R.id.spnCity);
        txtName = findViewById(R.id.txtName);
        btnSearch = findViewById(R.id.btnSearch);

        // Both lists are fetched synchronously on the main thread while the screen is created;
        // ArrayAdapter shows each bean through its toString.
        List<SimpleBean> categoryList = DataCenter.getMerchantCategory();
        ArrayAdapter<SimpleBean> adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, categoryList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnCategory.setAdapter(adapter);

        List<SimpleBean> cityList = DataCenter.getMerchantCity();
        ArrayAdapter<SimpleBean> cityAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, cityList);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnCity.setAdapter(cityAdapter);

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Task task = new Task() {
                    @Override
                    public Object runTask() {
                        // The selections and name are read when the task runs, not when the button
                        // is tapped. Category and city are sent as each bean's getData value, and
                        // the last two arguments are always empty.
                        return DataCenter.searchMerchant(((SimpleBean) spnCategory.getSelectedItem()).getData().toString(),
                                txtName.getText().toString(),
                                ((SimpleBean) spnCity.getSelectedItem()).getData().toString(), "", "");
                    }
                };

                // The reporter id is null because this screen runs only one kind of task, and
                // jobDone does not check it.
                Agent agent = new Agent(task, null, SearchMerchantStoreActivity.this, "در حال بارگذاری");
                agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {
        // A null result opens nothing. Any non-null result, even an empty one, opens the list
        // screen, and every search opens a new one.
        if (dataContainer != null) {
            Intent intent = new Intent(this, MerchantListActivity.class);
            intent.putExtra("Data", SafeBox.put(dataContainer));
            startActivity(intent);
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
}
