package f0;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class q_2 {
    public interface b_2<T> extends Response.Listener<T> {
        void a(T response);

        default void onResponse(T response) {
            a(response);
        }
    }

    public interface a_2 extends Response.ErrorListener {
        void a(VolleyError error);

        default void onErrorResponse(VolleyError error) {
            a(error);
        }
    }
}
