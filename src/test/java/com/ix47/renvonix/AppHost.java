package com.ix47.renvonix;

import android.accounts.Account;
import android.app.Application;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.SyncResult;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import com.ix47.renvonix.ServerData.SyncClient;
import com.ix47.renvonix.ServerData.SyncService;
import com.ix47.renvonix.stubs.CalendarProviderStub;
import com.ix47.renvonix.stubs.WebServiceStub;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, done for the start and the tests as a device would do it: the installer grants
 * the manifest's permissions (the app targets 22), the device has a calendar provider, the web
 * services answer (the stand-in of stubs/ on renvonix.server), and the sync manager runs the
 * requested syncs through the app's sync service.
 */
public final class AppHost {

    private static WebServiceStub sServer;

    private AppHost() {}

    public static WebServiceStub install(Application app) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        Robolectric.setupContentProvider(CalendarProviderStub.class, "com.android.calendar");
        if (sServer == null) {
            sServer = new WebServiceStub(URI.create(System.getProperty("renvonix.server")).getPort());
            sServer.start();
        }
        return sServer;
    }

    /** Runs the syncs the app has requested since the last call, as Android's sync manager would. */
    public static void runRequestedSyncs(Application app) throws Exception {
        Account account = new Account(SyncClient.ACCOUNT, SyncClient.ACCOUNT_TYPE);
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, SyncClient.AUTHORITY);
        if (status == null || status.syncRequests == 0) {
            return;
        }
        Bundle extras = status.syncExtras;
        status.syncRequests = 0;
        IBinder binder = Robolectric.buildService(SyncService.class).create().get().onBind(null);
        final CountDownLatch finished = new CountDownLatch(1);
        // The adapter only takes syncs from the system's sync manager.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {}

            @Override
            public void onFinished(SyncResult result) {
                finished.countDown();
            }
        }, SyncClient.AUTHORITY, account, extras);
        ShadowBinder.setCallingUid(Process.myUid());
        if (!finished.await(30, TimeUnit.SECONDS)) {
            throw new AssertionError("the sync did not finish");
        }
    }
}
