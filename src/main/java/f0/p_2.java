package f0;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class p_2 extends RequestQueue {
    public p_2(Cache cache, Network network) {
        super(cache, network);
    }

    public <T> Request<T> a(Request<T> request) {
        return add(request);
    }
}
