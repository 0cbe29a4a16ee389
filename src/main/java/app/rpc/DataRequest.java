package app.rpc;

import android.os.Bundle;

/**
 * {@link Request} whose result is the {@code "data"} bundle of the response,
 * or an empty bundle if the response has none.
 */
public final class DataRequest extends Request {

    public DataRequest(int id, int code, Bundle params) {
        super(id, code, params);
    }

    @Override
    public final boolean isOneWay() {
        return false;
    }

    @Override
    public final void onResponse(Bundle response) {
        Bundle data = response.getBundle("data");
        // A response without a "data" bundle still completes, with the shared Bundle.EMPTY instead
        // of null.
        complete(data != null ? data : Bundle.EMPTY);
    }
}
