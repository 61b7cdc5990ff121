/*
 * Queues a transport for pager 1112 on the dispatch server, then sends BOOT_COMPLETED twice: first
 * with start on boot off, then with it on. With it on, the boot must start CodeService with the
 * BOOTSTART extra. Host's waiting loop then creates that service, which fetches the queued
 * transport, sets its running flags and posts notifications 1 and 2, all without any activity.
 */
package com.android.itransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.itransport.classes.GlobalVariables;
import com.android.itransport.classes.GlobalViewText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * With "start on boot" on, BOOT_COMPLETED starts CodeService with BOOTSTART, which loads
 * the settings and starts its work without any screen; with it off the boot starts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BootTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void bootStartsTheServiceOnlyWhenStartOnBootIsOn() throws Exception {
        // Queued first, so the text is waiting whenever the service polls.
        host.dispatch("1112", "Bed 3 from ward 5 to theatre#TG#");

        // Start on boot is off: the boot starts nothing.
        host.setting("idStartOnBoot", false);
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper lets the boot receiver run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(host.app).peekNextStartedService());
        assertFalse(GlobalVariables.ServiceStarted);

        // Start on boot is on: the service starts with BOOTSTART and polls the server of the settings.
        host.setting("idStartOnBoot", true);
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // peek, unlike getNext, leaves the intent queued, so Host.waitFor can still create and
        // start the service from it.
        Intent start = shadowOf(host.app).peekNextStartedService();
        assertNotNull(start);
        assertEquals(CodeService.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("BOOTSTART", false));

        // The transport text reaches the shared view text although no CodeActivity exists.
        host.waitFor("the boot-started service fetched the transport", 10000,
                () -> GlobalViewText.CodeActivityResponseText.contains("Bed 3 from ward 5 to theatre"));
        assertTrue(GlobalVariables.ServiceStarted);
        assertTrue(GlobalVariables.VervoertjesRunning && GlobalVariables.DebugTimerRunning);
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1 is the ongoing one; notification 2 is raised for the fetched transport.
        assertNotNull("ongoing notification", shadowOf(manager).getNotification(1));
        assertNotNull("transport notification", shadowOf(manager).getNotification(2));
    }
}
