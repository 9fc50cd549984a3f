/*
 * Shows the user's messages and keeps them in step with composing, reading, deleting and incoming
 * notifications. Taps on the add icon and on list rows open NewMessageDialog, and dialog outcomes
 * and Agent results all arrive in jobDone, which picks its action by reporterId: "NEW-Message",
 * "SEND-TO-SERVER", "READ" or "UPDATING". update loads messages on the thread pool and reports as
 * "UPDATING", which replaces the adapter's data. Swipe-to-refresh forces a reload, while other
 * paths pass false. Broadcast receivers for email and SMS notices are registered through
 * DataCenter in onResume and unregistered in onDestroy, and either one triggers update(false).
 */
package com.syvelio.mobileapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvelio.mobileapp.adapter.NSMessageListAdapter;
import com.syvelio.mobileapp.bean.MessageModel;
import com.syvelio.mobileapp.constants.Constants;
import com.syvelio.mobileapp.data.DataCenter;
import com.syvelio.mobileapp.dialog.NewMessageDialog;
import com.syvelio.mobileapp.interfaces.DrawerActivityInterface;

import java.util.List;
import java.util.UUID;

import leo.component.textview.MarqueTextView;
import leo.utils.agent.Agent;
import leo.utils.ceo.CEO;
import leo.utils.string.StringUtils;
import leo.utils.task.Task;
import leo.utils.toast.CustomToast;

public class MessageListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, DrawerActivityInterface, CEO {

    /**
     * Returned by getDrawer for DrawerActivityInterface.
     */
    DrawerLayout dl;

    MarqueTextView txtName;
    TextView txtCode;

    BroadcastReceiver broadcastMessageReceiver;
    BroadcastReceiver broadcastReceiver;


    Handler handler = new Handler(Looper.getMainLooper());

    ListView lstMessage;
    NSMessageListAdapter mla;
    SwipeRefreshLayout srl;
    ImageView imgAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);

        lstMessage = findViewById(R.id.lstMessages);
        dl = findViewById(R.id.dl);
        srl = findViewById(R.id.srlInsuranceList);
        txtName = findViewById(R.id.txtName);
        txtCode = findViewById(R.id.txtCode);

        txtName.setText(DataCenter.getNameFamily());
        txtCode.setText(StringUtils.convertNumberToPersian(DataCenter.getNationalCode()));

        imgAdd = findViewById(R.id.imgAdd);
        imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog reports as "NEW-Message". A "SEND" result uploads the message. The
                // phone here is the one the SMS receiver filters on.
                NewMessageDialog dialog = new NewMessageDialog(MessageListActivity.this,new MessageModel(1,UUID.randomUUID().toString(),Constants.MELLAT_SMS_PROVIDER_NO,null,null),"NEW-Message",false);
                dialog.show();
            }
        });
        lstMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog reports back as "READ"; its outcome is handled in jobDone.
                MessageModel message=(MessageModel)mla.getItem(position);
                NewMessageDialog dialog = new NewMessageDialog(MessageListActivity.this,message,"READ",true);
                dialog.show();
                // Dialog show does not block, so this reload runs while the dialog is still open;
                // a "READ" result later reloads again.
                update(false);
            }
        });

        setPhoto();
        // The first list is read on the main thread with the no-argument getAllMessage. Later
        // loads go through update on the thread pool.
        mla = new NSMessageListAdapter(DataCenter.getAllMessage(),this);
        lstMessage.setAdapter(mla);


        srl = findViewById(R.id.srlInsuranceList);
        srl.setOnRefreshListener(this);
    }


    private void update(final boolean forceUpdate){
        // Stops the swipe spinner at once; the Agent's own loading text covers the wait.
        srl.setRefreshing(false);

        Task task = new Task() {
            @Override
            public Object runTask() {
                // forceUpdate is true only from onRefresh; every other caller passes false.
                return DataCenter.getAllMessage(forceUpdate);
            }
        };

        Agent agent = new Agent(task, "UPDATING",this,"در حال بارگذاری");
        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private void setPhoto() {
        Bitmap photo = DataCenter.getPhoto();
        if (photo != null) {
            ImageView imageView = findViewById(R.id.imgFace);
            imageView.setImageBitmap(photo);
        }
    }
    @Override
    public DrawerLayout getDrawer() {
        return dl;
    }

    @Override
    public void onRefresh() {
        update(true);
    }

    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {
        if (reporterId != null ) {
            // Results other than "SEND" from the compose dialog are ignored.
            if (reporterId.equals("NEW-Message") && result.equals("SEND")) {
                final MessageModel msg = (MessageModel) dataContainer;
                Task task = new Task() {
                    @Override
                    public Object runTask() {
                        return DataCenter.sendMessage(msg);
                    }
                };

                Agent agent = new Agent(task, "SEND-TO-SERVER", this, "در حال ارسال");
                agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (reporterId.equals("SEND-TO-SERVER")) {

                // A null result counts as a failed send. The list is reloaded whether the send
                // succeeded or not.
                Boolean res = false;

                if (dataContainer != null)
                    res = (Boolean) dataContainer;

                if (res) {
                    CustomToast.makeText(this, "پیام شما با موفقیت ارسال شد", Toast.LENGTH_SHORT, CustomToast.AlertType.INFO).show();
                } else {
                    CustomToast.makeText(this, "بروز خطا در ارسال پیام", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                }
                update(false);

            } else if (reporterId.equals("READ")) {
                // Deletion runs on the main thread. Any other "READ" result only reloads the list.
                if (result.equals("DELETE")) {
                    MessageModel msg = (MessageModel) dataContainer;
                    DataCenter.deleteMessage(msg);
                }
                update(false);
            }else if (reporterId.equals("UPDATING")){

                // A null load result leaves the adapter's current list in place.
                if (dataContainer != null)
                    mla.setDataList((List)dataContainer);
                // The menu's badge counts the new messages.
                if (DataCenter.MENU != null)
                    DataCenter.MENU.refresh();

            }

        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Runs on every onResume, so new receivers are created and registered each time; DataCenter
     * drops the ones before, and onDestroy the last.
     */
    private void registerBroadcastReceiver() {

        // Any broadcast for "EMAIL_MESSAGE" reloads the list without forcing.
        broadcastMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                update(false);
            }
        };
        DataCenter.registerReceiver(broadcastMessageReceiver, this, "EMAIL_MESSAGE");

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("smsMessage")) {
                    // Only broadcasts whose phone extra ends with the provider number, minus its
                    // first three characters, cause a reload.
                    String phone = intent.getStringExtra("phone");
                    // Compare without the country prefix so local and international senders both match
                    if (phone.endsWith(Constants.MELLAT_SMS_PROVIDER_NO.substring(3))) {
                        update(false);
                    }
                }
            }
        };
        DataCenter.registerReceiver(broadcastReceiver, this, "smsMessage");
    }


    @Override
    protected void onResume() {
        super.onResume();
        registerBroadcastReceiver();
    }

    @Override
    protected void onDestroy() {
        // These are the receivers created by the most recent onResume.
        DataCenter.unregisterReceiver(broadcastMessageReceiver, this, "EMAIL_MESSAGE");
        DataCenter.unregisterReceiver(broadcastReceiver, this, "smsMessage");
        super.onDestroy();
    }
}
