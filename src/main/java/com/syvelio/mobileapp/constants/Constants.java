/*
 * Gathers the app's fixed settings in one holder: server base addresses and the service URLs built
 * from them, bundle, broadcast and notification keys, progress texts, FTP settings, lookup tables
 * for states, cities, banks, address and military types, fonts, the navigation drawer entries and
 * payment gateway names. Most values are static fields set when their nested class is first used.
 * GeoInfo, Extra and Font read resources or assets through G.gContext, so that context must be set
 * before any of them is touched. The drawer menu is rebuilt from DataCenter permissions on each
 * getMenuList call, and its exit entry relies on the activity stored through setActivity.
 */
package com.syvelio.mobileapp.constants;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Toast;

import com.syvelio.mobileapp.AboutActivity;
import com.syvelio.mobileapp.ChangePasswordActivity;
import com.syvelio.mobileapp.CreditCardServicesActivity;
import com.syvelio.mobileapp.InquiryAutoBodyInsuranceActivity;
import com.syvelio.mobileapp.InsuranceListActivity;
import com.syvelio.mobileapp.IssueTravelInsuranceActivity;
import com.syvelio.mobileapp.MajorMerchantReportActivity;
import com.syvelio.mobileapp.MajorOrganizationReportActivity;
import com.syvelio.mobileapp.MapsActivity;
import com.syvelio.mobileapp.MerchantPurchaseActivity;
import com.syvelio.mobileapp.MessageListActivity;
import com.syvelio.mobileapp.PaymentActivity;
import com.syvelio.mobileapp.R;
import com.syvelio.mobileapp.RegisterShopLocationActivity;
import com.syvelio.mobileapp.RegistrationActivity;
import com.syvelio.mobileapp.SearchMerchantStoreActivity;
import com.syvelio.mobileapp.SettingActivity;
import com.syvelio.mobileapp.bean.MenuBean;
import com.syvelio.mobileapp.data.DataCenter;
import com.syvelio.mobileapp.interfaces.DrawerActivityInterface;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import leo.component.datepicker.PersianDate;
import leo.utils.G;
import leo.utils.dialog.SimpleQuestionDialog;
import leo.utils.string.StringUtils;
import leo.utils.task.Task;
import leo.utils.toast.CustomToast;

/**
 * All members are static, so the class is used without creating an instance.
 */
public class Constants {

    /**
     * Each base address is read once from a JVM system property when Constants loads, falling back
     * to the given default. Setting the property later has no effect, because every URL below is
     * concatenated from these values at that same moment.
     */
    public static final String GATE_WAY = System.getProperty("syvelio.gateway", "https://credit.company.example:8001/RestGateway?");

    public static final String SERVER_DOT_NET = System.getProperty("syvelio.server.net", "https://apps.company.example");

    public static final String SERVER_JAVA = System.getProperty("syvelio.server.java", "http://credit.company.example");

    public static final String SERVER_PAYMENT = System.getProperty("syvelio.server.payment", "https://credit.company.example");

    public static final String SERVER_FTP = System.getProperty("syvelio.server.ftp", "credit.company.example");

    /**
     * These API URLs append fixed paths to SERVER_DOT_NET, so overriding syvelio.server.net before
     * Constants loads moves all of them together.
     */
    public static final String API_URL_CUSTOMER = SERVER_DOT_NET + "/Mobile/WebApi/CustomerService/Registration";

    public static final String API_URL_REGISTRATION = SERVER_DOT_NET + "/Mobile/WebApi/ServiceGatway/CPAccountService/RegisterNewPerson";

    public static final String API_URL_SIGNIN = SERVER_DOT_NET + "/Mobile/WebApi/OAuth.svc/SignIn";

    public static final String API_URL_POLICY = SERVER_DOT_NET + "/Mobile/WebApi/Policy.svc/GetPolicy";

    public static final String API_URL_POLICY_DETAILS = SERVER_DOT_NET + "/Mobile/WebApi/Policy.svc/GetPolicyByPolicyNumber";

    public static final String API_URL_POLICY_LOSS = SERVER_DOT_NET + "/Mobile/WebApi/Policy.svc/GetLossByPolicyNumber";

    public static final String API_URL_POLICY_ATTACHMENT = SERVER_DOT_NET + "/Mobile/WebApi/Policy.svc/GetAttachmentByPolicyNumber";

