/*
 * Runs SendMailTask against an in-process GreenMail SMTP server. Before each test the server
 * starts on a dynamic port, and the mail.smtp.host and mail.smtp.port system properties are
 * pointed at it. After each test the properties are cleared and the server is stopped, so settings
 * don't carry into the next test. send starts the task from an activity, waits for it and runs the
 * main looper so the status broadcast is delivered, then returns the booleans received. The tests
 * check the delivered messages with one true status, and one false status when the server is
 * already stopped.
 */
package com.ix47.renvonix.SMTPMail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J23: SendMailTask delivers the message through GMail to the SMTP server named by mail.smtp.*. */
@RunWith(RobolectricTestRunner.class)
public class SendMailTaskTest {

    private GreenMail smtp;

    @Before
    public void startSmtpServer() {
        // A dynamic port keeps the server from needing a fixed port that may already be taken.
        smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        smtp.start();
        System.setProperty("mail.smtp.host", "127.0.0.1");
        // The port is read after start, so it is the one the server actually listens on.
        System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
    }

    @After
    public void stopSmtpServer() {
        System.clearProperty("mail.smtp.host");
        System.clearProperty("mail.smtp.port");
        smtp.stop();
    }

    /** Runs the task from an activity as a screen would, and returns the MAIL_STATUS values broadcast. */
    private static List<Boolean> send(String... recipients) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Boolean> statuses = new ArrayList<>();
        // The receiver is registered before the task runs so its broadcast is not missed. An
        // intent without the MAIL_STATUS extra counts as false.
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getBooleanExtra(SendMailTask.MAIL_STATUS, false));
            }
        }, new IntentFilter(SendMailTask.SEND_MAIL_TASK));

        SendMailTask task = new SendMailTask(activity);
        task.execute("app@renvonix.test", Arrays.asList(recipients),
                "Cycle report", "Your next period starts on the 12th.");
        // Blocks for up to 30 seconds while the background work finishes, and throws
        // TimeoutException if it doesn't.
        task.get(30, TimeUnit.SECONDS);
        // Idling the main looper runs the work posted to it, so the status broadcast reaches the
        // receiver before the list is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return statuses;
    }

    @Test
    public void sendsTheMessageToEachRecipientAndBroadcastsTheStatus() throws Exception {
        List<Boolean> statuses = send("ann@renvonix.test", "bob@renvonix.test");

        MimeMessage[] received = smtp.getReceivedMessages();
        // GreenMail stores one copy per recipient, so two recipients give two received messages,
        // each listing both addresses in To.
        assertEquals(2, received.length);
        for (MimeMessage message : received) {
            assertEquals("Cycle report", message.getSubject());
            assertEquals("Your next period starts on the 12th.", message.getContent().toString().trim());
            assertEquals("app@renvonix.test", message.getFrom()[0].toString());
            assertArrayEquals(new String[] {"ann@renvonix.test", "bob@renvonix.test"},
                    Arrays.stream(message.getRecipients(Message.RecipientType.TO)).map(Object::toString).toArray());
        }
        // Exactly one broadcast arrives, and it reports success.
        assertEquals(Arrays.asList(true), statuses);
    }

    @Test
    public void anUnreachableServerBroadcastsAFailedStatus() throws Exception {
        // With the server stopped before sending, nothing listens on the configured port.
        smtp.stop();

        assertEquals(Arrays.asList(false), send("ann@renvonix.test"));
    }
}
