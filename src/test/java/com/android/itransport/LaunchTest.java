/*
 * Checks the first start of the app, with background setting "2", under Robolectric. The launch
 * must start and bind the service, post its ongoing notification as id 1 and set both timer flags.
 * The screen must then show the welkom2 background and the Code and Scan buttons, with tableRow1
 * hidden. Within 10 s it must also fill its hidden debug text. The Host rule supplies the
 * settings, the launch and the waiting, while GlobalVariables is read as shared static state.
 */
package com.android.itransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.itransport.activities.CodeActivity;
import com.android.itransport.classes.GlobalVariables;
import com.velraria.itransport3.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher starts and binds the service, which posts its ongoing notification and runs
 * its timers; the keypad screen shows on its background and refreshes its status lines.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void launcherStartsTheServiceAndShowsTheKeypadScreen() throws Exception {
        // The value "2" picks the welkom2 drawable, as the scrollView1 assertion below checks.
        host.setting("idBackground", "2");
        CodeActivity screen = host.launch().get();

        assertTrue(GlobalVariables.ServiceStarted);
        // Exactly one bound connection is expected, so a second bind from the same launch would
        // show up as 2.
        assertEquals(1, shadowOf(host.app).getBoundServiceConnections().size());
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification ongoing = shadowOf(manager).getNotification(1);
        // Masking tests the ongoing bit alone, so other flags on the notification do not matter.
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(GlobalVariables.VervoertjesRunning && GlobalVariables.DebugTimerRunning);

        assertEquals(R.drawable.welkom2, shadowOf(screen.findViewById(R.id.scrollView1).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btCode).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btScan).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tableRow1).getVisibility());

        TextView debug = screen.findViewById(R.id.tvDebug);
        // tvDebug stays GONE yet is still filled, so the wait reads its text rather than what is
        // on screen, and it gives up after 10000 ms.
        host.waitFor("the status lines refreshed", 10000, () -> debug.getText().toString().contains("Info generated on"));
        assertEquals(View.GONE, debug.getVisibility());
    }
}
