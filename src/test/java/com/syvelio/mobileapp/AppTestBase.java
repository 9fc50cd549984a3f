/*
 * Base for the app's Robolectric tests. Before each test it takes the server that tests inspect
 * and resets the signed-in flag; after each test it waits until AsyncTask's pool is idle and
 * forgets the started screens. Tests drive screens through start, next and destroy, which keep
 * each activity's controller in a shared map. They act on views with type, click and clickMenu,
 * and use waitFor to run the main looper until background results have arrived.
 */
package com.syvelio.mobileapp;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvelio.mobileapp.bean.MenuBean;
import com.syvelio.mobileapp.data.DataCenter;
import com.syvelio.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in server, the way a user starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.get();
        // A new process starts signed out; the session's statics outlive a test here.
        DataCenter.isLoggedIn = false;
    }

    /**
     * Lets the test's background work end before the next test, so none of it reaches the next
     * test's main looper.
     */
    @After
    public void settle() throws Exception {
        // AsyncTask's shared pool is cast to ThreadPoolExecutor only to count running tasks.
        // waitFor also idles the main looper, so results those tasks post are handled before the
        // next test.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0);
        // The map is static, so without clearing it would keep every finished test's activities.
        screens.clear();
    }

    /**
     * Runs the main looper until the condition holds (work runs on background threads).
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round idles the main looper, checks the condition and sleeps 20 ms. After 60
        // seconds the test fails, and an exception thrown by the condition ends the wait at once.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * Maps each activity made by start to its controller. destroy needs that controller, so it
     * accepts only activities started through start, and each of them only once.
     */
    private static final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume before the test touches it.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.put(screen.get(), screen);
        return screen.get();
    }

    /**
     * Closes a started screen the way the system does, without finish().
     */
    protected static void destroy(Activity activity) {
        screens.remove(activity).pause().stop().destroy();
    }

    /**
     * Waits for the activity to start another one, checks its class and starts it.
     */
    protected static <T extends Activity> T next(final Activity from, Class<T> type) throws Exception {
        // A one-element array carries the intent out of the anonymous class.
        // getNextStartedActivity removes what it returns, so the intent must be kept the first
        // time it appears.
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // The new screen is started with the very intent, so its extras reach it.
        return start(type, started[0]);
    }

    protected static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null before any toast has been shown; otherwise returns the text of the toast's
        // R.id.text view.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Calling equals on the expected text means a missing toast just keeps the wait
                // going.
                return text.equals(toastText());
            }
        });
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static View row(ListView list, int position) {
        // Builds a fresh row view, passing no view to reuse.
        return list.getAdapter().getView(position, null, list);
    }

    protected static String row(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A missing id fails here with an assertion instead of a NullPointerException.
        assertNotNull(view);
        view.performClick();
    }

    /**
     * Taps the drawer menu's row with the title.
     */
    protected static void clickMenu(Activity activity, String title) {
        ListView menu = (ListView) activity.findViewById(R.id.lstMenu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (((MenuBean) menu.getAdapter().getItem(i)).getTitle().equals(title)) {
                // For the first row whose MenuBean title matches, clicks the row's linBackground
                // view rather than the list item.
                menu.getAdapter().getView(i, null, menu).findViewById(R.id.linBackground).performClick();
                return;
            }
        fail("no menu item " + title);
    }

    protected static List<String> menuTitles(Activity activity) {
        ListView menu = (ListView) activity.findViewById(R.id.lstMenu);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            titles.add(((MenuBean) menu.getAdapter().getItem(i)).getTitle());
        return titles;
    }

    /**
     * Starts the app from its launcher and signs in; returns the home screen.
     */
    protected InsuranceListActivity login(String user, String password) throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.txtUser, user);
        type(login, R.id.txtPassword, password);
        click(login, R.id.btnLogin);
        // The remember box is left as the screen sets it.
        return next(login, InsuranceListActivity.class);
    }
}
