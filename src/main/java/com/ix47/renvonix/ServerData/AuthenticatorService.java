package com.ix47.renvonix.ServerData;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ix47.renvonix.Utilities.Log;

/**
 * A simple Service that returns binder from authenticator.
 * Binding to this service allows accounts to be added to on
 * the device.
 */
public class AuthenticatorService extends Service {
	
    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        mAuthenticator = new Authenticator(this);
        Log.d();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
