/*
 * Checks that when an Agent's Task throws, the run still ends in the CEO's jobDone. jobDone gets
 * the ticket, the exception's toString as the error message, and null data. The anonymous CEO
 * supplies the application context and a Handler on the main looper, and only records what jobDone
 * receives.
 */
package leo.utils.agent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import leo.utils.ceo.CEO;
import leo.utils.task.Task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgentTest {

    @Test
    public void aTaskThatThrowsReachesJobDoneWithItsError() {
        final Object[] done = new Object[3];
        CEO ceo = new CEO() {
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }

            public Handler getHandler() {
                return new Handler(Looper.getMainLooper());
            }

            public void jobDone(String ticket, String errorMessage, Object data, Object portion) {
                done[0] = ticket;
                done[1] = errorMessage;
                done[2] = data;
            }
        };
        new Agent(new Task() {
            public Object runTask() {
                throw new IllegalStateException("no answer");
            }
        }, "T", ceo, null, true).doInBackground(null);
        // Without idling, anything posted to the main-looper handler would not have run before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("T", done[0]);
        assertEquals("java.lang.IllegalStateException: no answer", done[1]);
        assertNull(done[2]);
    }
}
