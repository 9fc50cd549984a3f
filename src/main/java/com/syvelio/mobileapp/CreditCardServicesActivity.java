/*
 * Shows the signed-in customer's credit cards with their name, national code and photo, and lets
 * them act on a chosen card through a menu dialog. update loads the cards from DataCenter, starts
 * a background Agent that fetches the purchase-point balance of the first card, and binds the
 * list; tapping a row opens a MenuDialog tagged "MENU-CARD". Results from the Agents and the
 * dialog all come back through the CEO callback jobDone, keyed by reporter id. jobDone then sends
 * SMS card commands, opens the payment, store or purchase screens, or shows the points. SMS
 * permission outcomes are kept in DataCenter flags, and a message receiver is registered on each
 * resume and unregistered on destroy.
 */
package com.syvelio.mobileapp;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvelio.mobileapp.adapter.CardListAdapter;
import com.syvelio.mobileapp.bean.CreditCardBean;
import com.syvelio.mobileapp.bean.MenuModel;
import com.syvelio.mobileapp.bean.MessageModel;
import com.syvelio.mobileapp.data.DataCenter;
import com.syvelio.mobileapp.dialog.MenuDialog;
import com.syvelio.mobileapp.dialog.NewMessageDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import leo.component.textview.MarqueTextView;
import leo.utils.SafeBox;
import leo.utils.agent.Agent;
import leo.utils.ceo.CEO;
import leo.utils.dialog.SimpleQuestionDialog;
import leo.utils.string.StringUtils;
import leo.utils.task.Task;
import leo.utils.toast.CustomToast;

import org.json.JSONObject;

/**
 * Implements CEO so that the Agent tasks and dialogs given this activity can report back through
 * jobDone and reach the main-thread handler and context.
 */
public class CreditCardServicesActivity extends AppCompatActivity implements CEO {

