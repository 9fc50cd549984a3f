/*
 * Shows the losses recorded on one insurance policy, named by the InsurancePolicyId argument, in a
 * list with pull-to-refresh. Creating the view does not load anything. A non-forced load starts
 * when the menu becomes visible, and a forced one starts on a swipe; each runs
 * DataCenter.getLosses on a background Agent with this fragment as its CEO. jobDone then puts in a
 * fresh adapter.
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
import com.syvelio.mobileapp.adapter.LossListAdapter;
import com.syvelio.mobileapp.bean.LossBean;
import com.syvelio.mobileapp.data.DataCenter;

import java.util.List;

import leo.utils.agent.Agent;
import leo.utils.ceo.CEO;
import leo.utils.task.Task;

public class InsuranceDamageFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, CEO {

    private ListView lstLoss;
    LossListAdapter adapter;

    View rootView;
    SwipeRefreshLayout srl;
    String policyId;
    LinearLayout linInfo;
    List<LossBean> lossList;
    Handler handler=new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_insurance_damage, container, false);

        linInfo=rootView.findViewById(R.id.linInfo);
        lstLoss=rootView.findViewById(R.id.lstLoss);
        lstLoss.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);

        try {
            // A missing bundle is only printed; policyId then stays null, and later loads pass
            // null.
            policyId=getArguments().getString("InsurancePolicyId");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        srl=rootView.findViewById(R.id.srl);
        srl.setOnRefreshListener(this);

        lstLoss.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The offset is 0 for an empty or null list, so the pull gesture stays available.
                int topRowVerticalPosition = (lstLoss == null || lstLoss.getChildCount() == 0) ? 0 : lstLoss.getChildAt(0).getTop();
                // Pull-to-refresh works only when the first row is fully at the top, so scrolling
                // back up is not taken as a refresh.
                srl.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });

        return rootView;
    }

    @Override
    public void onRefresh() {
        // Hides the spinner at once; the forced load reports through jobDone.
        srl.setRefreshing(false);

        refresh(true);
    }

    @Override
    public void jobDone(String reporterId,String result, Object dataContainer,Object whoAmI) {

        // Starts from the info panel, so a null result or an empty list leaves the panel showing.
        lstLoss.setVisibility(View.GONE);
        linInfo.setVisibility(View.VISIBLE);

        if (dataContainer != null) {

            // Unchecked cast: the task must return a List of LossBean.
            lossList = (List<LossBean>) dataContainer;

            adapter = new LossListAdapter(lossList, rootView.getContext());
            lstLoss.setAdapter(adapter);

            if(lossList.size() > 0){
                lstLoss.setVisibility(View.VISIBLE);
                linInfo.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The only non-forced load path, so the list stays empty until this is called with true.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        if(menuVisible){
            refresh(false);
        }
    }

    private void refresh(final boolean forceUpdate){

        // setMenuVisibility can run while the fragment is detached and getContext is null; in that
        // case nothing loads.
        if(getContext()!=null){

            try {

                Task task = new Task() {
                    @Override
                    public Object runTask() {
                        return DataCenter.getLosses(policyId,forceUpdate);
                    }
                };
                // The reporter id is null, and jobDone here ignores it.
                Agent agent=new Agent(task,null,this, "در حال بارگذاری جزئیات");
                agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
            catch (Exception ex)
            {
                try {
                    ex.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }
}
