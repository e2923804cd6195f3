/*
 * Builds and queues one DN token request each time run is called. It reads the sync settings from
 * the AppContext singleton and takes the URL from the stored SyncURL value via
 * UserDNService.buildRequestUrl. It uses DnProxyConnector when an enabled proxy exists, and sends
 * results to DnResponseHandler or DnErrorHandler.
 */
package app.sync;

import android.util.Base64;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zenlaro.client.android.services.UserDNService;

import java.net.URL;

import app.config.SyncConfig;
import app.core.AppContext;
import app.core.DataProvider;
import app.network.ProxyAddress;

public class DnTokenFetcher implements Runnable {

    public final UserDNService dnService;

    public DnTokenFetcher(UserDNService userDNService) {
        this.dnService = userDNService;
    }

    @Override
    public void run() {
        SyncConfig config = AppContext.getInstance().client.session.settings.syncConfig;
        ProxyAddress proxy = config.proxy;

        // Create the request queue.
        DnProxyConnector proxyConnector = null;
        // A null connector makes Volley.newRequestQueue fall back to its default stack, so traffic
        // goes direct.
        if (proxy != null && proxy.isEnabled()) {
            proxyConnector = new DnProxyConnector(dnService, proxy);
        }
        RequestQueue queue = Volley.newRequestQueue(dnService.getBaseContext(), proxyConnector);

        // Create the request
        long userId = config.userId;
        long syncStartTime = config.syncStartTime;
        String requestUrl = null;
        // Any exception here, including a malformed SyncURL, is logged and leaves requestUrl null,
        // as does an absent or empty value.
        try {
            DataProvider dataprovider = (DataProvider) AppContext.getInstance().dataProvider;
            String syncUrl = dataprovider.getString("SyncURL", null);
            if (syncUrl != null && !syncUrl.isEmpty()) {
                requestUrl = dnService.buildRequestUrl(new URL(syncUrl));
            }
        } catch (Exception ex) {
            Log.e("UserDNService", "Couldn't get request url to fetch auth token");
        }
        // The credentials are the Base64 form of "userId:syncStartTime"; for 7 and 500 the text
        // encoded is "7:500".
        String credentials = Base64.encodeToString((userId + ":" + syncStartTime).getBytes(), Base64.NO_WRAP);
        DnTokenRequest request = new DnTokenRequest(dnService, Request.Method.POST,
                requestUrl, new DnResponseHandler(dnService), new DnErrorHandler(dnService), credentials);

        // Add the request to the request queue.
        queue.add(request);
    }
}
