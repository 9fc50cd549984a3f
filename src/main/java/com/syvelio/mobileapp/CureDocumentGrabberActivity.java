/*
 * Collects the documents and details of one claim form handed in through the intent and queues the
 * form for upload. Tapping a row opens PhotoRequestActivity with the row index as request code.
 * onActivityResult then stores the returned path and MD5 in that media item. The upload button
 * checks the amount and date and asks once for the agreement; startUpload then copies the inputs
 * into the form and passes it to TaskManager, keyed by the form's serial number. A local
 * "uploadTaskResponse" broadcast carrying that serial number dismisses the waiting dialog and
 * closes the screen.
 */
package com.syvelio.mobileapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvelio.mobileapp.adapter.DocumentListAdapter;
import com.syvelio.mobileapp.bean.MediaModel;
import com.syvelio.mobileapp.data.DataCenter;
import com.syvelio.mobileapp.form.impl.CureForm;
import com.syvelio.mobileapp.taskmanager.TaskManager;
import com.syvelio.mobileapp.taskmanager.task.impl.CureDocumentUploadTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

import leo.component.addon.MoneyTextWatcher;
import leo.component.datepicker.PersianDate;
import leo.component.datepicker.PersianDatePicker;
import leo.component.textview.MarqueTextView;
import leo.utils.G;
import leo.utils.SafeBox;
import leo.utils.calendar.Roozh;
import leo.utils.ceo.CEO;
import leo.utils.dialog.SimpleQuestionDialog;
import leo.utils.task.Task;
import leo.utils.toast.CustomToast;
import leo.utils.waiting.WaitingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class CureDocumentGrabberActivity extends AppCompatActivity implements CEO {

    ListView lstDocuments;

    DocumentListAdapter adapter;

    FrameLayout frmUpload;

    MarqueTextView txtName;
    EditText txtAmount;

    TextView txtDate, txtExpertComment;

    EditText txtComment;

    CureForm form;

    /**
     * Third part of every photo path built in grabMedia; read from the "ExtraData" extra.
     */
    String nationalCode = null;

    SimpleDateFormat SDF = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

    public WaitingDialog dialog;

    BroadcastReceiver broadcastReceiver;


    /**
     * Persian date either picked by the user or read from the form; startUpload writes it back to
     * the form in Jalali format.
     */
    PersianDate lossDate = null;

    /**
     * When true, the upload check accepts a null lossDate as long as the date field shows some
     * text.
     */
    Boolean editMode = false;

    /**
     * Set only after an upload started from the agreement dialog returned without throwing, so
     * later taps of the upload button skip the dialog.
     */
    boolean acceptedAgreement = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cure_document_grabber);

        lstDocuments = findViewById(R.id.lstDocuments);
        frmUpload = findViewById(R.id.frmUpload);
        txtName = findViewById(R.id.txtName);
        txtAmount = findViewById(R.id.txtAmount);
        txtDate = findViewById(R.id.txtDate);
        txtComment = findViewById(R.id.txtComment);
        txtExpertComment = findViewById(R.id.txtExpertComment);

        dialog = new WaitingDialog(this, "در حال بارگذاری");


        try {
            Bundle extra = getIntent().getExtras();
            // The form itself is fetched from SafeBox; the intent carries only the key stored
            // under "Data".
            form = (CureForm) SafeBox.get(extra.getString("Data"));
            nationalCode = extra.getString("ExtraData");

            if(extra.containsKey("EditMode")){
                editMode = extra.getBoolean("EditMode");
            }

            txtName.setText(form.getTitle());

            if(form.getAmount() != null){
                txtAmount.setText(MoneyTextWatcher.getDecimalFormattedString(form.getAmount()));
            }

            if(form.getCureDate() != null) {
                // The stored cure date is split on "/" into year, month and day; a missing or
                // non-numeric part throws and lands in the catch below.
                String[] d = form.getCureDate().split("/");
                lossDate = new PersianDate(Integer.valueOf(d[0]), Integer.valueOf(d[1]), Integer.valueOf(d[2]));
                txtDate.setText(lossDate.getJalaliFormat());
            }

            // A blank or whitespace-only expert comment hides the view instead of showing an empty
            // line.
            if(form.getExpertComment() != null && !form.getExpertComment().trim().equals("")){
                txtExpertComment.setVisibility(View.VISIBLE);
                txtExpertComment.setText(form.getExpertComment().trim());
            }else{
                txtExpertComment.setVisibility(View.GONE);
            }

            txtComment.setText(form.getDescription());


        } catch (Exception e) {
            // Any failure above, such as missing extras, an unknown SafeBox key or a malformed
            // date, shows a toast and closes the screen. The return keeps the listeners below from
            // being set on a half-filled form.
            e.printStackTrace();
            CustomToast.makeText(this, "درخواست انتخابی قابل اجرا نیست", Toast.LENGTH_SHORT, CustomToast.AlertType.INFO).show();
            finish();
            return;
        }

        txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Today's Gregorian date is converted to Persian. The picker gets two dates built
                // from it: the same day one Persian year earlier, and today.
                Roozh r = new Roozh();
                Calendar c = Calendar.getInstance();
                r.GregorianToPersian(c.get(Calendar.YEAR),c.get(Calendar.MONTH) + 1,c.get(Calendar.DAY_OF_MONTH));

                final PersianDatePicker datePicker = new PersianDatePicker(CureDocumentGrabberActivity.this, new PersianDate(Integer.valueOf(r.getYear() - 1 ), Integer.valueOf(r.getMonth()), Integer.valueOf(r.getDay())), new PersianDate(Integer.valueOf(r.getYear()), Integer.valueOf(r.getMonth()), Integer.valueOf(r.getDay())));

                datePicker.setOnChooseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A choice is accepted only when day, month and year are all set;
                        // otherwise the picker stays open and a warning is shown.
                        if(datePicker.getDate() != null && datePicker.getDate().getDay() != null &&  datePicker.getDate().getMonth() != null &&  datePicker.getDate().getYear() != null) {
                            lossDate = datePicker.getDate();
                            txtDate.setText(lossDate.getJalaliFormat());
                            datePicker.dismiss();
                        }else{
                            CustomToast.makeText(CureDocumentGrabberActivity.this, "لطفا تاریخ را به صورت کامل انتخاب کنید", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                        }
                    }
                });

                datePicker.show();
            }
        });

        txtAmount.addTextChangedListener(new MoneyTextWatcher(txtAmount));

        // The adapter works on the form's own media list, so items added by grabMedia and updated
        // in onActivityResult are the ones the form carries to upload.
        adapter = new DocumentListAdapter(form.getMediaList(), this);
        lstDocuments.setAdapter(adapter);

        lstDocuments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                grabMedia(position);
            }
        });

        frmUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each check throws with the message to show, and the catch at the end turns
                    // it into a warning toast, so only the first failed check is reported.
                    if (txtAmount.getText().toString().trim().equals("")) {
                        throw new Exception("لطفا مبلغ خسارت را وارد کنید");
                    }

                    if(txtDate.getText().toString().trim().equals("") || (lossDate == null && !editMode)) {
                        throw new Exception("لطفا تاریخ خسارت را وارد کنید");
                    }

                    if(acceptedAgreement){
                        startUpload();
                    }else {

                        SimpleQuestionDialog question = new SimpleQuestionDialog(CureDocumentGrabberActivity.this, "اینجانب صحت و اصالت مدارک ارسالی را تائید می کنم و متعهد می گردم تا ۳ ماه بعد از  پایان قرارداد، اصل مدارک را جهت ارائه به « آسا پوشش »  نزد خود نگهداری و در صورت نیاز هر زمان که شرکت بیمه اعلام نماید آنرا در اختیار بیمه گر قرار دهم . (مسئولیت هرگونه تناقض با موارد ذکر شده بر عهده اینجانب می باشد)", "قبول می کنم", "انصراف", new Task() {
                            @Override
                            public Object runTask() {
                                try{
                                    startUpload();
                                    // The flag is set only after startUpload returns, so a
                                    // validation failure inside it leaves the dialog to be shown
                                    // again on the next tap.
                                    acceptedAgreement = true;
                                }catch (Exception e){
                                    e.printStackTrace();
                                    CustomToast.makeText(CureDocumentGrabberActivity.this, e.getMessage(), Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                                }
                                return null;
                            }
                        }, null);

                        question.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomToast.makeText(CureDocumentGrabberActivity.this, e.getMessage(), Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                }
            }
        });

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                trigger(intent);
            }
        };

        IntentFilter filterIntent = new IntentFilter();
        // Only upload task results are received; trigger then filters them by request id.
        String[] filters = {"uploadTaskResponse"};

        for (String filter : filters) {
            filterIntent.addAction(filter);
        }

        // Registered on the application-wide LocalBroadcastManager rather than on this activity;
        // finish and onDestroy both unregister it.
        LocalBroadcastManager.getInstance(G.gContext).registerReceiver(broadcastReceiver, new IntentFilter(filterIntent));
    }

    /**
     * Created while the activity is being built, so it posts to the main thread's looper.
     */
    Handler handler = new Handler();

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {
        // Handles only the "GET_SERIAL" report. A null result, a non-zero responseCode or an
        // unreadable response closes the screen. responseCode 0 stores "response" as the serial
        // number that uploads and photo paths use.
        if (reporterId.equals("GET_SERIAL")) {
            if (dataContainer == null) {
                CustomToast.makeText(this, "خطا در برقراری ارتباط با سرور", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                finish();
            } else {
                JSONObject j = (JSONObject) dataContainer;
                try {
                    if (j.getInt("responseCode") == 0) {
                        form.setSerialNo(j.getString("response"));

                    } else {
                        CustomToast.makeText(this, j.getString("description"), Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CustomToast.makeText(this, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                    finish();
                }
            }
        }
    }

    public void startUpload() throws Exception {
        // The amount field holds MoneyTextWatcher grouping, so commas are stripped: "1,250,000"
        // becomes "1250000".
        form.setAmount(txtAmount.getText().toString().replaceAll(",", "").trim());
        form.setCureDate(lossDate.getJalaliFormat());
        form.setDescription(txtComment.getText().toString());
        // Validation runs before the waiting dialog appears, so an invalid form throws back to the
        // caller's toast without leaving the dialog open.
        form.validate();

        dialog.show();

        // An upload already known under this serial number is retried instead of being queued a
        // second time.
        if (TaskManager.isThereAnyTask(form.getSerialNo())) {
            TaskManager.retryTask(form.getSerialNo());
        } else {
            TaskManager.addTask(new CureDocumentUploadTask(DataCenter.getUserId(), form, form.getSerialNo()));
        }
    }

    public void grabMedia(int index) {

        // An index one past the end of the list first adds a new empty media item, so get(index)
        // below finds an item to fill.
        if (index == form.getMediaList().size()) {
            form.addNewMedia();
        }

        Intent i = new Intent(this, PhotoRequestActivity.class);
        // The path joins the serial number, user id, national code and the media item's unique id
        // with "_", then appends "___" and a random UUID, so retaking a photo for the same item
        // gives a new path.
        String path = form.getSerialNo() + "_" + DataCenter.getUserId() + "_" + nationalCode + "_" + form.getMediaList().get(index).getUniqueId() + "___" + UUID.randomUUID().toString();
        i.putExtra("Path", path);
        // The request code carries the media index back to onActivityResult.
        startActivityForResult(i, index);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            Bundle extra = intent.getExtras();

            if (extra != null) {
                // requestCode is the media index passed in grabMedia; the adapter is handed the
                // list again after the item changes.
                MediaModel media = form.getMediaList().get(requestCode);
                media.setUri(extra.getString("Path"));
                media.setMd5(extra.getString("MD5"));
                adapter.setDataList(form.getMediaList());
            }
        } else {
            // Any non-OK result, including the user backing out, only shows a failure toast and
            // leaves the media item unchanged.
            CustomToast.makeText(this, "عملیات ناموفق", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
        }

    }

    public void trigger(Intent intent) {
        String requestId = intent.getStringExtra("RequestId");

        try {
            if (intent.getAction().equals("uploadTaskResponse")) {
                // Results for other forms' uploads are ignored; an intent without a RequestId
                // throws a NullPointerException, which the catch only logs.
                if (requestId.equals(form.getSerialNo())) {
                    dialog.dismiss();
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Unregistering again in onDestroy has no further effect, because LocalBroadcastManager
        // ignores a receiver it no longer holds.
        LocalBroadcastManager.getInstance(G.gContext).unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        // Also when the system destroys the screen without finish, as on rotation.
        LocalBroadcastManager.getInstance(G.gContext).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
