/*
 * Lists the installments of one policy in three expandable groups: near, paid and not paid.
 * refresh loads a JSON array in the background through DataCenter.getInsuranceInstallment, using a
 * type string that getType derives from the branch code. jobDone parses each entry's dates into
 * the Persian calendar, works out its paid state and sorts it into the three lists. setData then
 * builds the adapter from those lists. Pull-to-refresh is enabled only while the list is scrolled
 * to its top.
 */
package com.syvelio.mobileapp.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.syvelio.mobileapp.R;
import com.syvelio.mobileapp.adapter.InsuranceInstallmentExpandableListAdapter;
import com.syvelio.mobileapp.bean.InstallmentBean;
import com.syvelio.mobileapp.bean.MenuModel;
import com.syvelio.mobileapp.data.DataCenter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import leo.utils.agent.Agent;
import leo.utils.calendar.Roozh;
import leo.utils.ceo.CEO;
import leo.utils.task.Task;

import org.json.JSONArray;
import org.json.JSONObject;

public class InsuranceInstallmentFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, CEO {

    /**
     * These three values come from the fragment arguments. If reading the arguments throws, the
     * exception is only logged and the fields may stay null.
     */
    String policyId;
    String branchCode;
    String policyNo;

    View rootView;

    SwipeRefreshLayout srl;

    /**
     * These lists are rebuilt from scratch on every non-null result in jobDone and are read by
     * setData under the keys "1" to "3".
     */
    List<InstallmentBean> paidInstallmentList = null;
    List<InstallmentBean> notPaidInstallmentList = null;
    List<InstallmentBean> closeInstallmentList = null;

    InsuranceInstallmentExpandableListAdapter adapter;
    private ExpandableListView lstInstallment;
    LinearLayout linInfo;
    Handler handler = new Handler();
    /**
     * This format must match the "dueDate" and "payDate" strings in the response, otherwise parse
     * throws and the whole result is dropped.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    public InsuranceInstallmentFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_insurance_installment, container, false);

        lstInstallment = rootView.findViewById(R.id.lstInstallment);

        linInfo = rootView.findViewById(R.id.linInfo);

        try {

            policyId = getArguments().getString("InsurancePolicyId");
            policyNo = getArguments().getString("InsurancePolicyNo");
            branchCode = getArguments().getString("BranchCode");
            lstInstallment.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        {
            srl = rootView.findViewById(R.id.srl);
            srl = rootView.findViewById(R.id.srl);
            srl.setOnRefreshListener(this);
            // Pull-to-refresh is enabled only while the first row is at index 0 and its top is not
            // above the list edge. An empty list counts as top (position 0), so a swipe there
            // still refreshes. This keeps scrolling up inside the list from triggering a reload.
            lstInstallment.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    int topRowVerticalPosition = (lstInstallment == null || lstInstallment.getChildCount() == 0) ? 0 : lstInstallment.getChildAt(0).getTop();
                    srl.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);

                }
            });

        }


        refresh(false);
        return rootView;
    }

    /**
     * Maps five branch codes to installment type names; any other code returns null, which is
     * passed on to DataCenter unchanged. branchCode must be non-null, or equals throws inside the
     * background task.
     */
    private static String getType(String branchCode) {

        if (branchCode.equals("813")) {
            return "UL";
        } else if (branchCode.equals("818")) {
            return "DepositLife";
        } else if (branchCode.equals("819")) {
            return "HWAnnuity";
        } else if (branchCode.equals("823")) {
            return "ChildrenEducation";
        } else if (branchCode.equals("821")) {
            return "Youth";
        } else {
            return null;
        }
    }

    @Override
    public void onRefresh() {
        srl.setRefreshing(false);
        refresh(true);
    }