    CardListAdapter adapter;
    TextView txtCode;
    MarqueTextView txtName;
    ListView lstCard;
    /**
     * Starts empty but update replaces it with whatever DataCenter.getAllCard returns. jobDone
     * indexes it by menu position, so the adapter and this field must hold the same list.
     */
    List<CreditCardBean> cardList = new ArrayList<>();
    TextView txtPoint;
    FrameLayout frmPoint;
    ImageView imgAdd;
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread; it is handed out
     * through getHandler.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the most recent receiver built in onResume, which is the one onDestroy unregisters.
     */
    BroadcastReceiver broadcastReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card_services);

        lstCard = findViewById(R.id.lstCards);
        txtName = findViewById(R.id.txtName);
        txtCode = findViewById(R.id.txtCode);
        txtName.setText(DataCenter.getNameFamily());
        // The national code's digits are converted to Persian numerals before display.
        txtCode.setText(StringUtils.convertNumberToPersian(DataCenter.getNationalCode()));
        txtPoint = findViewById(R.id.txtPoint);
        frmPoint = findViewById(R.id.frmPoint);
        // Stays hidden until jobDone receives a parseable points value for the first card.
        frmPoint.setVisibility(View.GONE);
        setPhoto();
        update();
        imgAdd = findViewById(R.id.imgAdd);
        // INVISIBLE rather than GONE, so the add icon keeps its layout space while not being
        // shown.
        imgAdd.setVisibility(View.INVISIBLE);

    }

    /**
     * Reloads the cards, starts the points fetch, binds the adapter and the tap listener, then
     * asks for the receive-SMS permission. Calling it again rebuilds the adapter and listener from
     * a fresh list.
     */
    private void update() {


        cardList = DataCenter.getAllCard();
        // Points are fetched only when at least one card exists, and only for the first card in
        // the list; with no cards the points frame stays hidden.
        if (cardList != null && cardList.size() > 0) {
            try {
                Task task = new Task() {
                    @Override
                    public Object runTask() {
                        // Runs off the UI thread inside the Agent, and reads cardList when the
                        // task runs, not when it is created.
                        return DataCenter.getAccountPoint(cardList.get(0).getName(), false);
                    }
                };
                // The reporter id "GET_ACCOUNT_POINT" is how jobDone tells this result apart; the
                // last argument is the progress text shown while it runs.
                Agent agent = new Agent(task, "GET_ACCOUNT_POINT", this, "در حال انجام عملیات\nلطفا صبور باشید");
                // The thread pool executor lets this run alongside other AsyncTasks instead of
                // queueing behind them on AsyncTask's default serial executor.
                agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        adapter = new CardListAdapter(cardList, this);
        lstCard.setAdapter(adapter);
        lstCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Asked before the menu, so the card commands below can be sent by SMS.
                requestSendSMSPermission();

                // Each item carries a code string that jobDone switches on, plus the tapped row
                // position i so the chosen card can be found again. The codes are not in display
                // order: store purchase is "8", the purchase list "6" and installments "7".
                ArrayList<MenuModel> menu = new ArrayList<>();
                menu.add(new MenuModel(
                        "موجودی",
                        "دریافت مانده اعتبار، مانده بن و ...",
                        R.drawable.layout_button_light_gray,
                        "0",
                        R.drawable.credit_card_balance,
                        i
                ));
                menu.add(new MenuModel(
                        "خرید از فروشگاه",
                        "خرید از فروشگاه های طرف قرارداد از طریق بارکد فروشگاه",
                        R.drawable.layout_button_light_gray,
                        "8",
                        R.drawable.credit_card_pos,
                        i
                ));
                menu.add(new MenuModel(
                        "خریدها",
                        "مشاهده لیست خریدها",
                        R.drawable.layout_button_light_gray,
                        "6",
                        R.drawable.credit_card_pos,
                        i
                ));
                menu.add(new MenuModel(
                        "بازپرداخت اقساط اعتباری",
                        "تسویه به ترتیب: جریمه، اقساط معوق، اولین قسط آینده",
                        R.drawable.layout_button_light_gray,
                        "7",
                        R.drawable.credit_card_payment,
                        i
                ));
                menu.add(new MenuModel(
                        "رمز جدید",
                        "دریافت رمز جدید",
                        R.drawable.layout_button_light_gray,
                        "1",
                        R.drawable.credit_card_pin,
                        i
                ));
                menu.add(new MenuModel(
                        "اعلام مفقودی",
                        "اعلام مفقودی کارت اعتباری",
                        R.drawable.layout_button_light_gray,
                        "2",
                        R.drawable.credit_card_lost,
                        i
                ));
                menu.add(new MenuModel(
                        "فعال سازی",
                        "فعال سازی کارت اعتباری برای اولین بار",
                        R.drawable.layout_button_light_gray,
                        "3",
                        R.drawable.credit_card_activated,
                        i
                ));

                // "MENU-CARD" is the reporter id jobDone matches for a menu choice; the null
                // argument is passed as it stands.
                MenuDialog menuDialog = new MenuDialog(CreditCardServicesActivity.this, null, menu, "MENU-CARD");
                menuDialog.show();


            }
        });
        // Asked on every update, independent of any row tap.
        requestReceiveSMSPermission();

    }


    /**
     * Single callback for every Agent and dialog this activity starts, with reporterId selecting
     * the branch. Null ids and "NEW" are ignored, and the handling below runs only when result is
     * null or anything other than "OK", ignoring case.
     */
    @Override
    public void jobDone(String reporterId, String result, Object dataContainer, Object whoAmI) {

        if (reporterId != null && !reporterId.equals("NEW")) {
            if (result == null || !result.equalsIgnoreCase("OK")) {

                if (reporterId.equals("GET_ACCOUNT_POINT")) {
                    if (dataContainer != null) {
                        try {
                            // Parsing through BigDecimal rejects non-numeric text, which lands in
                            // the catch and leaves the frame hidden. toPlainString avoids exponent
                            // form, so a value such as 1E+3 is shown as 1000.
                            BigDecimal point = new BigDecimal(dataContainer.toString());
                            txtPoint.setText(StringUtils.convertNumberToPersian("امتیاز خرید اعتباری شما " + point.toPlainString() + " می باشد"));
                            frmPoint.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (reporterId.equals("PAY-NOT-PAID-INSTALLMENT")) {
                    if (dataContainer != null) {
                        try {
                            // Expects the JSONObject returned by the installments task. A
                            // responseCode of 0 opens payment, any other code shows the server's
                            // description, and an object without responseCode does nothing.
                            JSONObject j = (JSONObject) dataContainer;
                            if (j.has("responseCode")) {
                                if (j.getInt("responseCode") == 0) {
                                    Intent intent = new Intent(this, PaymentActivity.class);
                                    // PaymentActivity receives the payment id as "Data" and the
                                    // serialized "response" object as "ExtraData".
                                    intent.putExtra("Data", j.getString("paymentId"));
                                    intent.putExtra("ExtraData", j.getJSONObject("response").toString());
                                    startActivity(intent);
                                } else {
                                    CustomToast.makeText(this, j.getString("description"), Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Reached when the installments task returned null, for example after its
                        // fetch threw.
                        CustomToast.makeText(this, "بروز خطا در بارگذاری اطلاعات پرداخت", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                    }
                } else if (reporterId.equals("MENU-CARD")) {

                    // For a menu choice, whoAmI is the dialog itself, result is the chosen item's
                    // code and dataContainer is the row position the items were built with.
                    MenuDialog menu = (MenuDialog) whoAmI;
                    menu.dismiss();
                    // The position indexes cardList, so it must still be the list the adapter
                    // showed when the row was tapped.
                    CreditCardBean card = cardList.get((Integer) dataContainer);
                    // Code "0" sends the BALANCE command at once, with no confirmation; which
                    // toast appears follows sendCardCommand's boolean.
                    if (result.equals("0")) {
                        //موجودی
                        if (DataCenter.sendCardCommand(card.getPan(), DataCenter.CardCommand.BALANCE)) {
                            CustomToast.makeText(this, "درخواست شما با موفقیت ارسال شد", Toast.LENGTH_SHORT, CustomToast.AlertType.INFO).show();
                        } else {
                            CustomToast.makeText(this, "خطا در ارسال درخواست", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                        }
                    } else if (result.equals("1")) {
                        // PIN renewal is sent only from the first Task handed to the confirmation
                        // dialog. The second Task returns null and sends nothing.
                        SimpleQuestionDialog dialog = new SimpleQuestionDialog(this, "آیا از درخواست رمز جدید برای کارت خود اطمینان دارید؟", "بلی", "خیر", new Task() {
                            @Override
                            public Object runTask() {
                                //رمز جدید
                                if (DataCenter.sendCardCommand(card.getPan(), DataCenter.CardCommand.RENEW_PIN)) {
                                    CustomToast.makeText(CreditCardServicesActivity.this, "درخواست شما با موفقیت ارسال شد", Toast.LENGTH_SHORT, CustomToast.AlertType.INFO).show();
                                } else {
                                    CustomToast.makeText(CreditCardServicesActivity.this, "خطا در ارسال درخواست", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                                }
                                return null;
                            }
                        }, new Task() {
                            @Override
                            public Object runTask() {
                                return null;
                            }
                        });
                        dialog.show();
                    } else if (result.equals("2")) {

                        // Same confirmation pattern as code "1", here sending the LOST command for
                        // this card.
                        SimpleQuestionDialog dialog = new SimpleQuestionDialog(this, "آیا از مفقودی کارت خود اطمینان دارید؟", "بلی", "خیر", new Task() {
                            @Override
                            public Object runTask() {
                                //گزارش مفقودی
                                if (DataCenter.sendCardCommand(card.getPan(), DataCenter.CardCommand.LOST)) {
                                    CustomToast.makeText(CreditCardServicesActivity.this, "درخواست شما با موفقیت ارسال شد", Toast.LENGTH_SHORT, CustomToast.AlertType.INFO).show();
                                } else {
                                    CustomToast.makeText(CreditCardServicesActivity.this, "خطا در ارسال درخواست", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                                }
                                return null;
                            }
                        }, new Task() {
                            @Override
                            public Object runTask() {
                                return null;

                            }
                        });
                        dialog.show();

                    } else if (result.equals("3")) {
                        //فعالسازی
                        if (DataCenter.sendCardCommand(card.getPan(), DataCenter.CardCommand.ACTIVATE)) {
                            // Activation, code "3", is sent without a confirmation step, like the
                            // balance request.
                            CustomToast.makeText(this, "درخواست شما با موفقیت ارسال شد", Toast.LENGTH_SHORT, CustomToast.AlertType.INFO).show();
                        } else {
                            CustomToast.makeText(this, "خطا در ارسال درخواست", Toast.LENGTH_SHORT, CustomToast.AlertType.WARNING).show();
                        }
                    } else if (result.equals("7")) {
                        //پرداخت اقساط معوق
                        Task task = new Task() {
                            @Override
                            public Object runTask() {
                                // Any exception from the fetch is printed and swallowed, so the
                                // task yields null and jobDone shows the load-error toast.
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = DataCenter.getAllNotPaidInstallmentList(card.getName(), card.getPaymentId());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return jsonObject;
                            }
                        };
                        // Its result comes back to jobDone under "PAY-NOT-PAID-INSTALLMENT", where
                        // a responseCode of 0 opens PaymentActivity.
                        Agent agent = new Agent(task, "PAY-NOT-PAID-INSTALLMENT", this, "در حال بارگذاری");
                        agent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else if (result.equals("8")) {
                        //خرید از فروشگاه
                        Intent intent = new Intent(this, MobilePOSActivity.class);
                        // The store purchase screen and, below, the purchase list both receive the
                        // card PAN as "Data".
                        intent.putExtra("Data", card.getPan());
                        startActivity(intent);
                    } else if (result.equals("6")) {
                        Intent intent = new Intent(this, PurchaseListActivity.class);
                        intent.putExtra("Data", card.getPan());
                        startActivity(intent);
                    }
                }
            }
        }

    }


    /**
     * Returns the main-looper handler that CEO requires.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * Supplies the activity itself as the context for CEO users.
     */
    @Override
    public Context getContext() {
        return this;
    }

    /**
     * If SEND_SMS is already granted the DataCenter flag is set at once. Otherwise the system
     * prompt is shown with request code 2, and onRequestPermissionsResult sets the flag later. The
     * flag is only ever set to true here, never cleared.
     */
    private void requestSendSMSPermission() {
        String permission = Manifest.permission.SEND_SMS;
        int grant = ContextCompat.checkSelfPermission(this, permission);
        if (grant != PackageManager.PERMISSION_GRANTED) {
            String[] permission_list = new String[1];
            permission_list[0] = permission;
            ActivityCompat.requestPermissions(this, permission_list, 2);
        } else {
            DataCenter.canSendSMS = true;
        }
    }

    /**
     * When DataCenter has no photo, the face image keeps whatever the layout gives it.
     */
    private void setPhoto() {
        Bitmap photo = DataCenter.getPhoto();
        if (photo != null) {
            ImageView imageView = findViewById(R.id.imgFace);
            imageView.setImageBitmap(photo);
        }
    }


    /**
     * Same pattern as the send request, but for RECEIVE_SMS with request code 1 and the canReadSMS
     * flag. Any exception while checking is printed and ignored.
     */
    private void requestReceiveSMSPermission() {
        try {
            String permission = Manifest.permission.RECEIVE_SMS;
            int grant = ContextCompat.checkSelfPermission(this, permission);
            if (grant != PackageManager.PERMISSION_GRANTED) {
                String[] permission_list = new String[1];
                permission_list[0] = permission;
                ActivityCompat.requestPermissions(this, permission_list, 1);
            } else {
                DataCenter.canReadSMS = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request codes 1 and 2 map to the read and send flags. A denial, or an empty result array
     * such as from a cancelled prompt, leaves the flag unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DataCenter.canReadSMS = true;
            }
        } else if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DataCenter.canSendSMS = true;
            }
        }

    }

    /**
     * Builds a receiver that looks up a MessageModel in SafeBox, using the intent's "Data" extra
     * as the key, and shows it in a NewMessageDialog. Registration goes through DataCenter under
     * "EMAIL_MESSAGE".
     */
    private void registerBroadcastReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The cast assumes SafeBox holds a MessageModel under that key.
                MessageModel message = (MessageModel) SafeBox.get(intent.getStringExtra("Data"));
                Dialog dialog = new NewMessageDialog(CreditCardServicesActivity.this, message, "NEW_MESSAGE_RECEIVED", true);
                dialog.show();

            }
        };
        DataCenter.registerReceiver(broadcastReceiver, this, "EMAIL_MESSAGE");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume builds a new receiver and registers it through DataCenter, which drops the
        // one before.
        registerBroadcastReceiver();
    }

    /**
     * Unregisters the last receiver built in onResume before the superclass teardown, using the
     * same "EMAIL_MESSAGE" name it was registered with.
     */
    @Override
    protected void onDestroy() {
        DataCenter.unregisterReceiver(broadcastReceiver, this, "EMAIL_MESSAGE");
        super.onDestroy();
    }
}