    public static final String API_URL_TRANSACTIONS = SERVER_DOT_NET + "/Mobile/WebApi/BankAccounting.svc/Details";

    public static final String API_URL_PERSON_INFO = SERVER_DOT_NET + "/Mobile/WebApi/Person.svc/GetPersonProfile";

    public static final String API_URL_PERSON_MESSAGES = SERVER_DOT_NET + "/Mobile/WebApi/Message.svc/GetConversationByAccountID";

    /**
     * Ends with a slash, unlike the full endpoint URLs above, so any path appended to it must not
     * start with one; the same holds for API_URL_RECOMMENDATION.
     */
    public static final String API_URL_DR_INSURED_SERVICE = SERVER_DOT_NET + "/Mobile/WebApi/DRInsuredService/";

    public static final String API_URL_RECOMMENDATION = SERVER_DOT_NET + "/Mobile/WebApi/ServiceGatway/DRInsuredService/";

    public static final String API_URL_REGISTER_MERCHANT_SHOP_LOCATION = SERVER_DOT_NET + "/ServiceGatWay/ServiceGatway/RegisterMerchantShopPosition";

    public static final String API_URL_PORTAL = SERVER_DOT_NET + "/Mobile/WebApi/NPUsers/MarketerList";

    /**
     * A fixed sender number; the CONTACTS block below also registers a local form of it made by
     * dropping its first three characters.
     */
    public static final String MELLAT_SMS_PROVIDER_NO = "+985550100";

    /**
     * Built from SERVER_PAYMENT rather than SERVER_DOT_NET, so it follows the
     * syvelio.server.payment property.
     */
    public static final String PAYMENT_DRIVER_URL = SERVER_PAYMENT + "/PaymentHandlerWeb/Driver/PaymentDriver.xhtml";

    /**
     * Not final, unlike the surrounding constants, so any code can reassign it at run time.
     */
    public static String FILE_PASS = "FILE_PASSWORD_PLACEHOLDER";

    /**
     * Produces a password string for the portal web service that depends on the current hour and
     * minute, so a value made in one minute differs from one made in the next.
     */
    public static class PortalWebservice {

        /**
         * Each call computes a fresh value from the clock; the three arguments are fixed strings
         * passed through codeUserID.
         */
        public static String getPassword() {
            return codeUserID("PORTAL_USER_ID", "PORTAL_KEY_1", "PORTAL_KEY_2");
        }

        // Builds a token from the current time, the Persian date, the user id and both keys.
        private static String codeUserID(String id, String password1, String password2) {
            // SimpleDateFormat uses the device's default time zone, and "HHmm" gives four digits
            // on a 24-hour clock, so 14:05 becomes "1405".
            DateFormat dateFormat = new SimpleDateFormat("HHmm");
            String NowTime = dateFormat.format(new Date());
            // Whatever getWeigth returns is turned into a string and used twice: at the start of
            // the XOR key StrCode and in the middle of the text being XORed.
            String shamsidate = new PersianDate().getWeigth().toString();
            String StrCode = shamsidate + NowTime + password1;
            // Two stages: codeDecode XORs NowTime + id + date against the key date + NowTime +
            // password1, the four time digits are appended unchanged, and code then XORs that
            // whole string against password2 as three-digit numbers. A 20-character intermediate
            // string gives 60 digits when every XOR value is below 1000.
            return code(codeDecode(NowTime + id + shamsidate, StrCode) + NowTime, password2);
        }

        /**
         * XORs each character of strMain with the key character at the same position, restarting
         * the key from its first character when it runs out, and returns the raw resulting
         * characters. For a 5-character strMain and a 3-character strPass the key positions used
         * are 0, 1, 2, 0, 1. An empty strMain returns an empty string; strPass must not be empty
         * when strMain has characters, or charAt(0) throws.
         */
        private static String codeDecode(String strMain, String strPass) {
            int i = 0;
            int x = 0;
            int y = 0;
            int z = 0;
            int j = 0;
            String strResult = "";

            for (i = 0; i < strMain.length(); i++) {
                // Wraps the key index so a short key repeats over a longer input.
                if (j >= strPass.length())
                    j = 0;

                x = (int) strMain.charAt(i);
                y = (int) strPass.charAt(j);
                z = (x ^ y);
                strResult = strResult + (char) z;
                j++;
            }
            return strResult;
        }

