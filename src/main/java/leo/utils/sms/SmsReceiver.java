package leo.utils.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.syvelio.mobileapp.constants.Constants;
import com.syvelio.mobileapp.data.DataCenter;

/**
 * Receives incoming SMS. A reply from the card provider (in its international or local form) is
 * kept as an incoming message; other senders are ignored.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (parts == null || parts.length == 0)
            return;
        String phone = parts[0].getOriginatingAddress();
        if (!Constants.MELLAT_SMS_PROVIDER_NO.equals(phone) && !("0" + Constants.MELLAT_SMS_PROVIDER_NO.substring(3)).equals(phone))
            return;
        // A long message arrives in several parts.
        StringBuilder body = new StringBuilder();
        for (SmsMessage part : parts)
            body.append(part.getMessageBody());
        DataCenter.addSmsMessage(phone, body.toString());
    }
}
