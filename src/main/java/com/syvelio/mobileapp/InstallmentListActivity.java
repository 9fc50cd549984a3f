/*
 * Lists the installments of a payment with their Persian due dates, pay dates and payment status.
 * The array either arrives ready in the "Installment" extra, or it is loaded in the background
 * through an Agent when a pay id is passed, with the result arriving in jobDone. fillPageData
 * turns each JSON item into an InstallmentBean, rebuilds the adapter and shows the settlement
 * button while an item is unpaid. That button opens PaymentActivity, and returning from it reloads
 * the list.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvelio.mobileapp.adapter.InstallmentListAdapter;
import com.syvelio.mobileapp.bean.InstallmentBean;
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

public class InstallmentListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, CEO {

    SwipeRefreshLayout srl;
    ListView lstInstallmentList;
    InstallmentListAdapter adapter;

    MarqueTextView txtName;
    TextView txtCode;

    /**
     * Read from the extras only when no ready "Installment" array is passed. payId selects the
     * list to load, cardNo decides whether settlement is offered, and insuranceId and payId are
     * forwarded to PaymentActivity.
     */
    String cardNo;
    String payId;
    String insuranceId;

    FrameLayout frmSettlement;

    /**
     * Parses the server's date strings, which give year, month, day, hour, minute and second with
     * no separators.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Non-null only when the list was passed in ready; update then shows that array again instead
     * of loading.
     */
    JSONArray installment = null;

    /**
     * When true, the settlement button stays hidden even if installments are unpaid.
     */
    boolean isBonus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installment_list);

        frmSettlement = findViewById(R.id.frmSettlement);
        // Hidden until fillPageData finds an installment that may be settled.
        frmSettlement.setVisibility(View.GONE);
        srl = findViewById(R.id.srlInsuranceList);
        srl.setOnRefreshListener(this);

        txtName = findViewById(R.id.txtName);
        txtCode = findViewById(R.id.txtCode);

        lstInstallmentList = findViewById(R.id.lstInstallment);

        txtName.setText(DataCenter.getNameFamily());

        setPhoto();

        Bundle extra = getIntent().getExtras();

        if (extra != null) {
            // Either the "Installment" array is shown as it is, or the card number, pay id and
            // insurance id are read for loading and settlement.
            if(extra.containsKey("Installment")){
                try {
                    installment  = new JSONArray(extra.getString("Installment"));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else {

            cardNo = extra.getString("Data");
            payId = extra.getString("PayId");
            insuranceId = extra.getString("InsuranceId");
            if (cardNo != null) {
                txtCode.setText("شماره کارت: " + StringUtils.convertNumberToPersian(cardNo));
                if(extra.containsKey("Bonus")){
                   isBonus = extra.getBoolean("Bonus");
                }

                frmSettlement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(InstallmentListActivity.this, PaymentActivity.class);
                        intent.putExtra("Data", insuranceId);
                        intent.putExtra("PayId", payId);
                        intent.putExtra("ExtraData", "Settlement");
                        // Request code 1 is the one onActivityResult checks before reloading after
                        // payment.
                        startActivityForResult(intent, 1);
                    }
                });
            } else {
                txtCode.setVisibility(View.GONE);
            }
            }
            // Without any extras nothing is loaded and the list stays empty.
            update(false);
        }

    }
    /**
     * Bound to the main looper explicitly, so work posted through it runs on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public Context getContext() {
        return this;
    }

    private void setPhoto() {
        Bitmap photo = DataCenter.getPhoto();

        if (photo != null) {
            ImageView imageView = findViewById(R.id.imgFace);
            imageView.setImageBitmap(photo);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads after PaymentActivity returns, whatever its result code.
        if(requestCode == 1){
            update(true);
        }
    }

    private void update(boolean force) {
        // The swipe spinner is stopped at once; the Agent is given its own loading text for the
        // wait.
        srl.setRefreshing(false);

        // The installments handed in have no pay id to load them by, so they are shown again.
        if(installment != null){
            fillPageData(installment);
        }else {

            // Runs off the UI thread on the thread pool; a failed request returns null, which
            // jobDone reports as a connection error.
            Task task = new Task() {
                @Override
                public Object runTask() {

                    JSONObject jPayment = null;

                    try {
                        jPayment = DataCenter.getInstallmentList(payId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return jPayment;
                }
            };

            // This activity is passed as the CEO whose jobDone receives the JSON result.
            Agent agent = new Agent(task,null, this, "در حال بارگذاری");
            agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onRefresh() {
        update(true);
    }

    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {
        // Only responseCode 0 fills the list. Any other code shows the server's description and
        // closes the screen, and a malformed response is only logged.
        if (dataContainer != null) {
            try {
                JSONObject jResponse = (JSONObject) dataContainer;

                if (jResponse.getInt("responseCode") == 0) {
                    JSONArray pl = jResponse.getJSONArray("response");
                    fillPageData(pl);
                } else {
                    CustomToast.makeText(this, jResponse.getString("description"), Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CustomToast.makeText(this, "خطا در برقراری ارتباط با سرور", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
        }
    }

    private void fillPageData(JSONArray pl){
        try {
            List<InstallmentBean> installmentList = new ArrayList<InstallmentBean>();
            // Reset first, so a reload in which every installment is paid hides the button again.
            frmSettlement.setVisibility(View.GONE);
            for (int i = 0; i < pl.length(); i++) {
                JSONObject installment = pl.getJSONObject(i);
                // A missing or unparseable "date" throws, and the whole list is dropped with the
                // error toast below.
                Date d = sdf.parse(installment.getString("date"));
                Roozh r = new Roozh();
                // Date.getYear counts from 1900 and getMonth from zero, so both are shifted before
                // the Persian conversion.
                r.GregorianToPersian(d.getYear() + 1900, d.getMonth() + 1, d.getDate());

                // Kept when "payDate" is absent or cannot be parsed.
                String payDate = "...";

                if(installment.has("payDate")) {
                    try {
                        Date pd = sdf.parse(installment.getString("payDate"));
                        Roozh pr = new Roozh();
                        pr.GregorianToPersian(pd.getYear() + 1900, pd.getMonth() + 1, pd.getDate());
                        payDate = pr.getYear() + "/" + pr.getMonth() + "/" + pr.getDay();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                  }

                String date = r.getYear() + "/" + r.getMonth() + "/" + r.getDay();
                Boolean isPaid = null;
                String status = null;
                boolean showSettlement = false;

                // Three outcomes: paid gives isPaid true; unpaid without gotDeadline leaves isPaid
                // null; unpaid with gotDeadline gives isPaid false. Both unpaid cases share the
                // waiting status and allow settlement, and a missing "isPayed" or "gotDeadline"
                // throws.
                if(installment.getBoolean("isPayed")){
                    isPaid = true;
                    status = "پرداخت شده";
                }else if(!installment.getBoolean("isPayed") && !installment.getBoolean("gotDeadline")){
                    status = "در انتظار پرداخت";
                    showSettlement = true;
                }else if(installment.getBoolean("gotDeadline")){
                    isPaid = false;
                    status = "در انتظار پرداخت";
                    showSettlement =  true;
                }

                // Shown while any installment is unpaid, and only where the settle button works.
                if(showSettlement && !isBonus && cardNo != null){
                    frmSettlement.setVisibility(View.VISIBLE);
                }

                // The raw JSON item is kept in the bean next to the formatted fields.
                InstallmentBean ins = new InstallmentBean(date, status
                        , installment.getString("uId")
                        , installment.getString("amount")
                        , installment.getString("payedAmount")
                        , installment.getString("fine")
                        , installment.getString("payedFine")
                        , payDate
                        , isPaid
                        , installment);

                installmentList.add(ins);
            }

            // A new adapter is built on every fill and replaces the previous list.
            adapter = new InstallmentListAdapter(installmentList, this);
            lstInstallmentList.setAdapter(adapter);


        } catch (Exception e) {
            // Any JSON or parse error drops the whole list, not just the item that failed.
            e.printStackTrace();
            CustomToast.makeText(this, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
        }
    }
}