        // XORs with the key and writes each result as three decimal digits.
        private static String code(String strMain, String strPass) {
            int i = 0;
            int x = 0;
            int y = 0;
            int z = 0;
            int j = 0;
            String strResult = "";

            for (i = 0; i < strMain.length(); i++) {
                if (j >= strPass.length())
                    j = 0;

                x = (int) strMain.charAt(i);
                y = (int) strPass.charAt(j);
                z = (x ^ y);
                // Zero-padding keeps each character's value at a fixed width of three digits for z
                // from 0 to 999.
                if (z < 10)
                    strResult = strResult + "00" + z;
                else if (z < 100) {
                    strResult = strResult + "0" + z;
                } else
                    strResult = strResult + z;

                j++;
            }
            return strResult;
        }
    }

    /**
     * Persian texts for progress dialogs; each constant name gives the state it is shown for.
     */
    public static class ProgressDialogMessage {

        public static final String LOADING = "در حال بارگذاری";

        public static final String LOADING_INSURANCES = "در حال بارگذاری بیمه نامه ها";

        public static final String LOADING_DETAILS = "در حال بارگذاری جزئیات";

        public static final String SENDING = "در حال ارسال";

        public static final String REGISTERING = "در حال ثبت اطلاعات";

        public static final String CHECKING_USER_PASSWORD = "در حال اعتبار سنجی";

        /**
         * The embedded newline splits the text over two lines.
         */
        public static final String PLEASE_WAIT = "در حال انجام عملیات\nلطفا صبور باشید";

    }

    /**
     * Keys for Intent extras and Bundles; each value equals its field name, and the writing and
     * reading sides must use the same constant for a value to be found.
     */
    public static class BundleKey {
        public static final String InsurancePolicyId = "InsurancePolicyId";
        public static final String InsurancePolicyNo = "InsurancePolicyNo";
        public static final String RequestId = "RequestId";
        public static final String InsuranceLossKey = "InsuranceLossKey";
        public static final String InsuranceId = "InsuranceId";
        public static final String ExtraData = "ExtraData";
        public static final String InsuranceTransactionsKey = "InsuranceTransactionsKey";
        public static final String InsuranceDetailKey = "InsuranceDetailKey";
        public static final String InsuranceAttachmentKey = "InsuranceAttachmentKey";
        public static final String RegistrationKey = "RegistrationKey";
        public static final String Result = "Result";
        public static final String Message = "Message";
        public static final String EditMode = "EditMode";
        public static final String Data = "Data";
        public static final String Installment = "Installment";
        public static final String Bonus = "Bonus";
        public static final String MD5 = "MD5";
        public static final String Amount = "Amount";
        public static final String PayId = "PayId";
        public static final String BranchCode = "BranchCode";
        public static final String Path = "Path";
        public static final String ForResult = "ForResult";
        public static final String OptionalData = "OptionalData";
        public static final String Title = "Title";

    }

    /**
     * String tags that tell download task responses and upload task responses apart.
     */
    public static class ResponseType {
        public static final String DOWNLOAD_TASK_RESPONSE = "downloadTaskResponse";
        public static final String UPLOAD_TASK_RESPONSE = "uploadTaskResponse";
    }

    public static class ConfigId {
        /**
         * Boxed Integer, so comparing it with another Integer needs equals; 1 lies inside the
         * small-value Integer cache, where == only happens to work.
         */
        public static final Integer MESSAGING_LAST_UPDATE = 1;
    }

    public static class General {

        /**
         * The FTP host comes from SERVER_FTP, which is a bare host name without a scheme, unlike
         * the HTTP base addresses.
         */
        public static final String FTP_IP = SERVER_FTP;

        /**
         * Integer.getInteger reads the syvelio.ftp.port system property and falls back to 21 when
         * it is missing or not a valid integer.
         */
        public static final Integer FTP_PORT = Integer.getInteger("syvelio.ftp.port", 21);

        public static final String FTP_USER = "appuser";

        public static final String FTP_PASS = "FTP_PASSWORD_PLACEHOLDER";

        public static final Boolean DEBUG_ENABLED = false;

    }

