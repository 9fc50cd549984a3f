/*
 * Lists a policy's transactions, loading them in the background from DataCenter.getTransactions
 * with the branch code and policy id. Once a list has loaded, it is reloaded only when the user
 * pulls to refresh, which sets forceUpdate. jobDone swaps in a new adapter and shows the list, or
 * an info panel when the result is null or empty. Swipe-to-refresh is enabled only while the list
 * is scrolled to its top.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.syvelio.mobileapp.R;
import com.syvelio.mobileapp.adapter.TransactionListAdapter;
import com.syvelio.mobileapp.bean.TransactionBean;
import com.syvelio.mobileapp.data.DataCenter;

import java.util.List;

import leo.utils.agent.Agent;
import leo.utils.ceo.CEO;
import leo.utils.task.Task;

public class InsuranceTransactionsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, CEO {

    String policyId;
    String branchCode;


    View rootView;

    SwipeRefreshLayout srl;

    /**
     * Stays null until the first non-null result. While it is null, refresh loads again even
     * without a force.
     */
    List<TransactionBean> transactionList=null;

    TransactionListAdapter adapter;
    private ListView lstTransactions;
    LinearLayout linInfo;
    Handler handler=new Handler();

    public InsuranceTransactionsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_insurance_transactions, container, false);

        lstTransactions=rootView.findViewById(R.id.lstTransactions);
        linInfo=rootView.findViewById(R.id.linInfo);

        try {

            policyId=getArguments().getString("InsurancePolicyId");
            branchCode=getArguments().getString("BranchCode");
            lstTransactions.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);

        }catch (Exception ex){
            ex.printStackTrace();
        }

        {
            srl=rootView.findViewById(R.id.srl);
            srl.setOnRefreshListener(this);
            // The swipe gesture is enabled only when row 0 is first and its top is at or below the
            // list edge. An empty list also counts as top.
            lstTransactions.setOnScrollListener(new ListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    int topRowVerticalPosition = (lstTransactions == null || lstTransactions.getChildCount() == 0) ? 0 : lstTransactions.getChildAt(0).getTop();
                    srl.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);

                }
            });

        }


        refresh(false);
        return rootView;
    }


    @Override
    public void onRefresh() {
        srl.setRefreshing(false);
        refresh(true);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if(menuVisible){
            refresh(false);
        }
    }

    private void refresh(final boolean forceUpdate){

        if(getContext()!=null) {
            try {

                // Becoming visible again does not reload once a list is held. After a null result
                // the list is still null, so the next visibility retries the load.
                if (transactionList == null || forceUpdate) {
                    Task task = new Task() {
                        @Override
                        public Object runTask() {

                            return DataCenter.getTransactions(branchCode,policyId);
                        }
                    };
                    Agent agent = new Agent(task, null, this, "در حال بارگذاری جزئیات");
                    agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {

        try {

            // Resetting to the info panel first means null, empty or failing results all end with
            // the panel shown.
            lstTransactions.setVisibility(View.GONE);
            linInfo.setVisibility(View.VISIBLE);

            if (dataContainer != null) {
                // Unchecked cast; the result is assumed to be the List that
                // DataCenter.getTransactions returns.
                transactionList = (List<TransactionBean>) dataContainer;

                adapter=new TransactionListAdapter(transactionList,rootView.getContext());

                lstTransactions.setAdapter(adapter);


                if(transactionList.size()>0){
                    lstTransactions.setVisibility(View.VISIBLE);
                    linInfo.setVisibility(View.GONE);
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }
}
