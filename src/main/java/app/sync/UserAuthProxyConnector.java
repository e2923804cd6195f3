/*
 * A Volley HurlStack that opens every connection through an HTTP proxy at the given ProxyAddress,
 * used by AuthTokenFetcher when a proxy is enabled.
 */
package app.sync;

import com.android.volley.toolbox.HurlStack;
import com.zenlaro.client.android.services.UserAuthService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import app.network.ProxyAddress;

public class UserAuthProxyConnector extends HurlStack {

    public final ProxyAddress proxyAddress;

    public UserAuthProxyConnector(UserAuthService userAuthService, ProxyAddress proxyAddress) {
        this.proxyAddress = proxyAddress;
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        // createUnresolved keeps the proxy host name as given, without a DNS lookup while the
        // address is built.
        return (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP,
                InetSocketAddress.createUnresolved(proxyAddress.host, proxyAddress.port)));
    }
}
