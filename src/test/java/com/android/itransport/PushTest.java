/*
 * Runs the app with push on and uses the host to dispatch transports, deliver push messages by
 * type and post mail. Registration must reach the server log with destination 1112 before anything
 * is pushed, and transport polling must stay off. The test then moves to the mail screen and
 * backdates the last push to force the fallback. It checks that a type 2 ping ends that fallback.
 * Finally, an unregistration broadcast must lead to a new registration under the logged-in user's
 * name.
 */
package com.android.itransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.itransport.activities.CodeActivity;
import com.android.itransport.activities.ExternLoginActivity;
import com.android.itransport.activities.ExternMailActivity;
import com.android.itransport.classes.ExternMail;
import com.android.itransport.classes.GlobalVariables;
import com.android.itransport.utility.Logging;
import com.velraria.itransport3.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Date;

/**
 * With push on, the app registers with the push service and the server; push messages fetch
 * transports (type 1) and the mail list (type 6) or mark a ping (type 2); when pushes stop,
 * PushTask pings and polls the current screen, and stops polling when they return; a disconnect
 * registers again.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void pushReplacesPollingAndFallsBack() throws Exception {
        host.setting("idUsePush", true);
        CodeActivity screen = host.launch().get();
        // (?s) lets the pattern span lines, and \S+ needs a non-empty id after the sender prefix,
        // so a registration with no id fails the wait.
        host.waitFor("registered with the server", 10000,
                () -> host.log().matches("(?s).*Register registrationid=YOUR_GCM_SENDER_ID:\\S+ destinationnumber=1112.*"));
        assertFalse("no polling with push", GlobalVariables.VervoertjesRunning);

        // Type 1: the transport comes on the push, without polling.
        host.dispatch("1112", "Bed 7 from ward 1 to X-ray#TG#");
        // The transport is queued for 1112 first; the type 1 push only makes the app fetch it, and
        // the part before #TG# is what the response line must show.
        host.push("1");
        TextView response = screen.findViewById(R.id.tvResponse);
        host.waitFor("the pushed transport shown", 10000, () -> response.getText().toString().equals("Bed 7 from ward 1 to X-ray"));
        // Still off after the fetch, so the pushed message did not restart polling.
        assertFalse(GlobalVariables.VervoertjesRunning);

        // The mail screen, after logging in: type 6 fetches the mail list.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.extern));
        ExternLoginActivity login = host.next(ExternLoginActivity.class).get();
        host.logIn(login, "porter", "secret");
        host.waitFor("logged in", 10000, login::isFinishing);
        ListView mails = host.next(ExternMailActivity.class).get().findViewById(R.id.lvMails);
        // The wait is on two rows, the mails the server holds for porter, fetched by the type 6
        // push.
        host.push("6");
        host.waitFor("the pushed mail list shown", 10000, () -> mails.getAdapter().getCount() == 2);

        // No push for PushWaitTime (the last one dated back): PushTask pings and polls the mail list.
        host.http("POST", "/mail?user=porter&subject=Polled&contents=x");
        // Moving the last push back by PushWaitTime plus one second makes PushTask treat pushes as
        // stopped on its next run, without waiting in real time.
        GlobalVariables.LastPushReceivedDate = new Date(System.currentTimeMillis() - GlobalVariables.PushWaitTime - 1000);
        host.waitFor("the polled mail shown", 10000, () -> mails.getAdapter().getCount() == 3);
        // Item 0 is the newest, so the mail posted just above must head the polled list.
        assertEquals("Polled", ((ExternMail) mails.getAdapter().getItem(0)).getSubject());
        assertTrue(host.log().contains("RequestPing destinationnumber=1112"));
        // Both flags together mark the fallback: push counted as failed and the mail screen being
        // polled.
        assertTrue(GlobalVariables.PushFailed && GlobalVariables.ExternRunning);

        // Type 2, a ping, counts as a push: polling stops again.
        int received = Logging.AmountPushMessagesReceived;
        // The count read just before this lets the test prove the ping was counted as a received
        // push.
        host.push("2");
        host.waitFor("back on push", 10000, () -> !GlobalVariables.ExternRunning);
        assertTrue(Logging.AmountPushMessagesReceived > received);
        assertFalse(GlobalVariables.PushFailed);

        // The push service drops the registration (=dcn=): the app registers again, on the mail screen as its user.
        host.app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .setPackage(host.app.getPackageName()).putExtra("unregistered", host.app.getPackageName()));
        // The new registration must use porter, the mail screen's user, as destination instead of
        // 1112.
        host.waitFor("registered again", 10000, () -> host.log().contains("destinationnumber=porter"));
    }
}
