/*
 * Checks that the menu's Quit undoes what the launch set up. After a first poll, with a held wake
 * lock and one notification, Quit must finish the screen and unbind the service. It must also drop
 * the new-activity receiver, clear both timer flags and all notifications, and release the wake
 * lock. The poll count is then read and time run on, so a timer left running would show up as a
 * higher count.
 */
package com.android.itransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.android.itransport.activities.CodeActivity;
import com.android.itransport.classes.GlobalVariables;
import com.android.itransport.utility.Logging;
import com.velraria.itransport3.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The menu's Quit shuts the service down: its timers stop and no more polls go out, its
 * notifications go, the wake lock is released and the service is stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class QuitTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void quitStopsTheService() throws Exception {
        CodeActivity screen = host.launch().get();
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waiting for a first poll makes sure the timers had started, so their stop below means
        // something.
        host.waitFor("polling runs", 10000, () -> Logging.AmountVervoertjesSent >= 1);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // One notification, the ongoing one, is present before Quit.
        assertEquals(1, shadowOf(manager).size());

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.quit));
        // ServiceStarted turning false is taken as the end of teardown, and every check below
        // relies on it.
        host.waitFor("the service is stopped", 10000, () -> !GlobalVariables.ServiceStarted);

        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(host.app).getBoundServiceConnections().isEmpty());
        assertTrue("the destroyed service's receiver is gone", shadowOf(host.app).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getIntentFilter().hasAction("com.android.itransport.broadcast.ACTION_NEWACTIVITY")));
        assertFalse(GlobalVariables.VervoertjesRunning || GlobalVariables.DebugTimerRunning);
        assertEquals(0, shadowOf(manager).size());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // A snapshot taken after shutdown, so any later rise can only come from a timer that
        // survived.
        int polls = Logging.AmountVervoertjesSent;
        host.run(5500); // longer than the poll interval
        assertEquals("no poll after Quit", polls, Logging.AmountVervoertjesSent);
    }
}
