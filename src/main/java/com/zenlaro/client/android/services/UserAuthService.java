/*
 * Reads a login from the start Intent before the shared start runs, so the first fetch already
 * sees it; the null Intent of a sticky restart keeps the last values.
 */
package com.zenlaro.client.android.services;

import android.content.Intent;

import app.sync.AuthTokenFetcher;

/** An auth token for a login: the "loginId" and "password" extras of the start Intent. */
public class UserAuthService extends AuthTokenService {
    public String loginId;
    public String password;

    public UserAuthService() {
        super("/auth/user");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            loginId = intent.getStringExtra("loginId");
            password = intent.getStringExtra("password");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public Runnable fetcher() {
        // A new fetcher is made for every scheduled run and given this service.
        return new AuthTokenFetcher(this);
    }
}