    /**
     * Maps phone numbers to a display name for getContact; filled once by the static block below.
     */
    private static final Map<String, String> CONTACTS = new HashMap<>();
    static {
        CONTACTS.put(MELLAT_SMS_PROVIDER_NO, "شرکت نمونه");
        // Adds the local form of the provider number: substring(3) drops "+98", so "+985550100" is
        // also matched as "05550100".
        CONTACTS.put("0" + MELLAT_SMS_PROVIDER_NO.substring(3), "شرکت نمونه");
        CONTACTS.put("0000000000", "شرکت نمونه");
    }

    /**
     * Looks up an exact match of no in CONTACTS and returns the mapped name, or the number itself
     * when absent; either result goes through StringUtils.convertNumberToPersian. A number written
     * another way, such as with spaces, misses the map and is returned as the number.
     */
    public static String getContact(String no) {
        return CONTACTS.containsKey(no) ? StringUtils.convertNumberToPersian(CONTACTS.get(no)) : StringUtils.convertNumberToPersian(no);
    }

    public static class FCMConfig {
        public static final String REGISTRATION_COMPLETE = "registrationComplete";
        public static final String PUSH_NOTIFICATION = "pushNotification";
        public static final String TOPIC_GLOBAL = "global";
        public static final int NOTIFICATION_ID = 100;
        public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
        /**
         * Equals the Java package name of this app's classes.
         */
        public static final String SHARED_PREF = "com.syvelio.mobileapp";
        public static final String NOTIFICATION_KEY = "notification";
    }

    /**
     * Loads the state and city lists from string resources when GeoInfo is first used and keeps
     * them as state to a map of city to city code, in resource order.
     */
    public static class GeoInfo {
        /**
         * Field initializers run before the static block below, so both raw strings are ready when
         * it parses them. G.gContext must already be set, or class initialization fails and
         * GeoInfo stays unusable.
         */
        private static String rawCitiesData = G.gContext.getResources().getString(R.string.state_city_code);
        private static String rawStatesData = G.gContext.getResources().getString(R.string.states);

        private static final LinkedHashMap<String, LinkedHashMap<String, String>> GEO_STATE_CITY_MAP = new LinkedHashMap<>();

        static {
            // Each line of the states text becomes a trimmed key with an empty city map; a
            // repeated state name replaces the earlier map with a new empty one but keeps its
            // first position.
            String[] sList = rawStatesData.split("\\n");
            for (String s : sList) {
                GEO_STATE_CITY_MAP.put(s.trim(), new LinkedHashMap<String, String>());
            }
            String[] sccList = rawCitiesData.split("\\n");
            for (String s : sccList) {
                // Each city line has the form state/city/code. details[0] is not trimmed, so it
                // must match a trimmed state name exactly or get returns null and initialization
                // fails; a line with fewer than three parts throws ArrayIndexOutOfBoundsException.
                // A repeated city within one state keeps its first position and takes the last
                // code.
                String[] details = s.split("/");
                GEO_STATE_CITY_MAP.get(details[0]).put(details[1].trim(), details[2].trim());
            }
        }

        /**
         * Returns a new list on each call, so callers may change it without touching the map.
         */
        public static List<String> getAllStates() {
            return new ArrayList<String>(GEO_STATE_CITY_MAP.keySet());
        }

        /**
         * A null state gives null rather than an empty list; a state missing from the map makes
         * get return null and the call throws NullPointerException, so the argument must come from
         * getAllStates.
         */
        public static List<String> getAllCities(String state) {
            return state != null ? new ArrayList<String>(GEO_STATE_CITY_MAP.get(state).keySet()) : null;
        }

        /**
         * Returns null for an unknown city in a known state; an unknown state throws
         * NullPointerException.
         */
        public static String getCityCode(String state, String city) {
            return GEO_STATE_CITY_MAP.get(state).get(city);
        }
    }

    /**
     * Lookup tables from display names to codes for address, military-service and bank choices;
     * their name lists come back in insertion order as new lists.
     */
    public static class Extra {

        private static final LinkedHashMap<String, String> ADDRESS_TYPE = new LinkedHashMap<>();
        private static final LinkedHashMap<String, String> MILITARY_TYPE = new LinkedHashMap<>();
        private static final LinkedHashMap<String, String> BANK = new LinkedHashMap<>();

