package g0;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class h_2 extends HurlStack {
    public HttpURLConnection e(URL url) throws IOException {
        return super.createConnection(url);
    }

    @Override
    protected final HttpURLConnection createConnection(URL url) throws IOException {
        return e(url);
    }
}
