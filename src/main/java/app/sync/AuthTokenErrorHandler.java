/*
 * A Volley error listener that logs a failed token request under the service's log tag and does
 * nothing else.
 */
package app.sync;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenlaro.client.android.services.AuthTokenService;

/** Logs a failed token request; the interval stays, so the service's next run asks again. */
public class AuthTokenErrorHandler implements Response.ErrorListener {

    public final AuthTokenService authTokenService;

    public AuthTokenErrorHandler(AuthTokenService authTokenService) {
        this.authTokenService = authTokenService;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // networkResponse is null when no HTTP answer came, for example on a timeout; in that case
        // the error itself is logged.
        Log.e(authTokenService.logTag, "Couldn't fetch the auth token. "
                + (error.networkResponse != null ? "HTTP " + error.networkResponse.statusCode : error));
    }
}
