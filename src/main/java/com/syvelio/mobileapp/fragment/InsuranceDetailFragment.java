/*
 * Shows the details of one insurance policy, loaded by policy id in the background and refreshed
 * on swipe or when the page becomes visible. onCreateView reads the arguments, binds the views and
 * starts refresh(false). refresh runs DataCenter.getInsuranceDetail through an Agent with this
 * fragment as the callback. jobDone keeps the returned bean and hands it to setData, which fills
 * the text views and tells the parent activity whether to offer online payment or renewal.
 */
package com.syvelio.mobileapp.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvelio.mobileapp.InsuranceDetailActivity;
import com.syvelio.mobileapp.R;
import com.syvelio.mobileapp.bean.InsuranceDetailsBean;
import com.syvelio.mobileapp.data.DataCenter;

import leo.utils.SafeBox;
import leo.utils.agent.Agent;
import leo.utils.ceo.CEO;
import leo.utils.task.Task;

public class InsuranceDetailFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, CEO {

    /**
     * Read from the "InsurancePolicyId" argument in onCreateView; the background task reads it
     * whenever a load runs.
     */
    String policyId;
    /**
     * The most recent bean delivered to jobDone; a null result never overwrites it.
     */
    InsuranceDetailsBean insuranceDetail;

    ScrollView scrView;
    TextView txtProductName;
    TextView txtInsuranceNo;
    TextView txtInsuranceAmount;
    TextView txtAgentCode;
    TextView txtDocDate;
    TextView txtStartDate;
    TextView txtExpireDate;
    TextView txtRemainingDays;
    TextView txtBranchName;
    TextView txtDescription;

    /**
     * Looked up in SafeBox with the key passed in the "Data" argument. setData calls it for every
     * non-null result, so it must be set before the first load completes.
     */
    InsuranceDetailActivity parent;
    SwipeRefreshLayout srl;
    /**
     * Created when the fragment is constructed and handed out through getHandler as part of the
     * CEO contract.
     */
    Handler handler = new Handler();

    public InsuranceDetailFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_insurance_detail, container, false);

        policyId = getArguments().getString("InsurancePolicyId");
        // The cast assumes the stored object is an InsuranceDetailActivity; any other type throws
        // ClassCastException here.
        parent = (InsuranceDetailActivity) SafeBox.get(getArguments().getString("Data"));

        scrView = rootView.findViewById(R.id.scrView);
        scrView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);

        txtProductName = rootView.findViewById(R.id.txtProductName);
        txtInsuranceNo = rootView.findViewById(R.id.txtInsuranceNo);
        txtInsuranceAmount = rootView.findViewById(R.id.txtInsuranceAmount);
        txtAgentCode = rootView.findViewById(R.id.txtAgentCode);
        txtDocDate = rootView.findViewById(R.id.txtDocDate);
        txtStartDate = rootView.findViewById(R.id.txtStartDate);
        txtExpireDate = rootView.findViewById(R.id.txtExpireDate);
        txtRemainingDays = rootView.findViewById(R.id.txtRemainigDays);
        txtBranchName = rootView.findViewById(R.id.txtBranchName);
        txtDescription = rootView.findViewById(R.id.txtDescription);

        srl = rootView.findViewById(R.id.srl);
        srl.setOnRefreshListener(this);

        txtDescription.setMovementMethod(new ScrollingMovementMethod());

        // The first load is not forced; forceUpdate is passed straight to DataCenter, which
        // decides what that means.
        refresh(false);

        return rootView;
    }

    /**
     * Does nothing on null. Otherwise it picks one parent action, then copies the bean's fields
     * into the views.
     */
    private void setData(final InsuranceDetailsBean insuranceDetail){

        if(insuranceDetail !=null) {
            // Only one action is shown per result: the pay-online action with the payment id, or
            // the renew action with the whole bean.
            if(insuranceDetail.isOnlinePayable() ){
                parent.showPayOnline(insuranceDetail.getPayId());
            }else{
                parent.showRenew(insuranceDetail);
            }
            txtProductName.setText(insuranceDetail.getBranchName());
            txtInsuranceNo.setText(insuranceDetail.getPolicyNumber());
            txtInsuranceAmount.setText(insuranceDetail.getPayableAmount());
            txtAgentCode.setText(insuranceDetail.getStationNo());
            txtDocDate.setText(insuranceDetail.getPersianDocDate());
            txtStartDate.setText(insuranceDetail.getPersianStartDate());
            txtExpireDate.setText(insuranceDetail.getPersianFinishDate());
            txtRemainingDays.setText(insuranceDetail.getRemainigDays());

            // Each detail line is prefixed with a newline and the leading one is trimmed
            // afterwards. For example, ["A","B"] builds "\nA\nB" and displays "A\nB". An empty
            // list displays "".
            String description = "";
            for (int i = 0; i < insuranceDetail.getPolicyDetails().size(); i++) {
                description = description + "\n" + insuranceDetail.getPolicyDetails().get(i);
            }
            txtDescription.setText(description.trim());

        }
    }


    @Override
    public void onRefresh() {
        // The swipe spinner is cleared at once; the reload below is forced.
        srl.setRefreshing(false);
        refresh(true);
    }

    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {
        // A null result leaves the views showing whatever they held before.
        if (dataContainer != null) {
            {
                insuranceDetail = (InsuranceDetailsBean) dataContainer;
                setData(insuranceDetail);
            }
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Called when this page becomes the visible one, so the data is reloaded without forcing
        // it each time the user returns.
        if (menuVisible) {
            refresh(false);
        }
    }

    private void refresh(final boolean forceUpdate) {

        // The guard skips the load while the fragment is not attached. setMenuVisibility can be
        // called before onCreateView has run.
        if (getContext() != null) {
            try {
                Task task = new Task() {
                    @Override
                    public Object runTask() {
                        // Runs on the executor thread; the result reaches the views only through
                        // jobDone.
                        return DataCenter.getInsuranceDetail(policyId, forceUpdate);
                    }
                };
                // This fragment is passed as the CEO callback, and the string is the message shown
                // while loading.
                Agent agent = new Agent(task, null, this, "در حال بارگذاری جزئیات");
                agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

}
