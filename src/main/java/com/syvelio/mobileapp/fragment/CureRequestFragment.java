/*
 * Lists the cure loss requests for the national code passed in the "Data" argument, and lets the
 * user edit or delete requests that are still editable. Each load runs DataCenter.getLossList on a
 * background Agent with this fragment as its CEO. jobDone branches on the reporter id to handle a
 * list result, a menu choice or a delete reply. One list response fills both this fragment and a
 * sibling taken from CureDetailsActivity, and refreshData keeps only editable items when
 * justRejected is set and only non-editable items otherwise. The first onRefresh after
 * onCreateView is skipped through ignoreRefresh, so every later refresh forces a fresh fetch.
 */
package com.syvelio.mobileapp.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.syvelio.mobileapp.CureDetailsActivity;
import com.syvelio.mobileapp.CureDocumentGrabberActivity;
import com.syvelio.mobileapp.R;
import com.syvelio.mobileapp.adapter.CureLossRequestListAdapter;
import com.syvelio.mobileapp.bean.MenuModel;
import com.syvelio.mobileapp.data.DataCenter;
import com.syvelio.mobileapp.dialog.MenuDialog;
import com.syvelio.mobileapp.form.impl.CureAmbulanceForm;
import com.syvelio.mobileapp.form.impl.CureDentistryForm;
import com.syvelio.mobileapp.form.impl.CureDrugForm;
import com.syvelio.mobileapp.form.impl.CureForm;
import com.syvelio.mobileapp.form.impl.CureGeneralForm;
import com.syvelio.mobileapp.form.impl.CureLabForm;
import com.syvelio.mobileapp.form.impl.CurePhysiotherapyForm;
import com.syvelio.mobileapp.form.impl.CureVisitForm;
import com.syvelio.mobileapp.taskmanager.TaskManager;
import com.syvelio.mobileapp.taskmanager.task.impl.CureDocumentDownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import leo.utils.FileUtils;
import leo.utils.G;
import leo.utils.SafeBox;
import leo.utils.agent.Agent;
import leo.utils.ceo.CEO;
import leo.utils.dialog.SimpleQuestionDialog;
import leo.utils.task.Task;
import leo.utils.toast.CustomToast;

import org.json.JSONArray;
import org.json.JSONObject;

public class CureRequestFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, CEO {

    SwipeRefreshLayout srl;
    /**
     * National code from the "Data" argument, used in every loss-list call, delete call, form
     * constructor and grabber intent.
     */
    String nationalCode;
    ListView lstData;
    LinearLayout linInfo;
    /**
     * When true the list keeps only editable requests, and this flag also picks the sibling
     * fragment index and the badge index; it is set only when the arguments carry "ExtraData".
     */
    boolean justRejected;
    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * the fragment; getHandler returns it.
     */
    Handler handler=new Handler();
    /**
     * Swallows the first onRefresh: onCreateView already starts a non-forced load and onResume
     * then calls onRefresh, so without this flag each creation would fetch the list twice.
     */
    boolean ignoreRefresh=true;

