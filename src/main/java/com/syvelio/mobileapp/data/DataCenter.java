/*
 * Static session state and service layer shared by all screens. Login fills userId, nationalCode,
 * name, permissions, the policy list, cards and merchant lists, and later calls read those fields.
 * Remote requests go through three helpers: call for form-style .svc POSTs, post for JSON bodies,
 * and gateway for the credit gateway's envelope. DBUtils stores policies, photos, messages, cards
 * and config on the device. reloadMap keeps further answers in memory by key until a force flag,
 * resetReloadMapForKey or the next login drops them.
 */
package com.syvelio.mobileapp.data;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.google.android.gms.maps.model.LatLng;
import com.syvelio.mobileapp.bean.AttachmentBean;
import com.syvelio.mobileapp.bean.CreditCardBean;
import com.syvelio.mobileapp.bean.InsuranceDetailsBean;
import com.syvelio.mobileapp.bean.InsuranceItemBean;
import com.syvelio.mobileapp.bean.LossBean;
import com.syvelio.mobileapp.bean.MerchantBean;
import com.syvelio.mobileapp.bean.MessageModel;
import com.syvelio.mobileapp.bean.SimpleBean;
import com.syvelio.mobileapp.bean.TransactionBean;
import com.syvelio.mobileapp.constants.Constants;
import com.syvelio.mobileapp.form.Form;
import com.syvelio.mobileapp.fragment.MenuFragment;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import leo.utils.G;
import leo.utils.SafeBox;
import leo.utils.sms.SmsSender;
import leo.utils.webservice.FTPCaller;
import leo.utils.webservice.RestWebserviceCaller;
import leo.utils.webservice.WebserviceCallerRest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The session and every call the screens make to the servers, the local database and SMS.
 * Members called inside a Task block and never throw (unless declared): they return the error
 * value their caller checks. Members called on the UI thread only read what login or an earlier
 * call cached.
 */
public class DataCenter {

    /**
     * sendCardCommand sends the constant's name as the first word of the SMS, so renaming a
     * constant changes the command text that is sent.
     */
    public enum CardCommand {
        BALANCE,
        RENEW_PIN,
        LOST,
        ACTIVATE
    }

    /**
     * Returned as the error text by several members when their request throws; other members
     * return null in that case instead.
     */
    public static final String CONNECTION_ERROR = "بروز خطا در ارتباط با سرور";
    private static final String OAUTH = Constants.SERVER_DOT_NET + "/Mobile/WebApi/OAuth.svc/";
    private static final String API_URL_SEND_MESSAGE = Constants.SERVER_DOT_NET + "/Mobile/WebApi/Message.svc/SendMessage";
    private static final String PAYMENT_ORDER = Constants.SERVER_PAYMENT + "/PaymentHandlerWeb/Order/";
    /**
     * USER and PASS are keys of the saved login JSON; changePassword rewrites the PASS entry.
     */
    private static final String USER = "USER";
    private static final String PASS = "PASS";

    /**
     * Read once when the class loads. It is "" when the package info cannot be had.
     */
    public static String AppVersion = appVersion();
    public static LatLng DefaultLocation = new LatLng(35.6997, 51.3380);
    /**
     * The drawer menu fragment of the screen in front, set by that screen's onResume. It is null
     * before any such screen has run.
     */
    public static MenuFragment MENU;
    public static boolean isLoggedIn = false;
    public static boolean canSendSMS = false;
    public static boolean canReadSMS = false;

    /**
     * Set only after a successful guest sign-in has loaded the merchant lists.
     */
    private static boolean preLogin = false;
    private static Activity frontActivity;
    private static String userId;
    private static String nationalCode;
    private static String name;
    private static String family;
    private static Set<String> permissions = new HashSet<>();
    /**
     * Once setCount gives a value, getPolicyCount returns it instead of the list size; null means
     * the list size is used.
     */
    private static Integer policyCount;
    /**
     * Null until login loads it, or until getInsuranceList reads it from the database.
     */
    private static List<InsuranceItemBean> insuranceList;
    private static List<SimpleBean> merchantCategory = new ArrayList<>();
    private static List<SimpleBean> merchantCity = new ArrayList<>();
    /**
     * Filled by the first successful getAllMerchantCache; no member here clears it.
     */
    private static List<MerchantBean> merchantCache;
    /**
     * Set by authenticateMerchant and sent with getMerchantPurchaseList.
     */
    private static String merchantId;
    /**
     * Answers keyed by call name plus id, e.g. "CURE_DETAILS_" followed by a national code. Login
     * clears the whole map, and resetReloadMapForKey drops keys by prefix.
     */
    private static final HashMap<String, Object> reloadMap = new HashMap<>();
    /**
     * Holds one receiver per screen class name plus action, so registerReceiver can unregister the
     * receiver it replaces.
     */
    private static final HashMap<String, BroadcastReceiver> receivers = new HashMap<>();

