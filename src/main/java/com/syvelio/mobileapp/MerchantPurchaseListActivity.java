/*
 * Fetches the merchant's sales for a filter and lists them, newest-last order reversed so the last
 * server row shows first. onCreate fills the header from DataCenter and unpacks the from date, to
 * date and terminal number with SafeBox, then calls update. update, which also runs on
 * swipe-to-refresh, runs DataCenter.getMerchantPurchaseList on the thread pool through an Agent,
 * and the result comes back in jobDone. jobDone builds PurchaseBean rows, installs a new adapter
 * and a click listener that opens InstallmentListActivity for the tapped sale. When responseCode
 * is non-zero, the server's description is shown and the screen closes.
 */
package com.syvelio.mobileapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvelio.mobileapp.adapter.PurchaseListAdapter;
import com.syvelio.mobileapp.bean.PurchaseBean;
import com.syvelio.mobileapp.data.DataCenter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import leo.component.textview.MarqueTextView;
import leo.utils.SafeBox;
import leo.utils.agent.Agent;
import leo.utils.calendar.Roozh;
import leo.utils.ceo.CEO;
import leo.utils.string.StringUtils;
import leo.utils.task.Task;
import leo.utils.toast.CustomToast;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantPurchaseListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, CEO {

    SwipeRefreshLayout srl;
    ListView lstPurchaseList;
    MarqueTextView txtName;
    TextView txtCode;
    PurchaseListAdapter adapter;
    String cardNo;
    Date fromDate,toDate;
    String terminalNo;
    /**
     * Reads the server's 14-digit timestamp (year, month, day, hour, minute, second), e.g.
     * "20200115093000".
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");


    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_list);

        Bundle extra = getIntent().getExtras();
        srl = findViewById(R.id.srlInsuranceList);
        srl.setOnRefreshListener(this);

        txtName = findViewById(R.id.txtName);
        txtCode = findViewById(R.id.txtCode);

        lstPurchaseList = findViewById(R.id.lstPurchase);

        txtName.setText(DataCenter.getNameFamily());
        setPhoto();
        txtCode.setText(StringUtils.convertNumberToPersian(DataCenter.getNationalCode()));

        // Without extras, all three filter values stay null and are sent to the request as null.
        if (extra != null){
            fromDate = (Date)SafeBox.get(extra.getString("FromDate"));
            toDate = (Date)SafeBox.get(extra.getString("ToDate"));
            terminalNo = (String)SafeBox.get(extra.getString("TerminalNo"));
        }
        update();
    }

    private void setPhoto() {
        Bitmap photo = DataCenter.getPhoto();
        if (photo != null) {
            ImageView imageView = findViewById(R.id.imgFace);
            imageView.setImageBitmap(photo);
        }
    }

    private void update(){
        // Clears the swipe spinner at once; the Agent is given its own loading text for the wait.
        srl.setRefreshing(false);

        Task task = new Task() {
            @Override
            public Object runTask() {
                JSONObject value = null;
                // Any exception becomes a null result, which jobDone reports; the list stays
                // unchanged.
                try {
                    value = DataCenter.getMerchantPurchaseList(fromDate,toDate,terminalNo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return value;
            }
        };

        // The reporter id is null, which does not matter because jobDone here never reads
        // reporterId and treats every result as the purchase list.
        Agent agent = new Agent(task,  null,this,"در حال بارگذاری");
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void onRefresh() {
        update();
    }

    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {
        if (dataContainer != null){
            try {
                JSONObject jResponse = (JSONObject)dataContainer;
                // Only responseCode 0 carries a list under "response"; any other code goes to the
                // description branch.
                if ( jResponse.getInt("responseCode") == 0 ){
                    JSONArray response = jResponse.getJSONArray("response");
                    List<PurchaseBean> data = new ArrayList<>();
                    // Walks the array from its last element to its first. With three server rows,
                    // the list shows them in the order 2, 1, 0.
                    for ( int i = response.length() - 1 ; i >= 0 ; i--){
                        JSONObject object = response.getJSONObject(i);

                        // Date.getYear counts from 1900 and getMonth is zero-based, so the
                        // conversion adds 1900 and 1. For example, 2020-01-15 is passed as 2020,
                        // 1, 15.
                        Date d = sdf.parse(object.getString("date"));
                        Roozh roozh = new Roozh();
                        roozh.GregorianToPersian(d.getYear() +1900 ,d.getMonth()+1,d.getDate());
                        String date = roozh.getYear() + "/" + roozh.getMonth() + "/" + roozh.getDay();

                        // A missing key or unparsable date throws and is reported below. No
                        // adapter is then set, so none of the rows appear.
                        PurchaseBean purchaseBean = new PurchaseBean(object.getString("pan"),date, object.getString("loanSourceType"),object.getString("cashAmount"), object.getString("amount"),object.getString("total"),object.getString("insCount"), DataCenter.getPaymentType(object.getString("loanSourceType")),object.getBoolean("allPaid"),object);
                        // terminalId is set separately from the constructor; a row without it
                        // throws like any other missing key.
                        purchaseBean.setTerminalId(object.getString("terminalId"));
                        data.add(purchaseBean);
                    }
                    // The adapter field is replaced on every successful load. The click listener
                    // reads the field at click time, so it always indexes the list currently
                    // shown.
                    adapter = new PurchaseListAdapter(data, this);
                    lstPurchaseList.setAdapter(adapter);
                    lstPurchaseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                Intent intent = new Intent(MerchantPurchaseListActivity.this, InstallmentListActivity.class);
                                intent.putExtra("Data",cardNo);


                                // getData returns the raw JSON row kept in the bean. payId and
                                // accountNo come from there, and if either key is missing the
                                // catch swallows it and nothing opens.
                                PurchaseBean purchaseBean = (PurchaseBean)adapter.getItem(position);
                                JSONObject object = purchaseBean.getData();

                                intent.putExtra("PayId",object.getString("payId"));
                                intent.putExtra("InsuranceId",object.getString("accountNo"));

                                startActivity(intent);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }else {
                    CustomToast.makeText(this,
                            jResponse.getString("description"),
                            Toast.LENGTH_SHORT,
                            CustomToast.AlertType.WARNING
                            ).show();
                    // After the server's description is shown, the screen closes and returns to
                    // the search form.
                    finish();
                }
            }catch (Exception e){
                // JSON or date-parse errors land here. The previous adapter, if any, stays in
                // place.
                e.printStackTrace();
                CustomToast.makeText(this, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
            }
        } else {
            // runTask turns any exception into null, so both a failed call and a null response end
            // here.
            CustomToast.makeText(this, "خطا در برقراری ارتباط با سرور", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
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
}