    /**
     * A public no-argument constructor lets the framework recreate the fragment; justRejected is
     * set again from the arguments in onCreateView.
     */
    public CureRequestFragment(){
        justRejected=false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getArguments must not be null here; a missing bundle throws before the view is inflated.
        nationalCode = getArguments().getString("Data");
        // Only the presence of the key matters; its value is never read.
        if(getArguments().containsKey("ExtraData"))
            justRejected=true;

        // Re-armed on each view creation, so the onResume that follows skips its refresh.
        ignoreRefresh=true;

        Task task = new Task() {
            @Override
            public Object runTask() {
                // false asks for a non-forced load, while onRefresh passes true.
                return DataCenter.getLossList(nationalCode,false);
            }
        };
        // A null reporter id sends the result to the list branch of jobDone.
        Agent agent = new Agent(task,null,this, "در حال بارگذاری جزئیات");
        // THREAD_POOL_EXECUTOR runs the load in parallel with other AsyncTasks instead of queuing
        // it on the serial executor.
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        View rootView = inflater.inflate(R.layout.fragment_cure_request, container, false);
        srl = rootView.findViewById(R.id.srl);
        srl.setOnRefreshListener(this);

        lstData=rootView.findViewById(R.id.lstData);

        lstData.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Top edge of the first visible row; it is 0 when the list is null or has no
                // children, so an empty list still allows the pull gesture.
                int topRowVerticalPosition = (lstData == null || lstData.getChildCount() == 0) ? 0 : lstData.getChildAt(0).getTop();
                // Pull-to-refresh is enabled only when the list is scrolled fully to the top. For
                // example, if the first item is visible but its top is at -20 px, the gesture is
                // disabled, so scrolling back up is not taken as a refresh.
                srl.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });

        linInfo=rootView.findViewById(R.id.linInfo);

        return rootView;
    }


    /**
     * Called by both the swipe gesture and onResume. Except for the first call after onCreateView,
     * it reloads with force set to true under the reporter id LOSS_LIST, which jobDone handles
     * like any other list result.
     */
    @Override
    public void onRefresh() {

        if(ignoreRefresh)
        {
            ignoreRefresh=false;
        }
        else
        {

            try{
                // Hides the swipe spinner right away instead of waiting for the result.
                srl.setRefreshing(false);
                Task task = new Task() {
                    @Override
                    public Object runTask() {
                        return DataCenter.getLossList(nationalCode,true);
                    }
                };
                Agent agent = new Agent(task,"LOSS_LIST",this, "در حال بارگذاری جزئیات");
                agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Every resume goes through onRefresh. Once the first skip is used up, coming back to this
     * screen, for example from the document grabber, reloads the list by force.
     */
    @Override
    public void onResume() {
        super.onResume();

        onRefresh();
    }


    /**
     * Branches on reporterId: MENU-EDITABLE-LOSS for a menu choice, DELETE_LOSS for a delete
     * reply, and any other id, including null and LOSS_LIST, for a loss-list response. An
     * exception in any branch is printed and dropped.
     */
    @Override
    public void jobDone(String reporterId,String result, Object dataContainer,Object whoAmI) {

        try {
            if (reporterId != null && reporterId.equals("MENU-EDITABLE-LOSS")) {
                // whoAmI is the menu dialog that reported; it is dismissed before the choice is
                // acted on.
                MenuDialog m=(MenuDialog)whoAmI;
                m.dismiss();

                // The cast expects the form that the item click handler attached to both menu
                // entries.
                final CureForm formRequest=(CureForm)dataContainer;

                // "0" is the id given to the edit entry and "1" the id given to the delete entry
                // in the MenuModel list.
                if (result.equals("0")) {

                    // When every referenced image is already on local storage, the grabber opens
                    // in edit mode straight away.
                    if(FileUtils.areAllFileExist(formRequest.getAllFilesName())) {
                        Intent i = new Intent(getContext(), CureDocumentGrabberActivity.class);
                        i.putExtra("ExtraData", nationalCode);
                        // The intent carries the value returned by SafeBox.put for the form, not
                        // the form itself.
                        i.putExtra("Data", SafeBox.put(formRequest));
                        i.putExtra("EditMode", true);
                        startActivity(i);
                    }
                    else
                    {
                        // Some images are missing. The first task, paired with the first button
                        // label, queues their download, and the second opens the editor without
                        // waiting for them.
                        SimpleQuestionDialog dialog = new SimpleQuestionDialog(getContext(),
                                "آيا تصاوير ارسالي خسارت نمايش داده شود؟",
                                "بلی",
                                "خیر",
                                new Task(){
                                    @Override
                                    public Object runTask() {
                                        CustomToast.makeText("لطفا تا اتمام دریافت تصاویر صبر و سپس مجددا اقدام به ویرایش کنید",Toast.LENGTH_LONG, CustomToast.AlertType.INFO).show();
                                        // Download tasks are keyed by the form's serial number, so
                                        // an existing task is retried rather than a second one
                                        // being added.
                                        if (TaskManager.isThereAnyTask(formRequest.getSerialNo()))
                                        {
                                            TaskManager.retryTask(formRequest.getSerialNo());
                                        }
                                        else
                                        {
                                            CureDocumentDownloadTask task = new CureDocumentDownloadTask(DataCenter.getUserId(),formRequest,"downloadTaskResponse");
                                            TaskManager.addTask(task);
                                        }
                                        return null;
                                    }
                                },
                                new Task(){
                                    @Override
                                    public Object runTask() {
                                        Intent i = new Intent(getContext(), CureDocumentGrabberActivity.class);
                                        i.putExtra("ExtraData", nationalCode);
                                        i.putExtra("Data", SafeBox.put(formRequest));
                                        i.putExtra("EditMode", true);
                                        startActivity(i);
                                        return null;
                                    }
                                });

                        dialog.show();
                    }

                } else if (result.equals("1")) {

                    // Deleting needs confirmation; only the first task deletes, and the second
                    // does nothing.
                    SimpleQuestionDialog dialog = new SimpleQuestionDialog(getContext(),
                            "آیا از حذف درخواست اطمینان دارید",
                            "بلی",
                            "خیر",
                            new Task(){
                                @Override
                                public Object runTask() {
                                    try {
                                        Task task = new Task() {
                                            @Override
                                            public Object runTask() {
                                                // The request is deleted by its tracking code, which
                                                // the click handler copied from trackingCode.
                                                return DataCenter.deleteLoss(nationalCode,formRequest.getTrackCode());
                                            }
                                        };
                                        // The DELETE_LOSS id routes the server reply to the delete
                                        // branch of jobDone.
                                        Agent agent = new Agent(task, "DELETE_LOSS",CureRequestFragment.this, "در حال انجام عملیات\nلطفا صبور باشید");
                                        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                    catch (Exception ex)
                                    {
                                        ex.printStackTrace();
                                    }
                                    return null;
                                }
                            },
                            new Task(){
                                @Override
                                public Object runTask() {

                                    return null;
                                }
                            });

                    dialog.show();

                }

            }
            else if (reporterId != null && reporterId.equals("DELETE_LOSS")) {

                // A null result means the call failed, and a connection-error warning is shown
                // instead.
                if (dataContainer != null) {

                    JSONObject res=(JSONObject)dataContainer;

                    // The server's description is shown whatever the outcome; the response code is
                    // not checked here.
                    CustomToast.makeText(res.getString("description"), Toast.LENGTH_SHORT, CustomToast.AlertType.INFO).show();

                    // Forces a reload, because ignoreRefresh has already been cleared by the first
                    // onResume, so the list reflects the deletion.
                    onRefresh();
                }
                else
                {
                    CustomToast.makeText("بروز خطا در ارتباط با سرور", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                }
            }

            else {
                // Fills this fragment, then passes the same response to a sibling, so one fetch
                // updates both lists.
                refreshData(dataContainer);

                // getContext must be a CureDetailsActivity, otherwise the cast throws and the
                // error is only printed.
                CureDetailsActivity activity = ((CureDetailsActivity) getContext());
                // Uses index 5 when justRejected and index 4 otherwise; the fragment at that index
                // must be a CureRequestFragment.
                if (justRejected)
                    ((CureRequestFragment)activity.getFragment(5)).refreshData(dataContainer);
                else
                    ((CureRequestFragment)activity.getFragment(4)).refreshData(dataContainer);
            }
        }

        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Rebuilds the list from a response JSON holding responseCode, description and a response
     * array. The list is hidden and the info panel shown first, so a parse failure or an empty
     * filtered list leaves the info panel visible. A null argument changes nothing.
     */
    public void refreshData(Object dataContainer)
    {
        if (dataContainer != null) {
            try{
                lstData.setVisibility(View.GONE);
                linInfo.setVisibility(View.VISIBLE);

                JSONObject cureRequests = (JSONObject) dataContainer;

                // A non-zero responseCode shows the server's description as a warning and leaves
                // the old adapter hidden behind the info panel.
                if (cureRequests.getInt("responseCode") == 0) {
                    try {
                        List<JSONObject> data = new ArrayList<>();

                        JSONArray d=cureRequests.getJSONArray("response");
                        for (int i=0;i<d.length();i++)
                        {
                            // For example, items with isEditable true, false, true keep 2 entries
                            // when justRejected and 1 otherwise.
                            if(d.getJSONObject(i).getBoolean("isEditable") && justRejected)
                                data.add(d.getJSONObject(i));
                            else if(!d.getJSONObject(i).getBoolean("isEditable") && !justRejected)
                                data.add(d.getJSONObject(i));
                        }

                        CureDetailsActivity activity = ((CureDetailsActivity) getContext());
                        // The badge index is 4 when justRejected and 5 otherwise, and it shows the
                        // filtered count.
                        activity.setBadge(justRejected ? 4 : 5, data.size());

                        final CureLossRequestListAdapter adapter = new CureLossRequestListAdapter(data, getContext());
                        // A new adapter is set even for an empty result, so stale rows are
                        // dropped.
                        lstData.setAdapter(adapter);

                        if(data.size() > 0){
                            lstData.setVisibility(View.VISIBLE);
                            linInfo.setVisibility(View.GONE);

                            // The listener reads rows from this adapter, so it is attached again
                            // each time the list is rebuilt with rows.
                            lstData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    try {
                                        JSONObject j = (JSONObject) adapter.getItem(position);

                                        // A non-editable row only shows an info toast.
                                        if(j.getBoolean("isEditable")) {

                                            CureForm formRequest;

                                            // lossTypeCode 1 to 7 picks the form class; any other
                                            // code returns without showing a menu or a message.
                                            int formType=j.getInt("lossTypeCode");

                                            if(formType == 1) formRequest = new CureVisitForm(nationalCode);
                                            else if(formType == 2) formRequest = new CureDrugForm(nationalCode);
                                            else if(formType == 3) formRequest = new CureLabForm(nationalCode);
                                            else if(formType == 4) formRequest = new CureDentistryForm(nationalCode);
                                            else if(formType == 5) formRequest = new CurePhysiotherapyForm(nationalCode);
                                            else if(formType == 6) formRequest = new CureAmbulanceForm(nationalCode);
                                            else if(formType == 7) formRequest = new CureGeneralForm(nationalCode);
                                            else return;

                                            // getString throws if any of these keys is missing,
                                            // and the catch below then drops the click.
                                            formRequest.setTrackCode(j.getString("trackingCode"));
                                            formRequest.setAmount(j.getString("lossAmount"));
                                            formRequest.setCureDate(j.getString("lossDate"));
                                            formRequest.setDescription(j.getString("ownerComment"));
                                            formRequest.setExpertComment(j.getString("expertComment"));

                                            // filePath is a comma-separated list of name and md5
                                            // pairs; an empty string means the request has no
                                            // attachments.
                                            if(!j.getString("filePath").equals("")) {
                                                // For example, "a.jpg,x1,b.jpg,x2" splits into 4
                                                // parts, which is 2 pairs; an odd trailing part is
                                                // ignored because length/2 rounds down.
                                                String[] files = j.getString("filePath").split(",");

                                                //Adds media entries for files that have no media yet
                                                int extra=(files.length/2)-formRequest.getMediaList().size();
                                                // If the form already has as many or more media
                                                // entries, extra is zero or negative and nothing is
                                                // added; 2 pairs and a form that starts with 1 entry
                                                // add 1 entry.
                                                for (int i = 0; i < extra; i++) {
                                                    formRequest.addNewMedia();
                                                }

                                                // getExternalFilesDir can return null when shared
                                                // storage is unavailable; that throws here and drops
                                                // the click.
                                                File storageDir = G.gContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                                                final String prePath = storageDir.getAbsolutePath()+File.separator;

                                                // A request with fewer files than the form's slots
                                                // fills only the first slots.
                                                for (int i = 0; i < formRequest.getMediaList().size() && i < files.length / 2; i++) {
                                                    // Pair i uses parts 2i and 2i+1, so in the example
                                                    // above slot 1 gets prePath+"b.jpg" with md5 "x2".
                                                    formRequest.getMediaList().get(i).setUri(prePath+files[i*2]);
                                                    formRequest.getMediaList().get(i).setMd5(files[(i*2)+1]);
                                                }
                                            }

                                            ArrayList<MenuModel> menu = new ArrayList<>();
                                            // Both entries carry the same form; their ids "0" and
                                            // "1" are the result values that jobDone tests.
                                            menu.add(new MenuModel("ویرایش", "ویرایش و بارگذاری مجدد درخواست", R.drawable.layout_button_light_gray, "0", R.drawable.edit,formRequest));
                                            menu.add(new MenuModel("حذف", "حذف درخواست", R.drawable.layout_button_light_gray, "1", R.drawable.credit_card_delete,formRequest));

                                            // Passes this fragment and the reporter id
                                            // MENU-EDITABLE-LOSS, which jobDone matches to handle
                                            // the choice.
                                            MenuDialog menuDialog = new MenuDialog(CureRequestFragment.this, null, menu, "MENU-EDITABLE-LOSS");
                                            menuDialog.show();
                                        }
                                        else{
                                            CustomToast.makeText("درخواست قابل ویرایش نیست", Toast.LENGTH_SHORT, CustomToast.AlertType.INFO).show();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                }
                            });
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                else{
                    CustomToast.makeText(cureRequests.getString("description"), Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Supplies the handler that the CEO interface requires.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }
}
