/*
 * A Volley string request that adds a Basic Authorization header built from credentials that are
 * already encoded. The body and response handling are left to StringRequest and the listeners it
 * is given.
 */
package app.sync;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.zenlaro.client.android.services.AuthTokenService;

import java.util.HashMap;
import java.util.Map;

public class BasicAuthTokenRequest extends StringRequest {

    public final String credentials;

    public BasicAuthTokenRequest(AuthTokenService authTokenService, int method, String requestUrl,
                                 Response.Listener responseHandler, Response.ErrorListener errorHandler, String credentials) {
        super(method, requestUrl, responseHandler, errorHandler);
        this.credentials = credentials;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Each call returns a new map holding only this header, in place of any default headers.
        Map<String, String> params = new HashMap<>(); // blank headers
        params.put("Authorization", "Basic " + credentials);
        return params;
    }
}
