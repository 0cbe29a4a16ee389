/*
 * A Handler running on the given looper that also keeps the process's main looper in mainLooper,
 * whichever looper it was built with.
 */
package app.lazy;

import android.os.Handler;
import android.os.Looper;

public class LooperHandler extends Handler {

    public final Looper mainLooper;

    public LooperHandler(Looper looper) {
        super(looper);
        mainLooper = Looper.getMainLooper();
    }

    public LooperHandler(Looper looper, Callback callback) {
        super(looper, callback);
        mainLooper = Looper.getMainLooper();
    }
}
