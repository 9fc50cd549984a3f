/*
 * Home list of the logged-in user's policies. onCreate fills the header from the DataCenter
 * session (name, national code in Persian digits, stored photo) and has DrawerMenu fill the list.
 * Pull-to-refresh runs DataCenter.reloadInsuranceList inside a Task, on an Agent started on the
 * thread pool. jobDone, the CEO callback, then shows any error text and rebuilds both the list and
 * the drawer menu. The drawer, a main-looper Handler and the activity itself are exposed through
 * DrawerActivityInterface.
 */
package com.syvelio.mobileapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvelio.mobileapp.constants.Constants;
import com.syvelio.mobileapp.data.DataCenter;
import com.syvelio.mobileapp.drawer.DrawerMenu;
import com.syvelio.mobileapp.fragment.MenuFragment;
import com.syvelio.mobileapp.interfaces.DrawerActivityInterface;

import leo.component.textview.MarqueTextView;
import leo.utils.agent.Agent;
import leo.utils.ceo.CEO;
import leo.utils.string.StringUtils;
import leo.utils.task.Task;
import leo.utils.toast.CustomToast;

/**
 * The home screen after login: the user's policies, with the drawer menu on the right.
 */
public class InsuranceListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, DrawerActivityInterface, CEO {

    DrawerLayout dl;
    ListView lstInsurance;
    SwipeRefreshLayout srl;

    /**
     * Bound to the main looper, so runnables posted through getHandler run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_list);
        Constants.setActivity(this);

        dl = findViewById(R.id.dl);
        lstInsurance = findViewById(R.id.lstInsurance);
        srl = findViewById(R.id.srlInsuranceList);
        srl.setOnRefreshListener(this);

        ((MarqueTextView) findViewById(R.id.txtName)).setText(DataCenter.getNameFamily());
        ((TextView) findViewById(R.id.txtCode)).setText(StringUtils.convertNumberToPersian(DataCenter.getNationalCode()));
        Bitmap photo = DataCenter.getPhoto();
        // When no photo is stored, the image view keeps whatever its layout gives it.
        if (photo != null)
            ((ImageView) findViewById(R.id.imgFace)).setImageBitmap(photo);

        DrawerMenu.getMenu(lstInsurance);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another screen's menu may have been the last one made: this screen's own is refreshed.
        DataCenter.MENU = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.fragMenu);
        DataCenter.MENU.refresh();
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once, and the Agent is given a loading message for the
        // reload instead.
        srl.setRefreshing(false);
        Task task = new Task() {
            @Override
            public Object runTask() {
                // Runs off the UI thread. It returns null on success, or the error text otherwise.
                return DataCenter.reloadInsuranceList();
            }
        };
        Agent agent = new Agent(task, "RELOAD", this, Constants.ProgressDialogMessage.LOADING_INSURANCES);
        // THREAD_POOL_EXECUTOR lets this reload run in parallel with other AsyncTasks instead of
        // queuing behind them on the serial executor.
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {
        // jobDone treats a non-null dataContainer as text to warn with. The list is rebuilt either
        // way, from whatever policies DataCenter holds.
        if (dataContainer != null)
            CustomToast.makeText(this, dataContainer.toString(), Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
        DrawerMenu.getMenu(lstInsurance);
        // MENU stays null until some screen's onResume has set it.
        if (DataCenter.MENU != null)
            DataCenter.MENU.refresh();
    }

    public void expandMenu(View v) {
        // Gravity.RIGHT opens the drawer that sits on the right edge of the screen.
        dl.openDrawer(Gravity.RIGHT);
    }

    @Override
    public DrawerLayout getDrawer() {
        return dl;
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
