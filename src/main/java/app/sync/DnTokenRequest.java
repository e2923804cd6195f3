package app.sync;

import com.zenlaro.client.android.services.UserDNService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.text.DataUtils;

public class DnTokenRequest extends g0.l_2 {

    public final String credentials;
    public final UserDNService dnService;

    public DnTokenRequest(UserDNService userDNService, int method, String requestUrl,
                          f0.q_2.b_2 responseHandler,
                          f0.q_2.a_2 errorHandler, String credentials) {
        super(method, requestUrl, responseHandler, errorHandler);
        this.dnService = userDNService;
        this.credentials = credentials;
    }

    @Override
    public byte[] d() throws f0.a_2 {
        String body = !DataUtils.isBlank(dnService.loginId) ?
                "{\"id\": " + JSONObject.quote(String.valueOf(dnService.loginId)) + "}" :
                "{\"email\": " + JSONObject.quote(String.valueOf(dnService.email)) + "}";
        return body.getBytes();
    }

    @Override
    public Map<String, String> g() {
        Map<String, String> params = new HashMap<>(); // blank headers
        params.put("Authorization", "Basic " + credentials);
        return params;
    }
}
