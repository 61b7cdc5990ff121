/*
 * Runs the whole mail flow with function Extern set, so the launch goes straight to the login
 * without the menu. A wrong and then a right password for porter check the refusal text and the
 * finish. The mail list is then compared by subject order, notification 2 and the empty error line
 * are checked, and a row click shows that mail's contents. A mail posted to the server must appear
 * on top at a later poll and notify again. Back from the list must leave the relaunched launcher
 * finishing, with nothing started.
 */
package com.android.itransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.android.itransport.activities.CodeActivity;
import com.android.itransport.activities.ExternLoginActivity;
import com.android.itransport.activities.ExternMailActivity;
import com.velraria.itransport3.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * With function Extern the launcher opens the mail login, which shows why the server refuses; the
 * mail list is polled, shows the newest first, notifies, shows a mail's contents, refreshes when
 * the server has a new mail; Back from it closes the launcher too.
 */
@RunWith(RobolectricTestRunner.class)
public class MailTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void mailLoginAndPolledMailList() throws Exception {
        host.setting("idFunction", "Extern");
        ActivityController<CodeActivity> launcher = host.launch();
        // No menu click is needed, because with function Extern the launch itself opens the login
        // screen.
        ExternLoginActivity login = host.next(ExternLoginActivity.class).get();

        TextView loginMessage = login.findViewById(R.id.tvLoginMessage);
        host.logIn(login, "porter", "wrong");
        // The same login screen is used again for the right password, so the refusal is expected
        // to leave it open.
        host.waitFor("the refusal", 10000, () -> loginMessage.getText().toString().equals("Wrong password for user porter"));
        host.logIn(login, "porter", "secret");
        host.waitFor("the login accepted", 10000, () -> login.isFinishing());

        ExternMailActivity mail = host.next(ExternMailActivity.class).get();
        ListView list = mail.findViewById(R.id.lvMails);
        // The whole list is compared, so the newest mail must come first; an empty or partly
        // filled adapter just keeps the wait going.
        host.waitFor("the mail list", 10000, () -> subjects(list).equals(List.of("Wheelchair to ward 3", "Bed 12 to X-ray")));
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(2));
        assertEquals("", ((TextView) mail.findViewById(R.id.tvMailError)).getText().toString());
        // Row 0 is the newest mail, so its contents must be the wheelchair text.
        shadowOf(list).performItemClick(0);
        assertEquals("A wheelchair is needed at ward 3, room 4.", ((TextView) mail.findViewById(R.id.tvMailContents)).getText().toString());

        // The user clears the notification; the dispatcher sends a new mail, which the next poll (15 s) brings,
        // though it mentions an error.
        notifications.cancel(2);
        // Host.encode escapes the subject and contents for the query string; the contents contain
        // the word Error, which must not keep the mail off the list.
        host.http("POST", "/mail?user=porter&subject=" + Host.encode("Stretcher to ER") + "&contents=" + Host.encode("Error in lift B: take lift A."));
        // 20000 ms covers one 15 s poll plus slack, and the new subject must sit above the two
        // older ones.
        host.waitFor("the new mail", 20000, () -> subjects(list).equals(List.of("Stretcher to ER", "Wheelchair to ward 3", "Bed 12 to X-ray")));
        // Notification 2 was cancelled above, so finding it again shows that the new mail notified
        // afresh.
        assertNotNull(shadowOf(notifications).getNotification(2));

        // Back from the mail list: the launcher, shown again, closes instead of opening the login.
        mail.onBackPressed();
        // Pausing and resuming stands for the launcher coming back into view after the mail screen
        // closes.
        launcher.pause().resume();
        assertTrue(launcher.get().isFinishing());
        // Nothing is started afterwards, which shows the launcher did not reopen the login.
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    /** The subjects the mail list shows, top to bottom. */
    private static List<String> subjects(ListView list) {
        // Builds each row's view from the adapter with no recycled view and reads its tvInfo text;
        // a null adapter gives an empty list, so the waits above keep polling.
        List<String> subjects = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView subject = list.getAdapter().getView(i, null, list).findViewById(R.id.tvInfo);
            subjects.add(subject.getText().toString());
        }
        return subjects;
    }
}
