/*
 * Fetches the cure details for one national code on a background Agent and lists the entries of
 * their "creditDetail" array, or shows an info panel when there are none. onCreateView reads the
 * code, starts the first load and wires the views. A pull-to-refresh repeats the same call with
 * true instead of false as its second argument. Each Agent gets the fragment as its CEO, and
 * jobDone takes the loaded object and rebuilds the list from it.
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
import com.syvelio.mobileapp.adapter.CureCreditListAdapter;
import com.syvelio.mobileapp.data.DataCenter;

import java.util.ArrayList;
import java.util.List;

import leo.utils.agent.Agent;
import leo.utils.ceo.CEO;
import leo.utils.task.Task;

import org.json.JSONArray;
import org.json.JSONObject;

public class CureCreditFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, CEO
{
    /**
     * Created along with the fragment, so it is bound to the looper of the thread that constructs
     * it; getHandler returns it through the CEO interface.
     */
    Handler handler=new Handler();

    SwipeRefreshLayout srl;
    ListView lstData;
    LinearLayout linInfo;

    String nationalCode;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        // The fragment must be created with an arguments bundle; the national code is read from
        // its "Data" key and reused by every later refresh.
        nationalCode=getArguments().getString("Data");

        Task task=new Task()
        {
            @Override
            public Object runTask()
            {
                return DataCenter.getCureInsuredDetails(nationalCode,false);
            }
        };
        // The fragment is passed to the Agent as its CEO, with the task and a fixed message.
        // Running on the thread pool executor lets it proceed alongside other AsyncTasks instead
        // of queueing behind them.
        Agent agent=new Agent(task,null,CureCreditFragment.this,"در حال بارگذاری جزئیات");
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        View rootView=inflater.inflate(R.layout.fragment_cure_credit,container,false);

        srl=rootView.findViewById(R.id.srl);
        srl.setOnRefreshListener(this);

        lstData=rootView.findViewById(R.id.lstData);
        lstData.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Swipe refresh is allowed only when row 0 is first and its top has not scrolled
                // above the list edge. For example, a top of -12 disables it and a top of 0
                // enables it. An empty list counts as top 0, so refresh stays available.
                int topRowVerticalPosition = (lstData == null || lstData.getChildCount() == 0) ? 0 : lstData.getChildAt(0).getTop();
                srl.setEnabled((firstVisibleItem == 0) && (topRowVerticalPosition >= 0));
            }
        });

        linInfo=rootView.findViewById(R.id.linInfo);

        return rootView;
    }

    @Override
    public Handler getHandler()
    {
        return handler;
    }

    @Override
    public void onRefresh()
    {
        try
        {
            // The spinner is cleared at once; the Agent started below carries the loading state
            // instead.
            srl.setRefreshing(false);
            Task task=new Task()
            {
                @Override
                public Object runTask()
                {
                    return DataCenter.getCureInsuredDetails(nationalCode,true);
                }
            };
            Agent agent=new Agent(task,null,CureCreditFragment.this,"در حال بارگذاری جزئیات");
            agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch (Exception err) {err.printStackTrace();}
    }

    @Override
    public void jobDone(String reporterId, String result, Object object, Object task)
    {
        // Starts in the info-panel state, so a null result, a missing key, an empty array or a
        // parse error all leave the list hidden.
        lstData.setVisibility(View.GONE);
        linInfo.setVisibility(View.VISIBLE);

        if(object!=null)
        {
            try
            {
                JSONObject cureDetails=(JSONObject) object;
                if(cureDetails.has("creditDetail"))
                {
                    try
                    {
                        List<JSONObject> data=new ArrayList<JSONObject>();
                        JSONArray d=cureDetails.getJSONArray("creditDetail");
                        for(int i=0;i<d.length();i++) data.add(d.getJSONObject(i));

                        CureCreditListAdapter adapter=new CureCreditListAdapter(data,getContext());
                        // The adapter is replaced even for an empty array, dropping old rows, but
                        // the list is shown only when at least one entry exists.
                        lstData.setAdapter(adapter);

                        if(data.size()>0)
                        {
                            lstData.setVisibility(View.VISIBLE);
                            linInfo.setVisibility(View.GONE);
                        }
                    }
                    catch (Exception err) {err.printStackTrace();}
                }
            }
            catch (Exception err) {err.printStackTrace();}
        }
    }
}
