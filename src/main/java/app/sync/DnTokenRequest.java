/*
 * A Volley string request whose body identifies the user to the DN endpoint, either by login id or
 * by email. It also sends the Basic credentials that DnTokenFetcher prepared.
 */
package app.sync;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.zenlaro.client.android.services.UserDNService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.text.DataUtils;

public class DnTokenRequest extends StringRequest {

    public final String credentials;
    public final UserDNService dnService;

    public DnTokenRequest(UserDNService userDNService, int method, String requestUrl,
                          Response.Listener responseHandler,
                          Response.ErrorListener errorHandler, String credentials) {
        super(method, requestUrl, responseHandler, errorHandler);
        this.dnService = userDNService;
        this.credentials = credentials;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A non-blank loginId wins, and email is sent only otherwise; for loginId abc the body is
        // {"id": "abc"}, with JSONObject.quote adding the quotes and escaping special characters.
        String body = !DataUtils.isBlank(dnService.loginId) ?
                "{\"id\": " + JSONObject.quote(String.valueOf(dnService.loginId)) + "}" :
                "{\"email\": " + JSONObject.quote(String.valueOf(dnService.email)) + "}";
        return body.getBytes();
    }

    @Override
    public Map<String, String> getHeaders() {
        // Only the Authorization header is returned, and a new map is built on each call.
        Map<String, String> params = new HashMap<>(); // blank headers
        params.put("Authorization", "Basic " + credentials);
        return params;
    }
}
