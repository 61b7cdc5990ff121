/*
 * Drives the launcher to the mail login through the Extern menu item and logs in as visitor. The
 * mail screen must then show the server's refusal text word for word while its list adapter holds
 * no rows. Each step waits on the one before it, because the login finishes and the mail screen
 * starts asynchronously.
 */
package com.android.itransport;

import static org.junit.Assert.assertEquals;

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
import org.robolectric.fakes.RoboMenuItem;

/**
 * The error path of the mail screens: a user who may log in but whose mail list the server refuses
 * sees the server's error on the mail screen, over an empty list.
 */
@RunWith(RobolectricTestRunner.class)
public class MailRefusedTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void mailScreenShowsTheServersError() throws Exception {
        CodeActivity screen = host.launch().get();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.extern));
        ExternLoginActivity login = host.next(ExternLoginActivity.class).get();
        host.logIn(login, "visitor", "guest");
        // The login screen finishing is taken as the sign of acceptance, and host.next is called
        // only after it, so the mail screen has been started.
        host.waitFor("logged in", 10000, login::isFinishing);

        ExternMailActivity mail = host.next(ExternMailActivity.class).get();
        TextView error = mail.findViewById(R.id.tvMailError);
        host.waitFor("the server's error", 10000, () -> error.getText().toString().equals("Error: User visitor may not read mail"));
        assertEquals(0, ((ListView) mail.findViewById(R.id.lvMails)).getAdapter().getCount());
    }
}
