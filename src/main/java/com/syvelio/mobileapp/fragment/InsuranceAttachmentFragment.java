/*
 * Shows the attachments of one insurance policy, named by the InsurancePolicyId argument, in a
 * list with pull-to-refresh. Each load runs DataCenter.getAttachments on a background Agent with
 * this fragment as its CEO, and jobDone puts in a fresh adapter. A non-forced load starts when the
 * view is created and again whenever the menu becomes visible; only a swipe forces an update.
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
import com.syvelio.mobileapp.adapter.AttachmentListAdapter;
import com.syvelio.mobileapp.bean.AttachmentBean;
import com.syvelio.mobileapp.data.DataCenter;

import java.util.List;

import leo.utils.agent.Agent;
import leo.utils.ceo.CEO;
import leo.utils.task.Task;

public class InsuranceAttachmentFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, CEO {

    private ListView lstAttachment;
    AttachmentListAdapter adapter;
    /**
     * Kept so that jobDone can build the adapter with the view's context.
     */
    View rootView;
    SwipeRefreshLayout srl;
    String policyId;
    LinearLayout linInfo;
    List<AttachmentBean> attachmentList;
    Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_insurance_attachment, container, false);

        linInfo = rootView.findViewById(R.id.linInfo);
        lstAttachment = rootView.findViewById(R.id.lstAttachment);
        lstAttachment.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);

        try {
            // A missing arguments bundle throws here, is only printed, and skips the first load,
            // leaving policyId null.
            policyId = getArguments().getString("InsurancePolicyId");

            // jobDone never touches srl, so starting the load before srl is assigned does not
            // matter.
            refresh(false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        srl = rootView.findViewById(R.id.srl);
        srl.setOnRefreshListener(this);

        lstAttachment.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Swiping is allowed only when the first row sits at the top; an empty list counts
                // as being at the top, with an offset of 0.
                int topRowVerticalPosition = (lstAttachment == null || lstAttachment.getChildCount() == 0) ? 0 : lstAttachment.getChildAt(0).getTop();
                srl.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });

        return rootView;
    }

    @Override
    public void onRefresh() {
        // Hides the spinner at once; the forced load shows its result through jobDone.
        srl.setRefreshing(false);

        refresh(true);
    }


    /**
     * With true it reloads without forcing, so data is fetched again each time this fragment's
     * menu becomes visible.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        if(menuVisible){
            refresh(false);
        }
    }

    private void refresh(final boolean forceUpdate) {

        // setMenuVisibility can run while the fragment is detached and getContext is null; in that
        // case nothing loads.
        if(getContext()!=null) {

            try {

                Task task = new Task() {
                    @Override
                    public Object runTask() {
                        return DataCenter.getAttachments(policyId, forceUpdate);
                    }
                };
                // The reporter id is null, and jobDone here ignores it anyway.
                Agent agent = new Agent(task, null, this, "در حال بارگذاری جزئیات");
                agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } catch (Exception ex) {
                try {
                    ex.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void jobDone(String reporterId,String result, Object dataContainer,Object whoAmI) {

        // Starts from the info panel, so a null result or an empty list leaves the panel showing.
        lstAttachment.setVisibility(View.GONE);
        linInfo.setVisibility(View.VISIBLE);

        if (dataContainer != null) {
            // Unchecked cast: the task must return a List of AttachmentBean.
            attachmentList = (List<AttachmentBean>) dataContainer;

            adapter = new AttachmentListAdapter(attachmentList, rootView.getContext());

            lstAttachment.setAdapter(adapter);

            if(attachmentList.size() > 0){
                lstAttachment.setVisibility(View.VISIBLE);
                linInfo.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }
}
