/*
 * Sends a text SMS through the default SmsManager, passing no sent or delivery intents.
 */
package leo.utils.sms;

import android.telephony.SmsManager;

public class SmsSender {

    private static SmsManager sms = SmsManager.getDefault();

    public static void sendSms(String phoneNo, String body) {

        sms.sendTextMessage(phoneNo, null, body, null, null);
    }
}
