/*
 * Dispatches a transport whose text ends in the code #OG#. It checks that the screen shows the
 * text without the code, that O gives a 1 s interval and that G picks the notification sound. It
 * then counts polls over three seconds to show the running timer took the new interval, and stops
 * the server to reach the error after repeated failures.
 */
package com.android.itransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.android.itransport.activities.CodeActivity;
import com.android.itransport.classes.GlobalVariables;
import com.android.itransport.utility.Logging;
import com.velraria.itransport3.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The service polls Vervoertjes; the text of a dispatched transport shows, its code's first
 * letter sets the next poll interval and its second the notification sound; three failed polls in a
 * row show the error.
 */
@RunWith(RobolectricTestRunner.class)
public class TransportsTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void dispatchedTransportShowsAndItsCodeSetsIntervalAndSound() throws Exception {
        // With both values set to 1 second, the interval the code selects is 1000 ms, while the
        // timer still starts at 5 s.
        host.setting("idRetrieve0", "1");
        host.setting("idRetrieve2", "1");
        CodeActivity screen = host.launch().get();
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The part from the first # on is the code, and only the text before it shows on screen.
        host.dispatch("1112", "Bed 12 to X-ray#OG#");
        TextView response = screen.findViewById(R.id.tvResponse);
        host.waitFor("the transport on screen", 10000, () -> response.getText().toString().equals("Bed 12 to X-ray"));
        assertEquals(1000, GlobalVariables.VervoertjesInterval);
        // Notification id 2 carries the transport's sound, and here it is ringtone1.
        assertEquals("android.resource://com.velraria.itransport3/" + R.raw.ringtone1, shadowOf(notifications).getNotification(2).sound.toString());

        // The running timer takes the O interval (1 s) instead of the 5 s it started with.
        host.run(5500);
        // The baseline is taken once the new interval is running; two or more polls in 3000 ms are
        // possible at about 1 s intervals, not at 5 s.
        int polls = Logging.AmountVervoertjesSent;
        host.run(3000);
        assertTrue("polls in 3 s: " + (Logging.AmountVervoertjesSent - polls), Logging.AmountVervoertjesSent - polls >= 2);

        host.server.stop();
        TextView error = screen.findViewById(R.id.tvError);
        // With the server gone every poll fails, and the error shows only after three failures in
        // a row, hence the long wait.
        host.waitFor("the error after three failed polls", 25000, () -> error.getText().toString().startsWith("Error: The server address isn't working."));
        // The same notification now carries the error tone.
        assertEquals("android.resource://com.velraria.itransport3/" + R.raw.errortone, shadowOf(notifications).getNotification(2).sound.toString());
    }
}
