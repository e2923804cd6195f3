/*
 * Handles a successful auth token response. It reads the auth_token field from the JSON body and,
 * when that field is present, sets the AuthTokenService interval to three hours and writes the
 * token to the service's token file.
 */
package app.sync;

import android.util.Log;

import com.android.volley.Response;
import com.zenlaro.client.android.services.AuthTokenService;

import java.io.File;

import kotlin.io.FilesKt;

import org.json.JSONObject;

public class AuthTokenResponseHandler implements Response.Listener {

    public final AuthTokenService authTokenService;

    public AuthTokenResponseHandler(AuthTokenService authTokenService) {
        this.authTokenService = authTokenService;
    }

    @Override
    public void onResponse(Object response) {
        String responseString = (String) response;
        String newToken = null;
        // Any parse failure or missing field leaves newToken null, so the response is dropped
        // without touching the service.
        try {
            newToken = new JSONObject(responseString).getString("auth_token");
        } catch (Exception ex) {
            ex.toString();
        }
        if (newToken != null) {
            // 3 hours.
            authTokenService.intervalMillis = 1000 * 60 * 60 * 3;
            // The interval is already set before this write, so a failed write is logged but still
            // keeps the three-hour interval.
            try {
                File authFile = authTokenService.getTokenFile();
                FilesKt.writeBytes(authFile, newToken.getBytes("UTF-8"));
                authFile.deleteOnExit();
            } catch (Exception ex) {
                Log.e(authTokenService.logTag, "Couldn't create the auth token file. " + ex);
            }
        }
    }
}
