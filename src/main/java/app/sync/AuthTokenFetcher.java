/*
 * Builds and queues one POST request for a user auth token each time run is called. Settings come
 * from the AppContext singleton, and the target URL comes from the stored SyncURL value via
 * UserAuthService.buildRequestUrl. Replies go to UserAuthResponseHandler or UserAuthErrorHandler
 * through a new Volley queue created on every run.
 */
package app.sync;

import android.util.Base64;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zenlaro.client.android.services.UserAuthService;

import java.net.URL;

import app.config.SyncConfig;
import app.core.AppContext;
import app.core.DataProvider;
import app.network.ProxyAddress;

public class AuthTokenFetcher implements Runnable {

    public final UserAuthService userAuthService;

    public AuthTokenFetcher(UserAuthService userAuthService) {
        this.userAuthService = userAuthService;
    }

    @Override
    public void run() {
        SyncConfig config = AppContext.getInstance().client.session.settings.syncConfig;
        ProxyAddress proxy = config.proxy;

        // Create the request queue.
        UserAuthProxyConnector proxyConnector = null;
        // Without a proxy, or with a disabled one, the connector stays null, and
        // Volley.newRequestQueue then uses its default network stack.
        if (proxy != null && proxy.isEnabled()) {
            proxyConnector = new UserAuthProxyConnector(userAuthService, proxy);
        }
        RequestQueue queue = Volley.newRequestQueue(userAuthService.getBaseContext(), proxyConnector);

        // Create the request
        long userId = config.userId;
        long syncStartTime = config.syncStartTime;
        String requestUrl = null;
        // A missing, empty or malformed SyncURL, or any exception from buildRequestUrl, is only
        // logged and leaves requestUrl null.
        try {
            DataProvider dataprovider = (DataProvider) AppContext.getInstance().dataProvider;
            String syncUrl = dataprovider.getString("SyncURL", null);
            if (syncUrl != null && !syncUrl.isEmpty()) {
                requestUrl = userAuthService.buildRequestUrl(new URL(syncUrl));
            }
        } catch (Exception ex) {
            Log.e("UserAuthService", "Couldn't get request url to fetch auth token");
        }
        // For userId 42 and syncStartTime 1000 the text encoded is "42:1000"; NO_WRAP keeps line
        // breaks out of the header value.
        String credentials = Base64.encodeToString((userId + ":" + syncStartTime).getBytes(), Base64.NO_WRAP);
        UserAuthTokenRequest request = new UserAuthTokenRequest(userAuthService, Request.Method.POST,
                requestUrl, new UserAuthResponseHandler(userAuthService), new UserAuthErrorHandler(userAuthService),
                credentials);

        // Add the request to the request queue.
        queue.add(request);
    }
}
