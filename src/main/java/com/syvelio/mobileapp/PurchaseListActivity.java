/*
 * Shows the purchases made with one card and opens a purchase's installments when its row is
 * tapped. onCreate fills in the user's name and photo and reads the card number from the "Data"
 * extra. It then starts a load, and a swipe refresh repeats it. update runs
 * DataCenter.getCardPurchaseList on the thread pool through an Agent. jobDone takes the returned
 * JSONObject, turns each entry into a PurchaseBean with a Persian-calendar date, and binds the
 * list. The card number, payId, accountNo and a bonus flag are passed to InstallmentListActivity.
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
import leo.utils.agent.Agent;
import leo.utils.calendar.Roozh;
import leo.utils.ceo.CEO;
import leo.utils.string.StringUtils;
import leo.utils.task.Task;
import leo.utils.toast.CustomToast;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, CEO {

    ListView lstPurchaseList;
    PurchaseListAdapter adapter;
    SwipeRefreshLayout srl;
    MarqueTextView txtName;
    TextView txtCode;

    /**
     * Parses the 14-digit date field: four digits of year, then two each of month, day, hour,
     * minute and second.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set only from the "Data" extra; the purchase query and the installment screen both receive
     * it.
     */
    String cardNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_list);

        srl = findViewById(R.id.srlInsuranceList);
        srl.setOnRefreshListener(this);
        txtName = findViewById(R.id.txtName);
        txtCode = findViewById(R.id.txtCode);
        lstPurchaseList = findViewById(R.id.lstPurchase);

        txtName.setText(DataCenter.getNameFamily());
        setPhoto();

        // Without extras nothing is loaded and the card line keeps the text from the layout.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            cardNo = extras.getString("Data");

            txtCode.setText("شماره کارت: " + StringUtils.convertNumberToPersian(cardNo));

            update();
        }
    }

    private void setPhoto() {
        // With no photo, the image view keeps what the layout gives it.
        Bitmap bmp = DataCenter.getPhoto();
        if (bmp != null) {
            ImageView img = findViewById(R.id.imgFace);
            img.setImageBitmap(bmp);
        }
    }

    private void update() {
        // Stops the swipe spinner at once, so a pull-to-refresh clears it before the load even
        // starts; the Agent is given its own progress text.
        srl.setRefreshing(false);
        Task t = new Task() {
            @Override
            public Object runTask() {
                JSONObject res = null;
                try {
                    // Any exception is printed and swallowed, which leaves res null; in jobDone a
                    // null dataContainer takes the connection-error branch.
                    res = DataCenter.getCardPurchaseList(cardNo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return res;
            }
        };
        // The Agent runs the task on the thread pool and is handed this activity as its CEO, which
        // supplies jobDone, getHandler and getContext below.
        Agent a = new Agent(t, null, this, "در حال بارگذاری");
        a.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onRefresh() {
        update();
    }

    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {
        // A null result or any exception below, such as a missing key or a bad date, shows an
        // error and leaves the old adapter in place.
        if (dataContainer != null)
            try {
                JSONObject jResponse = (JSONObject)dataContainer;
                // Only a responseCode of 0 builds the list; any other code shows the server's
                // description and closes the screen.
                if (jResponse.getInt("responseCode") == 0) {
                    JSONArray pl = jResponse.getJSONArray("response");

                    List<PurchaseBean> purchaseList = new ArrayList<>();

                    // Walks the array backwards so the last entry is shown first: entries 0, 1, 2
                    // become rows 2, 1, 0.
                    for (int i = pl.length() - 1; i >= 0 ; i--) {
                        JSONObject purchase = pl.getJSONObject(i);
                        Date d = sdf.parse(purchase.getString("date"));
                        Roozh r = new Roozh();
                        // Date.getYear counts from 1900 and getMonth from 0, so both are shifted
                        // to a real year and a 1 to 12 month before the Persian conversion; the
                        // parsed time of day is dropped.
                        r.GregorianToPersian(d.getYear() + 1900, d.getMonth() + 1, d.getDate());
                        String date = r.getYear() + "/" +r.getMonth() + "/" + r.getDay();
                        // The raw JSON object goes in as the last argument so a tapped row can
                        // later read payId and accountNo from it; a missing key or a non-boolean
                        // allPaid throws and aborts the whole list.
                        PurchaseBean p = new PurchaseBean(purchase.getString("merchantName"), date, purchase.getString("loanSourceType"), purchase.getString("cashAmount"), purchase.getString("amount"), purchase.getString("total"), purchase.getString("insCount"), DataCenter.getPaymentType(purchase.getString("loanSourceType")), purchase.getBoolean("allPaid"), purchase);
                        purchaseList.add(p);
                    }

                    // Each load builds a fresh adapter, and the click listener reads this field,
                    // so a tap always indexes the latest list.
                    adapter = new PurchaseListAdapter(purchaseList, this);
                    lstPurchaseList.setAdapter(adapter);
                    lstPurchaseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            try {
                                Intent intent = new Intent(PurchaseListActivity.this, InstallmentListActivity.class);
                                intent.putExtra("Data", cardNo);
                                JSONObject data = ((PurchaseBean) adapter.getItem(i)).getData();
                                intent.putExtra("PayId", data.getString("payId"));
                                intent.putExtra("InsuranceId", data.getString("accountNo"));
                                // True only when loanSourceType is exactly "Bonus".
                                intent.putExtra("Bonus", data.getString("loanSourceType").equals("Bonus"));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // The toast carries the server's own description text.
                    CustomToast.makeText(this, jResponse.getString("description"), Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                CustomToast.makeText(this, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
            }
        else
            CustomToast.makeText(this, "خطا در برقراری ارتباط با سرور", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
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