    private static String appVersion() {
        try {
            return G.gContext.getPackageManager().getPackageInfo(G.gContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    // ---------------------------------------------------------------- transport

    /**
     * A POST to one of the .svc services: the values go on the query string, encoded.
     */
    private static String call(String url, Object... nameAndValue) throws Exception {
        // Values sit at odd indexes. Names at 0, 2, 4 are left as given, and each value is turned
        // into text and passed through correctPersianChar. The array is changed in place, and a
        // null value becomes the text "null".
        for (int i = 1; i < nameAndValue.length; i += 2)
            nameAndValue[i] = WebserviceCallerRest.correctPersianChar(String.valueOf(nameAndValue[i]));
        return WebserviceCallerRest.getResponse(WebserviceCallerRest.invokeMethodPost(url, nameAndValue), Constants.WEBSERVICE_TIMEOUT);
    }

    /**
     * A POST with a JSON body; the answer is JSON.
     */
    private static JSONObject post(String url, JSONObject body) throws Exception {
        return new JSONObject(WebserviceCallerRest.getResponse(WebserviceCallerRest.invokeMethodPost(url, body.toString()), Constants.WEBSERVICE_TIMEOUT));
    }

    /**
     * The credit gateway: the method goes on the query string, the request as a JSON body, and
     * the answer is the envelope {responseCode, description, response}.
     */
    private static JSONObject gateway(String method, JSONObject body) throws Exception {
        // The method name is appended to GATE_WAY after "method=", e.g. method=getCardList.
        return post(Constants.GATE_WAY + "method=" + method, body);
    }

    private static JSONObject json(Object... nameAndValue) throws Exception {
        JSONObject j = new JSONObject();
        // The arguments come in pairs, name then value. A null value becomes JSONObject.NULL, so
        // its key is still sent. An odd-length array throws at its last name.
        for (int i = 0; i < nameAndValue.length; i += 2)
            j.put(nameAndValue[i].toString(), nameAndValue[i + 1] == null ? JSONObject.NULL : nameAndValue[i + 1]);
        return j;
    }

    /**
     * The gateway's answer, or null when it cannot be had.
     */
    private static JSONObject gatewayOrNull(String method, Object... nameAndValue) {
        try {
            // A single argument is taken as the whole body; if it is not a JSONObject the cast
            // throws and null is returned. Otherwise the arguments are pairs, e.g. ("getLossList",
            // "nationalCode", x) sends {"nationalCode": x}.
            return gateway(method, nameAndValue.length == 1 ? (JSONObject) nameAndValue[0] : json(nameAndValue));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---------------------------------------------------------------- session

    public static void setPreLogin(boolean b) {
        preLogin = b;
    }

    public static boolean isPreLogin() {
        return preLogin;
    }

    public static void setFrontActivity(Activity activity) {
        frontActivity = activity;
    }

    public static Activity getFrontActivity() {
        return frontActivity;
    }

    public static JSONObject getUserPass() {
        // Reads the first saved login row. Its data column holds the JSON text written by
        // saveUser.
        Cursor c = new DBUtils().getUser();
        try {
            if (c != null && c.moveToFirst())
                return new JSONObject(c.getString(c.getColumnIndex(DBUtils.USER_COLUMN_DATA)));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }
        // Null when no login is saved, or when the stored text is not valid JSON.
        return null;
    }

    public static void saveUser(JSONObject user) {
        new DBUtils().addUser(user.toString());
    }

    public static void removeUser() {
        new DBUtils().removeUser();
    }

    /**
     * Runs the whole login in order: sign-in, profile, policies, cards, merchant lists. It returns
     * null on success, the server's message when Result is false, "securityWarning" when the
     * server flags one, and CONNECTION_ERROR on any exception. Fields set by earlier steps keep
     * their values when a later step throws.
     */
    public static Object authenticateUserAndPrepareApplicationRequirements(String user, String pass) {
        try {
            JSONObject r = new JSONObject(call(Constants.API_URL_SIGNIN, "UserName", user, "Password", pass));
            if (!r.getBoolean("Result"))
                return r.optString("Message", CONNECTION_ERROR);
            // Checked before any session field is set, so on this answer the session is left
            // unchanged.
            if (r.optBoolean("SecurityWarning"))
                return "securityWarning";
            userId = r.getString("UserId");
            nationalCode = r.getString("NationalCode");
            // A fresh set, so the permissions of a previous user do not carry over.
            permissions = new HashSet<>();
            JSONArray p = r.getJSONArray("Permissions");
            for (int i = 0; i < p.length(); i++)
                permissions.add(p.getString(i));

            JSONObject profile = new JSONObject(call(Constants.API_URL_PERSON_INFO, "UserId", userId));
            name = profile.getString("FirstName");
            family = profile.getString("LastName");
            // A missing or empty photo is skipped, and any photo already stored is kept.
            savePhoto(nationalCode, profile.optString("Photo"));

            loadInsuranceList();

            JSONObject cards = gateway("getCardList", json("nationalCode", nationalCode));
            DBUtils db = new DBUtils();
            JSONArray cardList = cards.getJSONArray("response");
            for (int i = 0; i < cardList.length(); i++) {
                CreditCardBean card = new CreditCardBean(cardList.getJSONObject(i));
                // addCard returning -1 means the insert failed, so the same card is written again
                // through editCard.
                if (db.addCard(card) == -1)
                    db.editCard(card);
            }
            loadMerchantLists();
            // Answers cached for the previous session are dropped only after every login step has
            // succeeded.
            reloadMap.clear();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return CONNECTION_ERROR;
        }
    }

    private static void loadInsuranceList() throws Exception {
        // Every row and bean is built before anything is written. A parse error therefore leaves
        // both the stored policies and insuranceList as they were.
        JSONArray policies = new JSONArray(call(Constants.API_URL_POLICY, "NationalCode", nationalCode));
        List<HashMap<String, Object>> rows = new ArrayList<>();
        List<InsuranceItemBean> list = new ArrayList<>();
        for (int i = 0; i < policies.length(); i++) {
            JSONObject policy = policies.getJSONObject(i);
            HashMap<String, Object> row = new HashMap<>();
            row.put(DBUtils.POLICY_COLUMN_NATIONAL_CODE, nationalCode);
            row.put(DBUtils.POLICY_COLUMN_POLICY_ID, policy.getString("PolicyNumber"));
            row.put(DBUtils.POLICY_COLUMN_CONTENT, policy.toString());
            rows.add(row);
            list.add(new InsuranceItemBean(policy));
        }
        // The rows are handed to the database before the in-memory list is swapped.
        new DBUtils().replaceNewInsurance(nationalCode, rows);
        insuranceList = list;
    }

    /**
     * Fetches the user's policies again: null when done, else the error to show.
     */
    public static Object reloadInsuranceList() {
        try {
            loadInsuranceList();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return CONNECTION_ERROR;
        }
    }

    public static void authenticateAsGuestPrepareApplicationRequirements() {
        // Runs on its own thread and reports nothing back. Failures are only printed, and preLogin
        // then keeps its old value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject r = new JSONObject(call(Constants.API_URL_SIGNIN, "UserName", "guest", "Guest", "true"));
                    if (r.getBoolean("Result")) {
                        loadMerchantLists();
                        // preLogin becomes true only after both merchant lists have loaded.
                        setPreLogin(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static void loadMerchantLists() throws Exception {
        // Each list is replaced only when its own call succeeds. If the city call throws, the
        // categories have already been replaced.
        merchantCategory = simpleList(gateway("getMerchantCategory", new JSONObject()).getJSONArray("response"));
        merchantCity = simpleList(gateway("getMerchantCity", new JSONObject()).getJSONArray("response"));
    }

    private static List<SimpleBean> simpleList(JSONArray items) throws Exception {
        List<SimpleBean> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++)
            list.add(new SimpleBean(items.getJSONObject(i).getString("title"), items.getJSONObject(i).getString("code")));
        return list;
    }

    private static void savePhoto(String id, String base64) {
        // Null or empty means there is no photo, and nothing already stored is touched.
        if (base64 == null || base64.isEmpty())
            return;
        // Base64.decode throws IllegalArgumentException on malformed text, and that exception
        // reaches the caller.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        Bitmap photo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // decodeByteArray gives null for bytes that are not an image, and such bytes are not
        // stored.
        if (photo != null)
            new DBUtils().replaceNewPhoto(id, photo);
    }

    public static Object forgetPassword(String user) {
        try {
            // Returns the server's message text whatever the outcome on the server side.
            return new JSONObject(call(OAUTH + "ForgetPassword", "UserName", user)).getString("Message");
        } catch (Exception e) {
            e.printStackTrace();
            return CONNECTION_ERROR;
        }
    }

    public static Object changePassword(String currentPassword, String newPassword) {
        try {
            JSONObject r = new JSONObject(call(OAUTH + "ChangePassword", "UserId", userId, "CurrentPassword", currentPassword, "NewPassword", newPassword));
            if (!r.getBoolean("Result"))
                return r.getString("Message");
            // Only a login saved on the device is updated, so the stored password stays in step
            // with the new one.
            JSONObject saved = getUserPass();
            if (saved != null) {
                saved.put(PASS, newPassword);
                saveUser(saved);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return CONNECTION_ERROR;
        }
    }

    public static Object registerUser(String firstName, String lastName, String nationalCode, String birthDate, String mobile, String email) {
        try {
            JSONObject r = new JSONObject(call(Constants.API_URL_CUSTOMER, "FirstName", firstName, "LastName", lastName,
                    "NationalCode", nationalCode, "BirthDate", birthDate, "Mobile", mobile, "Email", email));
            // Null means registered; otherwise the server's message is returned.
            return r.getBoolean("Result") ? null : r.getString("Message");
        } catch (Exception e) {
            e.printStackTrace();
            return CONNECTION_ERROR;
        }
    }

    public static HashMap<String, String> getMarketerList(String agentCode) {
        try {
            JSONArray list = new JSONArray(call(Constants.API_URL_PORTAL, "AgentCode", agentCode, "Token", Constants.PortalWebservice.getPassword()));
            // LinkedHashMap keeps the server's order. A repeated name keeps its first position but
            // takes the last code.
            HashMap<String, String> result = new LinkedHashMap<>();
            for (int i = 0; i < list.length(); i++)
                result.put(list.getJSONObject(i).getString("Name"), list.getJSONObject(i).getString("Code"));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // Null signals a failed request, while an empty map means the agent has no marketers.
            return null;
        }
    }

    /**
     * "+paymentId" when the person is registered, "-" and the server's messages one a line when
     * not, null when the server cannot be reached.
     */
    public static String register(HashMap<String, Object> data) {
        try {
            JSONObject r = post(Constants.API_URL_REGISTRATION, new JSONObject(data));
            if (r.getBoolean("Result"))
                return "+" + r.getString("PaymentId");
            JSONArray messages = r.getJSONArray("Messages");
            String result = "-";
            for (int i = 0; i < messages.length(); i++)
                result += (i > 0 ? "\n" : "") + messages.getString(i);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setCount(Integer count) {
        policyCount = count;
    }

    public static Integer getPolicyCount() {
        // Falls back to the policy list size, which can mean a database read through
        // getInsuranceList.
        return policyCount != null ? policyCount : getInsuranceList().size();
    }

    public static String getUserId() {
        return userId;
    }

    public static String getNationalCode() {
        return nationalCode;
    }

    public static String getName() {
        return name;
    }

    public static String getFamily() {
        return family;
    }

    public static String getNameFamily() {
        // After authenticateMerchant family is "", so the result is the merchant name followed by
        // a space.
        return name + " " + family;
    }

    public static Bitmap getPhoto() {
        return getPhoto(nationalCode);
    }

    public static Bitmap getPhoto(String nationalCode) {
        return nationalCode == null ? null : new DBUtils().getPhoto(nationalCode);
    }

    public static boolean menuHasPermission(String key) {
        return permissions.contains(key);
    }

    public static void resetReloadMapForKey(String key) {
        // Prefix match. For example, "CURE_DETAILS_" drops every person's details but keeps
        // "CURE_INSURED".
        for (Iterator<String> i = reloadMap.keySet().iterator(); i.hasNext(); )
            if (i.next().startsWith(key))
                i.remove();
    }

    /**
     * Keeps one receiver for each screen and action: the one registered before is replaced.
     */
    public static void registerReceiver(BroadcastReceiver receiver, Context context, String action) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(G.gContext);
        // The key is the screen's class name plus the action, so two instances of one screen share
        // a slot and the newer one replaces the older.
        BroadcastReceiver old = receivers.put(context.getClass().getName() + action, receiver);
        if (old != null)
            manager.unregisterReceiver(old);
        manager.registerReceiver(receiver, new IntentFilter(action));
    }

    public static void unregisterReceiver(BroadcastReceiver receiver, Context context, String action) {
        // Only the receiver it registered: a newer screen of the same kind may have replaced it.
        String key = context.getClass().getName() + action;
        if (receivers.get(key) == receiver)
            receivers.remove(key);
        LocalBroadcastManager.getInstance(G.gContext).unregisterReceiver(receiver);
    }

    // ---------------------------------------------------------------- messages

    public static int getNewMessageCount() {
        int count = 0;
        // Runs a full database read of all messages on every call.
        for (MessageModel m : getAllMessage())
            if (MessageModel.Status.NEW.equals(m.getStatus()))
                count++;
        return count;
    }

    public static List<MessageModel> getAllMessage() {
        return new DBUtils().getAllMessages();
    }

    public static List<MessageModel> getAllMessage(boolean force) {
        if (!force)
            return getAllMessage();
        try {
            DBUtils db = new DBUtils();
            // Each user's last fetch time: older messages came with it, and may have been deleted since.
            String lastUpdate = db.getConfigData(Constants.ConfigId.MESSAGING_LAST_UPDATE);
            // One fetch mark per national code, all in a single config JSON, so several users on
            // one device keep separate marks.
            JSONObject lastUpdates = lastUpdate == null ? new JSONObject() : new JSONObject(lastUpdate);
            // Year-first with zero-padded fields, so two strings in this layout compare in time
            // order as plain text.
            String now = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
            JSONArray list = new JSONArray(call(Constants.API_URL_PERSON_MESSAGES, "AccountID", userId));
            for (int i = 0; i < list.length(); i++) {
                JSONObject m = list.getJSONObject(i);
                // Skips messages dated before this user's mark. With no mark, optString gives "",
                // and every message passes; a date equal to the mark also passes.
                if (m.getString("Date").compareTo(lastUpdates.optString(nationalCode)) < 0)
                    continue;
                MessageModel message = new MessageModel(m.getInt("Direction"), m.getString("Id"), m.getString("OtherSide"),
                        m.getString("Subject"), m.getString("Body"), m.getString("Date"));
                // Direction 1 messages are stored already seen, so getNewMessageCount never counts
                // them.
                if (message.getDirection() == 1)
                    message.setStatus(MessageModel.Status.SEEN);
                // A broadcast goes out only for direction 0 messages for which addMessage returned
                // 0. The message passes through SafeBox, and only the returned string travels in
                // the extra.
                if (db.addMessage(message) == 0 && message.getDirection() == 0) {
                    Intent intent = new Intent(Constants.BrodcastReceiverKey.EMAIL_MESSAGE);
                    intent.putExtra("Data", SafeBox.put(message));
                    LocalBroadcastManager.getInstance(G.gContext).sendBroadcast(intent);
                }
            }
            // The mark moves only after every message is stored. A failure above leaves the mark
            // unchanged, so the same messages are fetched again on the next forced call.
            db.persistConfigData(Constants.ConfigId.MESSAGING_LAST_UPDATE, lastUpdates.put(nationalCode, now).toString());
            return db.getAllMessages();
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null on failure, unlike the non-forced form.
            return null;
        }
    }

    public static Boolean sendMessage(MessageModel message) {
        try {
            JSONObject r = new JSONObject(call(API_URL_SEND_MESSAGE, "AccountID", userId, "Id", message.getId(),
                    "Subject", message.getSubject(), "Body", message.getBody()));
            if (!r.getBoolean("Result"))
                return false;
            // Stored only after the server accepts the message, and stored as seen so it is never
            // counted as new.
            message.setStatus(MessageModel.Status.SEEN);
            new DBUtils().addMessage(message);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Keeps an SMS from the card provider as an incoming message and tells the message list.
     */
    public static void addSmsMessage(String phone, String body) {
        // Direction 0 with a random id, so each SMS becomes its own incoming message. The
        // broadcast carries only the phone number.
        new DBUtils().addMessage(new MessageModel(0, UUID.randomUUID().toString(), phone, "پیامک", body));
        Intent intent = new Intent("smsMessage");
        intent.putExtra("phone", phone);
        LocalBroadcastManager.getInstance(G.gContext).sendBroadcast(intent);
    }

    public static void editMessage(MessageModel message) {
        new DBUtils().editMessage(message);
    }

    public static void deleteMessage(MessageModel message) {
        new DBUtils().deleteMessage(message);
    }

    // ---------------------------------------------------------------- policies

    public static List<InsuranceItemBean> getInsuranceList() {
        // Rows of the current nationalCode are read only when nothing is cached. A row that fails
        // to parse stops the loop, and the rows read before it are kept.
        if (insuranceList == null) {
            List<InsuranceItemBean> list = new ArrayList<>();
            Cursor c = new DBUtils().getAllPolicy(nationalCode);
            try {
                while (c.moveToNext())
                    list.add(new InsuranceItemBean(new JSONObject(c.getString(c.getColumnIndex(DBUtils.POLICY_COLUMN_CONTENT)))));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                c.close();
            }
            insuranceList = list;
        }
        return insuranceList;
    }

    /**
     * The cached text of a policy's row in table, or null.
     */
    private static String cached(Cursor c) {
        try {
            // Only the first row is read, and the cursor is closed whether or not a row was found.
            return c.moveToFirst() ? c.getString(c.getColumnIndex(DBUtils.POLICY_COLUMN_CONTENT)) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Each item becomes one row holding the policy id and the item's JSON text.
     */
    private static List<HashMap<String, Object>> policyRows(String policyId, JSONArray items) throws Exception {
        List<HashMap<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            HashMap<String, Object> row = new HashMap<>();
            row.put(DBUtils.POLICY_COLUMN_POLICY_ID, policyId);
            row.put(DBUtils.POLICY_COLUMN_CONTENT, items.getJSONObject(i).toString());
            rows.add(row);
        }
        return rows;
    }

    private static List<String> cachedRows(Cursor c) {
        List<String> rows = new ArrayList<>();
        try {
            while (c.moveToNext())
                rows.add(c.getString(c.getColumnIndex(DBUtils.POLICY_COLUMN_CONTENT)));
        } finally {
            c.close();
        }
        return rows;
    }

    public static InsuranceDetailsBean getInsuranceDetail(String policyId, boolean force) {
        try {
            DBUtils db = new DBUtils();
            // force skips the stored copy. Without force, the server is asked only when no copy is
            // stored.
            String content = force ? null : cached(db.getPolicyDetails(policyId));
            if (content == null) {
                content = new JSONObject(call(Constants.API_URL_POLICY_DETAILS, "PolicyNumber", policyId)).toString();
                HashMap<String, Object> row = new HashMap<>();
                row.put(DBUtils.POLICY_DETAILS_COLUMN_POLICY_ID, policyId);
                row.put(DBUtils.POLICY_DETAILS_COLUMN_CONTENT, content);
                // The answer is stored before it is parsed into the bean, so the stored copy is
                // kept even if the bean constructor then throws.
                db.replaceNewPolicyDetail(policyId, row);
            }
            return new InsuranceDetailsBean(new JSONObject(content));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<LossBean> getLosses(String policyId, boolean force) {
        try {
            DBUtils db = new DBUtils();
            // An empty stored list counts as not cached, so a policy with no losses is fetched
            // from the server on every call.
            List<String> rows = force ? new ArrayList<String>() : cachedRows(db.getPolicyLoss(policyId));
            if (rows.isEmpty()) {
                JSONArray items = new JSONArray(call(Constants.API_URL_POLICY_LOSS, "PolicyNumber", policyId));
                db.replaceNewPolicyLOSS(policyId, policyRows(policyId, items));
                // Read back from the database, so the returned list matches what was stored.
                rows = cachedRows(db.getPolicyLoss(policyId));
            }
            List<LossBean> result = new ArrayList<>();
            for (String row : rows)
                result.add(new LossBean(new JSONObject(row)));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<AttachmentBean> getAttachments(String policyId, boolean force) {
        try {
            DBUtils db = new DBUtils();
            // Same rule as getLosses: force or an empty stored list triggers a fetch.
            List<String> rows = force ? new ArrayList<String>() : cachedRows(db.getPolicyAttachment(policyId));
            if (rows.isEmpty()) {
                JSONArray items = new JSONArray(call(Constants.API_URL_POLICY_ATTACHMENT, "PolicyNumber", policyId));
                db.replaceNewPolicyAttachment(policyId, policyRows(policyId, items));
                rows = cachedRows(db.getPolicyAttachment(policyId));
            }
            List<AttachmentBean> result = new ArrayList<>();
            for (String row : rows)
                result.add(new AttachmentBean(new JSONObject(row)));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<TransactionBean> getTransactions(String branchCode, String policyId) {
        try {
            // Not cached: every call asks the server.
            JSONArray items = new JSONArray(call(Constants.API_URL_TRANSACTIONS, "BranchCode", branchCode, "PolicyNumber", policyId));
            List<TransactionBean> result = new ArrayList<>();
            for (int i = 0; i < items.length(); i++)
                result.add(new TransactionBean(items.getJSONObject(i)));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JSONArray getInsuranceInstallment(String policyId, String type, boolean force) {
        String key = "INSURANCE_INSTALLMENT_" + policyId;
        // Keyed by policy id only, so a call with a different type for the same policy gets the
        // cached answer unless force is set.
        if (!force && reloadMap.containsKey(key))
            return (JSONArray) reloadMap.get(key);
        try {
            JSONArray result = gateway("getInsuranceInstallment", json("policyId", policyId, "type", type)).getJSONArray("response");
            // Only a successful answer is cached; after a failure null is returned and the next
            // call asks again.
            reloadMap.put(key, result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---------------------------------------------------------------- payment

    public static JSONObject getOrderIdForPayment(String id, BigDecimal amount, Constants.PaymentGateway gw, String extraId) {
        // Same as the full form, with optionalData sent as JSON null.
        return getOrderIdForPayment(id, amount, gw, extraId, null);
    }

    public static JSONObject getOrderIdForPayment(String id, BigDecimal amount, Constants.PaymentGateway gw, String extraId, JSONObject optionalData) {
        try {
            // toPlainString avoids exponent notation, e.g. new BigDecimal("1E+6") is sent as
            // "1000000". A null amount is sent as JSON null.
            return post(PAYMENT_ORDER + "Register", json("paymentId", id, "amount", amount == null ? null : amount.toPlainString(),
                    "provider", gw.getEName(), "business", gw.getBusinessName(), "extraId", extraId, "optionalData", optionalData));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JSONObject getPaymentResult(String orderId) {
        try {
            return post(PAYMENT_ORDER + "Result", json("orderId", orderId));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object getSettlementAmount(String paymentId, String payId) {
        try {
            // Returns the response member as it is, whatever its JSON type, or null on failure.
            return gateway("getSettlementAmount", json("paymentId", paymentId, "payId", payId)).get("response");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object settlementOnZeroAmount(String payId, Constants.PaymentGateway gw, String paymentId) {
        try {
            // Returns the gateway's description text whatever responseCode says.
            return gateway("settlementOnZeroAmount", json("payId", payId, "provider", gw.getEName(), "paymentId", paymentId)).getString("description");
        } catch (Exception e) {
            e.printStackTrace();
            return CONNECTION_ERROR;
        }
    }

    /**
     * Throws instead of returning an error value, so callers must catch.
     */
    public static JSONObject getInstallmentList(String payId) throws Exception {
        return gateway("getInstallmentList", json("payId", payId));
    }

    // ---------------------------------------------------------------- travel and car-body insurance

    public static JSONArray getAllTravelInsuranceCompanyPlusZone() {
        try {
            return gateway("getTravelInsuranceCompanyPlusZone", new JSONObject()).getJSONArray("response");
        } catch (Exception e) {
            e.printStackTrace();
            // An empty array stands for a failed request as well as for no companies.
            return new JSONArray();
        }
    }

    public static JSONObject getTravelInsurancePrice(JSONObject request) {
        return gatewayOrNull("getTravelInsurancePrice", request);
    }

    public static JSONArray getAgents(String branchCode) {
        try {
            return new JSONArray(call(Constants.API_URL_PORTAL, "BranchCode", branchCode, "Token", Constants.PortalWebservice.getPassword()));
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    public static JSONObject getStaticParamsForAutoBodyInsuranceAmountInquiry(boolean force) {
        String key = "AUTO_BODY_STATIC_PARAMS";
        // A single cache key, so the first successful answer is reused until force is set.
        if (!force && reloadMap.containsKey(key))
            return (JSONObject) reloadMap.get(key);
        try {
            JSONObject result = gateway("getAutoBodyStaticParams", new JSONObject()).getJSONObject("response");
            reloadMap.put(key, result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JSONObject autoBodyInsuranceAmountIquiry(JSONObject request) {
        return gatewayOrNull("autoBodyInsuranceAmountInquiry", request);
    }

    // ---------------------------------------------------------------- health (cure) insurance

    public static JSONObject getCureInsuredInfo(Boolean forceRefresh) throws Exception {
        String key = "CURE_INSURED";
        if (!forceRefresh && reloadMap.containsKey(key))
            return (JSONObject) reloadMap.get(key);
        // Throws on failure, and only successful answers are cached.
        JSONObject result = new JSONObject(call(Constants.API_URL_DR_INSURED_SERVICE + "GetInsuredInfo", "NationalCode", nationalCode));
        // insuredList is copied by parsing its text again, so appending the main insured person
        // does not change the cached result.
        JSONArray people = new JSONArray(result.getJSONArray("insuredList").toString());
        people.put(result.getJSONObject("insured"));
        for (int i = 0; i < people.length(); i++)
            savePhoto(people.getJSONObject(i).getString("NationalCode"), people.getJSONObject(i).optString("Photo"));
        reloadMap.put(key, result);
        return result;
    }

    /**
     * Synchronized on the class, so concurrent callers fetch one at a time. A second caller for
     * the same code then finds the first caller's cached answer.
     */
    public static synchronized JSONObject getCureInsuredDetails(String nationalCode, boolean force) {
        String key = "CURE_DETAILS_" + nationalCode;
        if (!force && reloadMap.containsKey(key))
            return (JSONObject) reloadMap.get(key);
        try {
            JSONObject result = new JSONObject(call(Constants.API_URL_DR_INSURED_SERVICE + "GetInsuredDetails", "NationalCode", nationalCode));
            reloadMap.put(key, result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JSONObject getLossList(String nationalCode, boolean force) {
        String key = "CURE_REQUEST_" + nationalCode;
        if (!force && reloadMap.containsKey(key))
            return (JSONObject) reloadMap.get(key);
        JSONObject result = gatewayOrNull("getLossList", "nationalCode", nationalCode);
        // Any non-null answer is cached, whatever its responseCode.
        if (result != null)
            reloadMap.put(key, result);
        return result;
    }

    public static JSONObject deleteLoss(String nationalCode, String trackCode) {
        return gatewayOrNull("deleteLoss", "nationalCode", nationalCode, "trackCode", trackCode);
    }

    public static void inquiryFiles(Form form, String requestId) {
        // The answer is not returned here; RestWebserviceCaller is given requestId and the app
        // context. registerForm below follows the same pattern.
        new RestWebserviceCaller(Constants.GATE_WAY).invoke("method=inquiryFiles", form.getData().toString(), null,
                RestWebserviceCaller.MethodType.POST, requestId, G.gContext);
    }

    public static void registerForm(Form form, String requestId) {
        new RestWebserviceCaller(Constants.GATE_WAY).invoke("method=registerForm", form.getData().toString(), null,
                RestWebserviceCaller.MethodType.POST, requestId, G.gContext);
    }

    private static FTPCaller ftp() {
        // A new FTPCaller is made for each transfer.
        return new FTPCaller(Constants.General.FTP_IP, Constants.General.FTP_PORT, Constants.General.FTP_USER, Constants.General.FTP_PASS);
    }

    public static void uploadFile(final String localPath, final String remoteDirectory, final String requestId) {
        // Starts a new thread and returns at once; nothing is returned to the caller. downloadFile
        // works the same way.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ftp().upload(localPath, remoteDirectory, requestId);
            }
        }).start();
    }

    public static void downloadFile(final String localPath, final String serverPath, final String requestId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ftp().download(localPath, serverPath, requestId);
            }
        }).start();
    }

    // ---------------------------------------------------------------- credit cards

    public static List<CreditCardBean> getAllCard() {
        return new DBUtils().getAllCard();
    }

    public static Object getAccountPoint(String accountNo, boolean force) {
        try {
            return gateway("getAccountPoint", json("accountNo", accountNo)).get("response");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JSONObject getAllNotPaidInstallmentList(String accountNo, String paymentId) throws Exception {
        return gateway("getAllNotPaidInstallmentList", json("accountNo", accountNo, "paymentId", paymentId));
    }

    public static boolean sendCardCommand(String pan, CardCommand command) {
        // No SMS is attempted while canSendSMS is false, and false is returned to the caller.
        if (!canSendSMS)
            return false;
        try {
            // The text is the command name, a space, then the pan, e.g. "BALANCE
            // 1234567890123456".
            SmsSender.sendSms(Constants.MELLAT_SMS_PROVIDER_NO, command.name() + " " + pan);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static JSONObject getCardDetail(String pan) {
        try {
            // Card details live in the config table under "CARD_" plus the pan, the same key
            // setCardDetail writes.
            String detail = new DBUtils().getConfigData("CARD_" + pan);
            return detail == null ? null : new JSONObject(detail);
        } catch (Exception e) {
            return null;
        }
    }

    public static void setCardDetail(String pan, JSONObject detail) {
        new DBUtils().persistConfigData("CARD_" + pan, detail.toString());
    }

    public static JSONObject getMerchantDetails(String qrCode) {
        JSONObject r = gatewayOrNull("getMerchantDetails", "qrCode", qrCode);
        // Only responseCode 0 gives the inner response. A missing code counts as -1 and gives
        // null, the same as a failed request.
        return r != null && r.optInt("responseCode", -1) == 0 ? r.optJSONObject("response") : null;
    }

    public static JSONObject creditPayment(JSONObject paymentPackage) {
        return gatewayOrNull("creditPayment", paymentPackage);
    }

    public static JSONObject getCardPurchaseList(String pan) {
        return gatewayOrNull("getCardPurchaseList", "pan", pan);
    }

    public static String getPaymentType(String loanSourceType) {
        // Any value other than "Bonus", null included, gives the second label.
        return "Bonus".equals(loanSourceType) ? "بن" : "اعتباری";
    }

    // ---------------------------------------------------------------- merchants

    public static JSONObject getPurchaseDetails(String qrCode, String merchantId) {
        return gatewayOrNull("getPurchaseDetails", "qrCode", qrCode, "merchantId", merchantId);
    }

    public static Object authenticateMerchant(String user, String pass) {
        try {
            JSONObject r = gateway("authenticateMerchant", json("userName", user, "password", pass));
            // A nonzero code returns the gateway's description as the error; code 0 sets up the
            // merchant session.
            if (r.getInt("responseCode") != 0)
                return r.getString("description");
            merchantId = r.getJSONObject("response").getString("id");
            // The session's header shows the merchant.
            name = r.getJSONObject("response").getString("name");
            // Cleared so that getNameFamily shows only the merchant name.
            family = "";
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return CONNECTION_ERROR;
        }
    }

    public static JSONObject getMerchantPurchaseList(Date from, Date to, String terminalNo) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Dates are sent as yyyyMMdd, and a null date is sent as "".
        return gatewayOrNull("getMerchantPurchaseList", "fromDate", from == null ? "" : format.format(from),
                "toDate", to == null ? "" : format.format(to), "terminalNo", terminalNo, "merchantId", merchantId);
    }

    public static List<SimpleBean> getMerchantCategory() {
        return merchantCategory;
    }

    public static List<SimpleBean> getMerchantCity() {
        return merchantCity;
    }

    public static Object searchMerchant(String category, String name, String city, String latitude, String longitude) {
        try {
            JSONArray items = gateway("searchMerchant", json("category", category, "name", name, "city", city)).getJSONArray("response");
            List<MerchantBean> result = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject m = items.getJSONObject(i);
                result.add(new MerchantBean(m.getString("id"), m.getString("name"), m.getString("field"), m.getString("state"),
                        m.getString("city"), m.getString("address"), m.getString("tel"),
                        m.isNull("longitude") ? null : m.getDouble("longitude"), m.isNull("latitude") ? null : m.getDouble("latitude")));
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object getAllMerchantCache() {
        if (merchantCache == null)
            merchantCache = (List<MerchantBean>) searchMerchant("", "", "", "", "");
        return merchantCache;
    }

    public static Object registerMerchantShopLocation(LatLng location) {
        try {
            // Returns the server's message text whatever the outcome on the server side.
            return new JSONObject(call(Constants.API_URL_REGISTER_MERCHANT_SHOP_LOCATION, "UserId", userId,
                    "Latitude", location.latitude, "Longitude", location.longitude)).getString("Message");
        } catch (Exception e) {
            e.printStackTrace();
            return CONNECTION_ERROR;
        }
    }

    public static Object getMajorOrganizationReport(String year, String organization) {
        return gatewayOrNull("getMajorOrganizationReport", "year", year, "organization", organization);
    }

    public static Object getMajorMerchantReport(String year, String organization) {
        return gatewayOrNull("getMajorMerchantReport", "year", year, "organization", organization);
    }
}
