/*
 * Callback contract an Agent relies on: it supplies the context and Handler, and receives jobDone
 * results.
 */
package leo.utils.ceo;

import android.content.Context;
import android.os.Handler;

public interface CEO {
    Context getContext();

    Handler getHandler();

    void jobDone(String ticket, String errorMessage, Object data, Object portion);
}
