// Stands in for MessengerIpcClient.Request of play-services-cloud-messaging (not served): a numbered
// request whose response completes or fails its task (play-services-tasks).
package app.rpc;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class Request {
    public final int id;
    public final int what;
    public final Bundle data;
    public final TaskCompletionSource taskCompletionSource = new TaskCompletionSource();

    public Request(int id, int what, Bundle data) {
        this.id = id;
        this.what = what;
        this.data = data;
    }

    public abstract boolean isOneWay();

    public abstract void onResponse(Bundle response);

    public void complete(Object result) {
        taskCompletionSource.setResult(result);
    }

    public void fail(RequestException exception) {
        taskCompletionSource.setException(exception);
    }
}
