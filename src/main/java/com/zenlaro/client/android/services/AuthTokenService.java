/*
 * Schedules its fetches with a Handler on the main looper, so run and fetch execute on the main
 * thread and only one loop is pending at a time. Each fetch builds the endpoint URL, the Basic
 * credentials and an optional proxy connector, then queues one POST whose response and error
 * handlers get this service. Subclasses change only path and what fetcher() returns; run calls
 * fetcher() on every turn.
 */
package com.zenlaro.client.android.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import app.config.SyncConfig;
import app.core.AppContext;
import app.core.DataProvider;
import app.sync.AuthTokenErrorHandler;
import app.sync.AuthTokenProxyConnector;
import app.sync.AuthTokenResponseHandler;
import app.sync.BasicAuthTokenRequest;

/**
 * Keeps an auth token file fresh: a start runs the fetcher at once and again every intervalMillis,
 * which becomes three hours once a token arrives. Started as it is, it asks for a token with the
 * Basic credentials alone; UserAuthService and UserDNService send a login with them. The token
 * endpoint is the service's path on the host and port of the "SyncURL" setting.
 */
public class AuthTokenService extends Service implements Runnable {
    public final String path;
    public long intervalMillis = 60 * 1000;
    public String logTag = getClass().getSimpleName();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public AuthTokenService() {
        this("/auth/token");
    }

    protected AuthTokenService(String path) {
        this.path = path;
    }

    public String buildRequestUrl(URL syncUrl) throws MalformedURLException {
        return new URL(syncUrl, path).toString();
    }

    /**
     * The name comes from the runtime class, so a UserAuthService keeps "UserAuthService.token" in
     * the app's private files directory, apart from the other services' files.
     */
    public File getTokenFile() {
        return new File(getFilesDir(), logTag + ".token");
    }

    public Runnable fetcher() {
        return this::fetch;
    }

    /** The token request with the Basic credentials alone, through the proxy when one is set. */
    public void fetch() {
        SyncConfig config = AppContext.getInstance().client.session.settings.syncConfig;
        String requestUrl = null;
        try {
            requestUrl = buildRequestUrl(new URL(((DataProvider) AppContext.getInstance().dataProvider).getString("SyncURL", null)));
        } catch (Exception ex) {
            Log.e(logTag, "Couldn't get request url to fetch auth token");
        }
        // NO_WRAP keeps the encoded userId:syncStartTime on one line, so the value carries no line
        // break.
        String credentials = Base64.encodeToString((config.userId + ":" + config.syncStartTime).getBytes(), Base64.NO_WRAP);
        // A new request queue is made on every fetch; its connector is null unless a proxy is set
        // and enabled.
        Volley.newRequestQueue(getBaseContext(), config.proxy != null && config.proxy.isEnabled() ? new AuthTokenProxyConnector(this, config.proxy) : null)
                .add(new BasicAuthTokenRequest(this, Request.Method.POST, requestUrl, new AuthTokenResponseHandler(this),
                        new AuthTokenErrorHandler(this), credentials));
    }

    @Override
    public void run() {
        fetcher().run();
        handler.postDelayed(this, intervalMillis);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing the pending run first keeps a repeated start from running two loops side by
        // side.
        handler.removeCallbacks(this);
        run();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
