package app.sync;

import com.zenlaro.client.android.services.AuthTokenService;

import java.util.HashMap;
import java.util.Map;

public class BasicAuthTokenRequest extends g0.l_2 {

    public final String credentials;

    public BasicAuthTokenRequest(AuthTokenService authTokenService, int method, String requestUrl,
                                 f0.q_2.b_2 responseHandler, f0.q_2.a_2 errorHandler, String credentials) {
        super(method, requestUrl, responseHandler, errorHandler);
        this.credentials = credentials;
    }

    @Override
    public Map<String, String> g() {
        Map<String, String> params = new HashMap<>(); // blank headers
        params.put("Authorization", "Basic " + credentials);
        return params;
    }
}
