/*
 * Exercises the message list screen from sign-in: it opens the messages entry of the drawer menu,
 * refreshes against the server's messages table, and checks row order, new and outgoing markers,
 * the drawer badge and the "EMAIL_MESSAGE" local broadcasts. Tests change server.data between
 * refreshes and then call refresh with the row count they expect, which is the only sign that a
 * reload has finished. One test builds the older adapter directly and starts no screen.
 */
package com.syvelio.mobileapp;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvelio.mobileapp.adapter.MessageListAdapterOLD;
import com.syvelio.mobileapp.bean.MessageBean;
import com.syvelio.mobileapp.bean.MessageModel;
import com.syvelio.mobileapp.data.DataCenter;
import com.syvelio.mobileapp.dialog.NewMessageDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import leo.utils.SafeBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageTest extends AppTestBase {

    /**
     * Signs in with the fixed test account and follows the messages menu entry; next must come
     * after clickMenu, because it looks for the screen started from home.
     */
    private MessageListActivity openMessages() throws Exception {
        InsuranceListActivity home = login("ali", "secret123");
        clickMenu(home, "پیام ها");
        return next(home, MessageListActivity.class);
    }

    /**
     * Pulls the list to refresh and waits for it to hold count messages.
     */
    private static ListView refresh(MessageListActivity messages, final int count) throws Exception {
        // onRefresh is called directly, with no swipe gesture; the wait ends only at the exact
        // count, so callers must pass the size expected after the reload.
        final ListView list = (ListView) messages.findViewById(R.id.lstMessages);
        messages.onRefresh();
        waitFor(() -> list.getAdapter().getCount() == count);
        return list;
    }

    /**
     * New rows get the current time in this slash pattern, which makes them the newest, and the
     * asserts expect them at index 0.
     */
    private static String now() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
    }

    /**
     * Collects ids in display order; every adapter item is cast to MessageModel.
     */
    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            ids.add(((MessageModel) list.getAdapter().getItem(i)).getId());
        return ids;
    }

    /**
     * The messages row's badge in the screen's drawer menu, or null when hidden.
     */
    private static String badge(MessageListActivity messages) {
        // The row view is built through getView at the title's index rather than read from the
        // screen, so this works whether or not the drawer is open.
        ListView menu = (ListView) messages.findViewById(R.id.lstMenu);
        TextView count = (TextView) menu.getAdapter().getView(menuTitles(messages).indexOf("پیام ها"), null, menu).findViewById(R.id.txtCount);
        // INVISIBLE and GONE both count as hidden and give null.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : null;
    }

    @Test
    public void refreshFetchesTheConversationMarksAndAnnouncesTheNewOnes() throws Exception {
        MessageListActivity messages = openMessages();
        // The receiver is registered before the first refresh so no announcement is missed; each
        // intent's "Data" extra is decoded with SafeBox.get and only its id is kept.
        final List<String> announced = new ArrayList<>();
        LocalBroadcastManager.getInstance(messages).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.add(((MessageModel) SafeBox.get(intent.getStringExtra("Data"))).getId());
            }
        }, new IntentFilter("EMAIL_MESSAGE"));
        // Three seeded messages come back newest first; only MSG-1001-1 and MSG-1001-3 are unseen,
        // so the badge shows 2 and exactly those two are announced, oldest first, the reverse of
        // list order.
        ListView list = refresh(messages, 3);
        assertEquals("1001", server.last("GetConversationByAccountID").param("AccountID"));
        assertEquals(Arrays.asList("MSG-1001-3", "MSG-1001-2", "MSG-1001-1"), ids(list));
        assertEquals("پاسخ درخواست الحاقیه", ((TextView) row(list, 0).findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("از طرف: شرکت نمونه", ((TextView) row(list, 0).findViewById(R.id.txtFrom)).getText().toString());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.imgNew).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.imgNew).getVisibility());
        assertEquals("۲", badge(messages));
        waitFor(() -> announced.size() == 2);
        assertEquals(Arrays.asList("MSG-1001-1", "MSG-1001-3"), announced);

        // The string round trip copies MSG-1001-3 into a separate object, so changing Id, Subject
        // and Date leaves the seeded row alone.
        server.data.getJSONArray("messages").put(new JSONObject(server.row("messages", "Id", "MSG-1001-3").toString())
                .put("Id", "MSG-1001-4").put("Subject", "یادآوری تمدید").put("Date", now()));
        // Four rows, with the copy first; the badge goes from 2 to 3, and the count of 3 shows
        // only the new message was announced, not the two earlier ones again.
        refresh(messages, 4);
        assertEquals("MSG-1001-4", ids(list).get(0));
        assertEquals("۳", badge(messages));
        waitFor(() -> announced.size() == 3);

        // The screen opens with what is stored, before any refresh.
        int fetched = server.requests.size();
        // The request count taken before reopening must not change, so the second screen's 4 rows
        // came from storage with no request sent.
        clickMenu(messages, "پیام ها");
        MessageListActivity again = next(messages, MessageListActivity.class);
        assertEquals(4, ((ListView) again.findViewById(R.id.lstMessages)).getAdapter().getCount());
        assertEquals(fetched, server.requests.size());
    }

    @Test
    public void aClosedListNoLongerReloadsOnAReply() throws Exception {
        MessageListActivity messages = openMessages();
        // The list is destroyed before the reply arrives; idling the main looper runs whatever the
        // reply posted.
        destroy(messages);
        DataCenter.addSmsMessage("+985550100", "LOST OK");
        shadowOf(Looper.getMainLooper()).idle();
        // No reload: it would show its waiting dialog over the closed list.
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(((ContextWrapper) d.getContext()).getBaseContext() == messages);
    }

    @Test
    public void newMessageIsSentAndComesBackInTheConversationOnce() throws Exception {
        MessageListActivity messages = openMessages();
        // The first send has a subject but no body, so the empty-fields toast appears and the
        // dialog stays open for a second try.
        click(messages, R.id.imgAdd);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtSubject)).setText("تمدید بیمه نامه");
        dialog.findViewById(R.id.btnSend).performClick();
        assertEquals("عنوان و متن پیام نمیتواند خالی باشد", toastText());

        ((EditText) dialog.findViewById(R.id.txtContent)).setText("لطفا بیمه نامه خودرو را تمدید کنید.");
        dialog.findViewById(R.id.btnSend).performClick();
        waitForToast("پیام شما با موفقیت ارسال شد");
        assertEquals("لطفا بیمه نامه خودرو را تمدید کنید.", server.last("SendMessage").param("Body"));
        ListView list = (ListView) messages.findViewById(R.id.lstMessages);
        // No refresh is called here; sending reloads the list on its own, giving one row, the sent
        // message.
        waitFor(() -> list.getAdapter().getCount() == 1);
        String id = ids(list).get(0);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.imgOut).getVisibility());
        assertEquals("ارسال به: شرکت نمونه", ((TextView) row(list, 0).findViewById(R.id.txtFrom)).getText().toString());
        // The subject stored on the server under the id the app shows proves that the row and the
        // request match.
        assertEquals("تمدید بیمه نامه", server.row("messages", "Id", id).getString("Subject"));

        // Kept once: the three stored on the server before, and this one.
        refresh(messages, 4);
        assertTrue(ids(list).contains(id));
        // The badge stays at 2 after the refresh because the sent message does not count as
        // unseen.
        assertEquals("۲", badge(messages));
    }

    @Test
    public void olderMessageListShowsEachMessageOnceUnderItsSubject() {
        // Two beans with different first values; group 0 must hold exactly one child.
        MessageListAdapterOLD older = new MessageListAdapterOLD(Arrays.asList(new MessageBean("a", "x", "1403/01/01"),
                new MessageBean("b", "y", "1403/01/02")), RuntimeEnvironment.getApplication());
        assertEquals(1, older.getChildrenCount(0));
    }

    @Test
    public void openingAMessageMarksItSeenAndDeleteRemovesIt() throws Exception {
        MessageListActivity messages = openMessages();
        final ListView list = refresh(messages, 3);
        // Row 0 is MSG-1001-3; the last NewMessageDialog among the shown dialogs is the one opened
        // by this click.
        list.performItemClick(row(list, 0), 0, 0);
        NewMessageDialog dialog = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof NewMessageDialog)
                dialog = (NewMessageDialog) d;
        assertEquals("الحاقیه نشانی صادر شد.", ((TextView) dialog.findViewById(R.id.txtContentReadOnly)).getText().toString());
        // Opening the message hides its new marker and, once the list reloads, drops the badge
        // from 2 to 1.
        waitFor(() -> row(list, 0).findViewById(R.id.imgNew).getVisibility() == View.GONE);
        // The menu is rebuilt when the list reloads in the background.
        waitFor(() -> "۱".equals(badge(messages)));

        dialog.findViewById(R.id.btnDelete).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Deleting takes MSG-1001-3 out of the list without a manual refresh.
        assertFalse(ids(list).contains("MSG-1001-3"));

        // A refresh brings what is new, not the deleted message.
        server.data.getJSONArray("messages").put(new JSONObject(server.row("messages", "Id", "MSG-1001-1").toString())
                .put("Id", "MSG-1001-4").put("Date", now()));
        refresh(messages, 3);
        // Three rows with the deleted one absent; the badge of 2 counts MSG-1001-4 and MSG-1001-1,
        // which is still unseen.
        assertEquals(Arrays.asList("MSG-1001-4", "MSG-1001-2", "MSG-1001-1"), ids(list));
        assertEquals("۲", badge(messages));
    }
}