    /**
     * The list is hidden and the info panel shown first. A null result, an exception part-way
     * through, or zero installments all leave the info panel visible.
     */
    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {


        lstInstallment.setVisibility(View.GONE);
        linInfo.setVisibility(View.VISIBLE);

        if (dataContainer != null) {
            try {
                JSONArray installments = (JSONArray) dataContainer;

                paidInstallmentList = new ArrayList<InstallmentBean>();
                notPaidInstallmentList = new ArrayList<InstallmentBean>();
                closeInstallmentList = new ArrayList<>();
                // Two 31-day months in milliseconds. 31*24*3600*1000 is 2,678,400,000, which
                // already exceeds Integer.MAX_VALUE, so the 31L keeps the arithmetic in long; the
                // total is 5,356,800,000.
                long closeRange = 31L * 24 * 3600 * 1000 * 2;
                for (int i = 0; i < installments.length(); i++) {

                    Roozh dTime = new Roozh();
                    Date time = sdf.parse(installments.getJSONObject(i).getString("dueDate"));
                    // java.util.Date counts years from 1900 and months from 0, so both are shifted
                    // before conversion. The displayed date is built as year/month/day with no
                    // zero padding.
                    dTime.GregorianToPersian(time.getYear() + 1900, time.getMonth() + 1, time.getDate());
                    String deadDate = "" + dTime.getYear() + "/" + dTime.getMonth() + "/" + dTime.getDay();

                    // "..." is kept when payDate is absent or JSON null.
                    String payDate = "...";
                    if (installments.getJSONObject(i).has("payDate") && installments.getJSONObject(i).get("payDate") != JSONObject.NULL) {
                        Roozh pTime = new Roozh();
                        Date pay = sdf.parse(installments.getJSONObject(i).getString("payDate"));
                        pTime.GregorianToPersian(pay.getYear() + 1900, pay.getMonth() + 1, pay.getDate());
                        payDate = "" + pTime.getYear() + "/" + pTime.getMonth() + "/" + pTime.getDay();
                    }

                    Boolean payStatus = null;
                    if (installments.getJSONObject(i).has("payStatus")) {
                        payStatus = installments.getJSONObject(i).getBoolean("payStatus");
                    }
                    Boolean isPaid = null;
                    // isPaid is true whenever payStatus is true. It is false only when payStatus
                    // is false and the due date has already passed. It stays null for a missing
                    // payStatus, and also for a false one that is not yet due.
                    if (time.compareTo(new Date()) < 0 && payStatus != null && payStatus == false) {
                        isPaid = false;
                    } else if (payStatus != null && payStatus == true) {
                        isPaid = true;
                    }


                    // The label uses payStatus alone, ignoring the due date: missing means not
                    // paid, true means paid, and false means partly paid.
                    String status =
                            payStatus == null ?
                                    "پرداخت نشده" :
                                    (payStatus ?
                                            "پرداخت شده" : "پرداخت ناقص");


                    InstallmentBean ins = new InstallmentBean(deadDate,
                            status,
                            installments.getJSONObject(i).getString("installmentNumber"),
                            installments.getJSONObject(i).getString("amount"),
                            null, null, null, payDate, isPaid, installments.getJSONObject(i));

                    // Only isPaid == true counts as paid; both false and null go to the not-paid
                    // list.
                    if (isPaid != null && isPaid == true) {
                        paidInstallmentList.add(ins);
                    } else {
                        notPaidInstallmentList.add(ins);
                    }
                    // The distance from now is made absolute, so the near group holds installments
                    // due within about 62 days in either direction. This is independent of paid
                    // state, so an installment can appear in two groups.
                    long dif = time.getTime() - (new Date().getTime());

                    if (dif < 0) {
                        dif = dif * -1;
                    }

                    if (dif <= closeRange) {
                        closeInstallmentList.add(ins);
                    }
                }
                setData();

                // The near group is not counted here because its entries are always also in one of
                // the other two lists.
                if(paidInstallmentList.size()+ notPaidInstallmentList.size()>0){
                    lstInstallment.setVisibility(View.VISIBLE);
                    linInfo.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            refresh(false);
        }
    }

    /**
     * Unlike the transactions page, this always starts a load; forceUpdate is only passed through
     * to DataCenter.
     */
    private void refresh(final boolean forceUpdate) {

        if (getContext() != null) {
            try {

                Task task = new Task() {
                    @Override
                    public Object runTask() {
                        // The type is computed on the worker thread from the branchCode read at
                        // creation.
                        String type = getType(branchCode);
                        return DataCenter.getInsuranceInstallment(policyId, type, forceUpdate);
                    }
                };
                Agent agent = new Agent(task, null, this, "در حال بارگذاری جزئیات");
                agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * A new adapter is built on every result. Header ids "1", "2" and "3" must match the dataList
     * keys below, which tie each group to its list.
     */
    private void setData() {



        HashMap<String, List<InstallmentBean>> dataList = new HashMap<>();

        ArrayList<MenuModel> header = new ArrayList<>();

        header.add(new MenuModel(
                "اقساط نزدیک",
                "اقساط با فاصله تقریبی دو ماه",
                R.drawable.layout_button_light_gray, "1", R.drawable.w_close, null)
        );

        header.add(new MenuModel(
                "اقساط پرداخت شده",
                "اقساطی که پرداخت شده اند",
                R.drawable.layout_button_light_gray, "2", R.drawable.w_positive, null)
        );
        header.add(new MenuModel(
                "اقساط پرداخت نشده",
                "اقساطی که به طور کامل پرداخت نشده اند",
                R.drawable.layout_button_light_gray, "3", R.drawable.w_negative, null));


        dataList.put("1", closeInstallmentList);
        dataList.put("2", paidInstallmentList);
        dataList.put("3", notPaidInstallmentList);

        adapter = new InsuranceInstallmentExpandableListAdapter(dataList, header, rootView.getContext());
        lstInstallment.setAdapter(adapter);



        // Expanding one group collapses all the others, so at most one group is open at a time.
        lstInstallment.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
           @Override
           public void onGroupExpand(int groupPosition) {
                for(int g=0;g< adapter.getGroupCount();g++){
                    if(g!=groupPosition){
                        lstInstallment.collapseGroup(g);
                    }
                }
           }




       });
    }

    @Override
    public Handler getHandler() {
        return handler;
    }
}
