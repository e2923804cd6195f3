package g0;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.StringRequest;

import java.util.Collections;
import java.util.Map;

public class l_2 extends StringRequest {
    public l_2(int method, String url, f0.q_2.b_2<String> listener, f0.q_2.a_2 errorListener) {
        super(method, url, listener, errorListener);
    }

    public byte[] d() throws f0.a_2 {
        return null;
    }

    public Map<String, String> g() throws f0.a_2 {
        return Collections.emptyMap();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return d();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return g();
    }
}
