/*
 * Drives UserSessionManager through a whole session. With nobody signed in, checkLogin returns
 * true and starts LoginActivity. After createUserLoginSession it returns false and starts nothing.
 * logoutUser starts the login screen with FLAG_ACTIVITY_CLEAR_TOP and leaves no stored email.
 * Fresh manager instances are built after each step, so the state checked must outlast a single
 * object.
 */
package com.ix47.renvonix.Globals;

import android.app.Application;
import android.content.Intent;

import com.ix47.renvonix.ViewControllers.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J27: a signed-out user is sent to the login screen; logoutUser ends the session. */
@RunWith(RobolectricTestRunner.class)
public class UserSessionManagerTest {

    /**
     * Takes the next activity start that Robolectric recorded for the application and checks that
     * it targets LoginActivity. The intent is returned so the caller can inspect its flags.
     */
    private static Intent assertLoginStarted(Application app) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void aSignedOutUserIsSentToLoginAndLogoutEndsTheSession() {
        Application app = RuntimeEnvironment.getApplication();
        UserSessionManager session = new UserSessionManager(app);
        assertTrue(session.checkLogin());
        assertLoginStarted(app);

        session.createUserLoginSession("7", "ann@renvonix.test");
        assertFalse(new UserSessionManager(app).checkLogin());
        // Null means that the signed-in checkLogin started no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());

        session.logoutUser();
        // The screens of the session below the login screen are closed.
        assertTrue((assertLoginStarted(app).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        UserSessionManager after = new UserSessionManager(app);
        // A new manager built after logout finds no email under KEY_EMAIL.
        assertNull(after.getUserDetails().get(UserSessionManager.KEY_EMAIL));
        assertTrue(after.checkLogin());
    }
}
