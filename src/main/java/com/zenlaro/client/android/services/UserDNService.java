/*
 * Reads loginId and email from the start Intent before the shared start runs its first fetch; a
 * null Intent from a sticky restart leaves the previous values in place.
 */
package com.zenlaro.client.android.services;

import android.content.Intent;

import app.sync.DnTokenFetcher;

/** An auth token for a user given by id ("loginId" extra) or, without one, by "email". */
public class UserDNService extends AuthTokenService {
    public String loginId;
    public String email;

    public UserDNService() {
        super("/auth/dn");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            loginId = intent.getStringExtra("loginId");
            email = intent.getStringExtra("email");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public Runnable fetcher() {
        // Built afresh on each scheduled run.
        return new DnTokenFetcher(this);
    }
}