        static {
            // Military types are fixed in code: the keys are the display names and the values are
            // the codes returned by getMilitaryCode.
            MILITARY_TYPE.put("انجام خدمت", "DONE");
            MILITARY_TYPE.put("معافیت غیر پزشکی", "EXEMPTION");
            MILITARY_TYPE.put("معافیت پزشکی", "MEDICAL_EXEMPTION");
            MILITARY_TYPE.put("انجام نشده", "UNDONE");

            // Four address types are entered first from escaped text, then the address_type
            // resource adds or overrides entries; a name already present keeps its first position
            // but takes the resource code.
            ADDRESS_TYPE.put("\u062f\ufed3\ufe98\ufeae \ufee3\ufeae\ufb90\ufeb0\u064a", "CENTER");
            ADDRESS_TYPE.put("\ufb90\ufe8e\u0631\ufea7\ufe8e\ufee7\ufeea", "FACTORY");
            ADDRESS_TYPE.put("\ufee3\ufee8\ufeb0\u0644", "HOME");
            ADDRESS_TYPE.put("\ufee3\ufea4\ufede \ufb90\ufe8e\u0631", "OFFICE");

            String[] addressTypeList = G.gContext.getResources().getString(R.string.address_type).split("\\n");
            for (String s : addressTypeList) {
                // Address lines read name/code, with the part before the slash as the key; a line
                // without a slash throws ArrayIndexOutOfBoundsException.
                String[] details = s.split("/");
                ADDRESS_TYPE.put(details[0].trim(), details[1].trim());
            }

            String[] bankList = G.gContext.getResources().getString(R.string.bank).split("\\n");
            for (String s : bankList) {
                // Bank lines are read the other way round: the part after the slash is the key
                // listed by getAllBankType, and the part before it is the value returned by
                // getBankCode.
                String[] details = s.split("/");
                BANK.put(details[1].trim(),details[0].trim());

            }

        }

        public static List<String> getAllMilitaryType() {
            return new ArrayList<String>(MILITARY_TYPE.keySet());
        }

        /**
         * This and the other code lookups return null for a name not in their table.
         */
        public static String getMilitaryCode(String military) {
            return MILITARY_TYPE.get(military);
        }

        public static List<String> getAllBankType() {
            return new ArrayList<String>(BANK.keySet());
        }

        public static String getBankCode(String bank) {
            return BANK.get(bank);
        }

        public static List<String> getAllAddressType() {
            return new ArrayList<String>(ADDRESS_TYPE.keySet());
        }

        public static String getAddressTypeCode(String addressType) {
            return ADDRESS_TYPE.get(addressType);
        }
    }


    /**
     * A one-entry product list; the list is public and mutable, so any code can add to it.
     */
    public static class InsuranceProduct {
        public static final List<String> INSURANCE_PRODUCT_LIST = new ArrayList<>();

        static {
            INSURANCE_PRODUCT_LIST.add("بیمه عمر و سرمایه گذاری");
        }
    }

    /**
     * Both typefaces are loaded from assets when Font is first used; G.gContext must be set by
     * then, and a missing asset file makes class initialization fail.
     */
    public static class Font {
        public static final Typeface MaterialDesignFont = Typeface.createFromAsset(G.gContext.getAssets(), "MaterialDesignIcons.ttf");
        public static final Typeface FontAwesome = Typeface.createFromAsset(G.gContext.getAssets(), "FontAwesome.ttf");
    }

    /**
     * Public, non-final static reference to one InsuranceListActivity; the exit menu entry reads
     * it through getActivity, so setActivity must have stored a live activity before that entry is
     * clicked.
     */
    public static InsuranceListActivity activity = null;

    public static InsuranceListActivity getActivity() {
        return activity;
    }

    public static void setActivity(InsuranceListActivity a) {
        activity = a;
    }

    /**
     * MENU_BEFORE_LOGIN_LIST is built once when Menu is first used, while MENU_LIST is rebuilt on
     * every getMenuList call.
     */
    public static class Menu {
        private static List<MenuBean> MENU_LIST = new ArrayList<>();
        private static List<MenuBean> MENU_BEFORE_LOGIN_LIST = new ArrayList<>();

