/*
 * A Volley string request that sends the user's login id and password as a JSON body, with a Basic
 * Authorization header. AuthTokenFetcher creates it and supplies the encoded credentials.
 */
package app.sync;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.zenlaro.client.android.services.UserAuthService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserAuthTokenRequest extends StringRequest {

    public final String credentials;
    public final UserAuthService userAuthService;

    public UserAuthTokenRequest(UserAuthService userAuthService, int method, String requestUrl,
                                Response.Listener responseHandler,
                                Response.ErrorListener errorHandler, String credentials) {
        super(method, requestUrl, responseHandler, errorHandler);
        this.userAuthService = userAuthService;
        this.credentials = credentials;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // For loginId jo and password pw the body is {"id": "jo","password": "pw"}, with
        // JSONObject.quote escaping quotes and control characters.
        String body = "{\"id\": " + JSONObject.quote(String.valueOf(userAuthService.loginId)) + "," +
                "\"password\": " + JSONObject.quote(String.valueOf(userAuthService.password)) + "}";
        // getBytes with no argument uses the platform default charset, which is UTF-8 on Android.
        return body.getBytes();
    }

    @Override
    public Map<String, String> getHeaders() {
        // Only the Authorization header is sent, and the map is rebuilt on every call.
        Map<String, String> params = new HashMap<>(); // blank headers
        params.put("Authorization", "Basic " + credentials);
        return params;
    }
}
