package app.sync;

import com.zenlaro.client.android.services.UserAuthService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserAuthTokenRequest extends g0.l_2 {

    public final String credentials;
    public final UserAuthService userAuthService;

    public UserAuthTokenRequest(UserAuthService userAuthService, int method, String requestUrl,
                                f0.q_2.b_2 responseHandler,
                                f0.q_2.a_2 errorHandler, String credentials) {
        super(method, requestUrl, responseHandler, errorHandler);
        this.userAuthService = userAuthService;
        this.credentials = credentials;
    }

    @Override
    public byte[] d() throws f0.a_2 {
        String body = "{\"id\": " + JSONObject.quote(String.valueOf(userAuthService.loginId)) + "," +
                "\"password\": " + JSONObject.quote(String.valueOf(userAuthService.password)) + "}";
        return body.getBytes();
    }

    @Override
    public Map<String, String> g() {
        Map<String, String> params = new HashMap<>(); // blank headers
        params.put("Authorization", "Basic " + credentials);
        return params;
    }
}
