package f0;

import com.android.volley.AuthFailureError;

public class a_2 extends AuthFailureError {
}