        static {
            // Every click handler casts the view's context to DrawerActivityInterface to close the
            // drawer, so the hosting activity must implement that interface or the click throws
            // ClassCastException.
            MENU_BEFORE_LOGIN_LIST.add(new MenuBean("ثبت نام بیمه گزار", null, R.mipmap.menu_insurance, 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent registrationIntent = new Intent(v.getContext(), RegistrationActivity.class);
                    v.getContext().startActivity(registrationIntent);
                    ((DrawerActivityInterface) v.getContext()).getDrawer().closeDrawers();
                }
            }));
            MENU_BEFORE_LOGIN_LIST.add(new MenuBean("کارت اعتباری", null, R.mipmap.menu_card_setting, 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }));
            MENU_BEFORE_LOGIN_LIST.add(new MenuBean("جستجوی فروشگاه ها", null, R.mipmap.menu_shop, 2, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shop search opens only once DataCenter.isPreLogin() is true; otherwise
                    // an info toast is shown on the front activity instead. The drawer closes in
                    // both cases.
                    if (DataCenter.isPreLogin()) {
                        Intent intent = new Intent(v.getContext(), SearchMerchantStoreActivity.class);
                        v.getContext().startActivity(intent);
                        ((DrawerActivityInterface) v.getContext()).getDrawer().closeDrawers();
                    } else {
                        CustomToast.makeText(DataCenter.getFrontActivity(), "جهت استفاده از این منو لطفا کمی صبر و سپس دوباره تلاش فرمائید", Toast.LENGTH_SHORT, CustomToast.AlertType.INFO).show();
                                ((DrawerActivityInterface) v.getContext()).getDrawer().closeDrawers();
                    }
                }
            }));
            MENU_BEFORE_LOGIN_LIST.add(new MenuBean("فروشگاه های اطراف شما", null, R.mipmap.menu_add_location, 1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same isPreLogin gate as the shop search entry, here leading to MapsActivity.
                    if (DataCenter.isPreLogin()) {
                    Intent intent = new Intent(v.getContext(), MapsActivity.class);
                    v.getContext().startActivity(intent);
                        ((DrawerActivityInterface) v.getContext()).getDrawer().closeDrawers();
                    } else {
                        CustomToast.makeText(DataCenter.getFrontActivity(), "جهت استفاده از این منو لطفا کمی صبر و سپس دوباره تلاش فرمائید", Toast.LENGTH_SHORT, CustomToast.AlertType.INFO).show();
                        ((DrawerActivityInterface) v.getContext()).getDrawer().closeDrawers();
                    }
                }
            }));
        }

        /**
         * Clears and refills the same MENU_LIST instance, so a list returned by an earlier call
         * changes too. Each entry appears only when DataCenter.menuHasPermission grants its key,
         * in the order written here. Permissions and counts are read at call time, so the menu
         * reflects DataCenter at the moment of the call.
         */
        public static List<MenuBean> getMenuList() {
            MENU_LIST.clear();
            if (DataCenter.menuHasPermission("insurance_list")) {
                // The policy count is converted with toString, so getPolicyCount must not return
                // null here.
                MENU_LIST.add(new MenuBean("بیمه نامه ها", DataCenter.getPolicyCount().toString(), R.mipmap.menu_insurance, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((DrawerActivityInterface) v.getContext()).getDrawer().closeDrawers();
                    }
                }));
            }
            // A zero count passes null as the count text, and any other count is passed as its
            // decimal string, such as "3".
            int newMessageCount = DataCenter.getNewMessageCount();
            if (DataCenter.menuHasPermission("messages")) {
                MENU_LIST.add(new MenuBean("پیام ها", newMessageCount != 0 ? "" + newMessageCount : null, R.mipmap.menu_message, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), MessageListActivity.class);
                        v.getContext().startActivity(intent);
                        ((DrawerActivityInterface) v.getContext()).getDrawer().closeDrawers();
                    }
                }));
            }
            if (DataCenter.menuHasPermission("issue_insurance")) {
                MENU_LIST.add(new MenuBean("خرید بیمه نامه", null, R.mipmap.menu_issue_insurance, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }));
            }
            if (DataCenter.menuHasPermission("issue_travel_insurance")) {
                MENU_LIST.add(new MenuBean("بیمه مسافرین (مسافرتی)", null, R.mipmap.menu_issue_travel_insurance, 2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), IssueTravelInsuranceActivity.class);
                        v.getContext().startActivity(intent);
                        ((DrawerActivityInterface) v.getContext()).getDrawer().closeDrawers();
                    }
                }));
            }
            if (DataCenter.menuHasPermission("inquiry_auto_body_insurance")) {
                MENU_LIST.add(new MenuBean("استعلام بیمه بدنه", null, R.mipmap.menu_inquiry_auto_body_insurance, 1, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), InquiryAutoBodyInsuranceActivity.class);
                        v.getContext().startActivity(intent);
                        ((DrawerActivityInterface) v.getContext()).getDrawer().closeDrawers();
                    }
                }));
            }
            if (DataCenter.menuHasPermission("credit_card")) {
                MENU_LIST.add(new MenuBean("کارت اعتباری", null, R.mipmap.menu_card_setting, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }));
            }
            if (DataCenter.menuHasPermission("card_services")) {
                MENU_LIST.add(new MenuBean("خدمات کارت", null, R.mipmap.menu_card, 2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), CreditCardServicesActivity.class);
                        v.getContext().startActivity(intent);
                        ((DrawerActivityInterface) v.getContext()).getDrawer().closeDrawers();
                    }
                }));
            }
            if (DataCenter.menuHasPermission("merchant_purchase_list")) {
                MENU_LIST.add(new MenuBean("جستجوی خرید ها", null, R.mipmap.menu_card, 2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), MerchantPurchaseActivity.class);
                        v.getContext().startActivity(intent);
                        ((DrawerActivityInterface) v.getContext()).getDrawer().closeDrawers();
                    }
                }));
            }
            if (DataCenter.menuHasPermission("search_shop")) {
                MENU_LIST.add(new MenuBean("جستجوی فروشگاه ها", null, R.mipmap.menu_shop, 2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), SearchMerchantStoreActivity.class);
                        v.getContext().startActivity(intent);
                        ((DrawerActivityInterface) v.getContext()).getDrawer().closeDrawers();
                    }
                }));
            }
            if (DataCenter.menuHasPermission("nearest_shop")) {
                // The fourth argument is 2 when register_shop_location is also granted and 1
                // otherwise.
                MENU_LIST.add(new MenuBean("فروشگاه های اطراف شما", null, R.mipmap.menu_add_location, DataCenter.menuHasPermission("register_shop_location") ? 2 : 1, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), MapsActivity.class);
                        v.getContext().startActivity(intent);
                        ((DrawerActivityInterface) v.getContext()).getDrawer().closeDrawers();
                    }

                }));
            }
            if (DataCenter.menuHasPermission("report")) {
                MENU_LIST.add(new MenuBean("گزارشات", null, R.mipmap.menu_report, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }));
            }
            if (DataCenter.menuHasPermission("major_organization_report")) {
                MENU_LIST.add(new MenuBean("گزارش سازمانهای بزرگ", null, R.mipmap.menu_report_sub, 2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), MajorOrganizationReportActivity.class);
                        v.getContext().startActivity(intent);
                        ((DrawerActivityInterface) v.getContext()).getDrawer().closeDrawers();
                    }
                }));
            }
            if (DataCenter.menuHasPermission("major_merchant_report")) {
                MENU_LIST.add(new MenuBean("گزارش فروشندگان بزرگ", null, R.mipmap.menu_report_sub, 1, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), MajorMerchantReportActivity.class);
                        v.getContext().startActivity(intent);
                        ((DrawerActivityInterface) v.getContext()).getDrawer().closeDrawers();
                    }
                }));
            }


            if (DataCenter.menuHasPermission("register_shop_location")) {
                MENU_LIST.add(new MenuBean("ثبت موقعیت فروشگاه", null, R.mipmap.menu_add_location, 1, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), RegisterShopLocationActivity.class);
                        v.getContext().startActivity(intent);
                        ((DrawerActivityInterface) v.getContext()).getDrawer().closeDrawers();
                    }
                }));
            }
            if (DataCenter.menuHasPermission("pay_online")) {
                MENU_LIST.add(new MenuBean("پرداخت اینترنتی", null, R.mipmap.menu_pay_online, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), PaymentActivity.class);
                        v.getContext().startActivity(intent);
                        ((DrawerActivityInterface) v.getContext()).getDrawer().closeDrawers();
                    }
                }));
            }
            if (DataCenter.menuHasPermission("register_insurance")) {
                MENU_LIST.add(new MenuBean("ثبت نام بیمه گزار", null, R.mipmap.menu_register, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent registrationIntent = new Intent(v.getContext(), RegistrationActivity.class);
                        v.getContext().startActivity(registrationIntent);
                        ((DrawerActivityInterface) v.getContext()).getDrawer().closeDrawers();
                    }
                }));
            }
            if (DataCenter.menuHasPermission("change_password")) {
                MENU_LIST.add(new MenuBean("تغییر رمز عبور", null, R.mipmap.menu_password, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), ChangePasswordActivity.class);
                        v.getContext().startActivity(intent);
                        ((DrawerActivityInterface) v.getContext()).getDrawer().closeDrawers();
                    }
                }));
            }
            // Settings (the saved login on this device) are for every user.
            MENU_LIST.add(new MenuBean("تنظیمات", null, R.mipmap.menu_password, 0, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), SettingActivity.class);
                    v.getContext().startActivity(intent);
                    ((DrawerActivityInterface) v.getContext()).getDrawer().closeDrawers();
                }
            }));
            if (DataCenter.menuHasPermission("about")) {
                MENU_LIST.add(new MenuBean("درباره ما", null, R.mipmap.menu_about, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), AboutActivity.class);
                        v.getContext().startActivity(intent);
                        ((DrawerActivityInterface) v.getContext()).getDrawer().closeDrawers();
                    }
                }));
            }
            if (DataCenter.menuHasPermission("exit")) {
                MENU_LIST.add(new MenuBean("خروج", null, R.mipmap.menu_exit, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the activity stored by setActivity as the dialog's context rather
                        // than the clicked view's context; if none is stored, this throws
                        // NullPointerException.
                        SimpleQuestionDialog simpleQuestionDialog = new SimpleQuestionDialog(Constants.getActivity().getContext(),
                                "آیا مایل به خروج از حساب خود هستید؟",
                                "بلی",
                                "خیر",
                                new Task() {
                                    @Override
                                    public Object runTask() {
                                        // Runs only when the first button is chosen: finish the
                                        // stored activity, remove the user, clear the login flag,
                                        // then end the process with System.exit(0), so the return
                                        // below is never reached.
                                        Constants.getActivity().finish();
                                        DataCenter.removeUser();
                                        DataCenter.isLoggedIn = false;
                                        System.exit(0);
                                        return null;
                                    }
                                },
                                new Task() {
                                    @Override
                                    public Object runTask() {
                                        // Declining runs this empty task and leaves the user
                                        // signed in.
                                        return null;
                                    }
                                }
                        );
                        // The drawer is closed right after show, without waiting for the user's
                        // answer.
                        simpleQuestionDialog.show();
                        ((DrawerActivityInterface) v.getContext()).getDrawer().closeDrawers();
                    }
                }));
            }
            return MENU_LIST;
        }

        /**
         * Returns the shared list itself, not a copy.
         */
        public static List<MenuBean> getMenuBeforeLoginList() {
            return MENU_BEFORE_LOGIN_LIST;
        }
    }

    public static class BrodcastReceiverKey {
        public static final String EMAIL_MESSAGE = "EMAIL_MESSAGE";

    }

    /**
     * 1 * 60 * 1000 = 60000, which is one minute when read as milliseconds.
     */
    public static final Long WEBSERVICE_TIMEOUT = Long.valueOf(1 * 60 * 1000);

    public enum MediaType {
        PHOTO,
        FILE,
        TEXT,
        DATE,
        MONEY
    }

    /**
     * Pairs a business name with a provider name for each gateway. The first three have a null
     * business name, and MI_CREDIT and MI_CREDIT_SETTLEMENT share one provider name, so the
     * provider name alone does not tell those two apart.
     */
    public enum PaymentGateway {
        MI_INSURANCE(null, "MellatInsuranceShetabProvider"),
        MI_CREDIT(null, "MellatInsuranceCreditShetabProvider"),
        MI_CREDIT_SETTLEMENT(null, "MellatInsuranceCreditShetabProvider"),
        MI_ISSUE_TRAVEL_INSURANCE("IssueTravelInsuranceBusiness", "MellatInsuranceIssueInsuranceProvider");

        private String businessName;
        private String eName;

        /**
         * Both fields are set only here and are read only through the getters below.
         */
        PaymentGateway(String businessName, String eName) {
            this.businessName = businessName;
            this.eName = eName;
        }

        public String getBusinessName() {
            return businessName;
        }

        public String getEName() {
            return eName;
        }
    }
}
