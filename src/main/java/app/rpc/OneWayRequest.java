package app.rpc;

import android.os.Bundle;

/**
 * {@link Request} whose response only acknowledges the call: it completes with a
 * {@code null} result when the response carries a true {@code "ack"} flag, and
 * fails with a {@link RequestException} otherwise.
 */
public final class OneWayRequest extends Request {

    public OneWayRequest(int id, int code, Bundle params) {
        super(id, code, params);
    }

    @Override
    public final boolean isOneWay() {
        return true;
    }

    @Override
    public final void onResponse(Bundle response) {
        // A missing "ack" key reads as false, so a response without it fails the request with
        // error code 4.
        if (response.getBoolean("ack", false)) {
            complete(null);
        } else {
            fail(new RequestException(4, "Invalid response to one way request", null));
        }
    }
}
