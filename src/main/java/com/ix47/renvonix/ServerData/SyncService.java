/*
 * Keeps one SyncAdapter for the whole process and hands its binder to whatever binds the service.
 */
package com.ix47.renvonix.ServerData;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The bound service that hands the sync adapter to the system's sync manager.
 */
public class SyncService extends Service {

    private static final Object sSyncAdapterLock = new Object();
    private static SyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        // The lock and null check create the adapter once, even if onCreate runs again or on
        // several threads.
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
