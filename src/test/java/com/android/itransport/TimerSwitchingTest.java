/*
 * Shows each screen in turn and checks, through four running flags in GlobalVariables, that
 * exactly one timer runs for the screen shown last. Building ButtonActivity or ExternMailActivity
 * and idling is enough for the service to switch. With push turned on, the keypad screen runs only
 * the push check.
 */
package com.android.itransport;

import static org.junit.Assert.assertEquals;

import com.android.itransport.activities.ButtonActivity;
import com.android.itransport.activities.ExternMailActivity;
import com.android.itransport.classes.GlobalVariables;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rule that transports, buttons and mail rest on: each screen that shows tells the service,
 * which then runs exactly the poll timer of that screen, or none but the push check while push
 * works.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerSwitchingTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void serviceRunsThePollTimerOfTheScreenShown() throws Exception {
        host.launch();
        assertPolling(true, false, false, false);

        // Building the mail screen stops transport polling and starts mail polling.
        Robolectric.buildActivity(ExternMailActivity.class).setup();
        host.idle();
        assertPolling(false, false, true, false);

        Robolectric.buildActivity(ButtonActivity.class).setup();
        host.idle();
        assertPolling(false, true, false, false);

        // With push on, relaunching the keypad screen leaves only the push check running.
        host.setting("idUsePush", true);
        host.launch();
        assertPolling(false, false, false, true);
    }

    /**
     * The arguments are, in order, transports, buttons, mail and push check, and each must match
     * its flag.
     */
    private static void assertPolling(boolean transports, boolean buttons, boolean mail, boolean pushCheck) {
        assertEquals(transports, GlobalVariables.VervoertjesRunning);
        assertEquals(buttons, GlobalVariables.ButtonRetrieveRunning);
        assertEquals(mail, GlobalVariables.ExternRunning);
        assertEquals(pushCheck, GlobalVariables.PushCheckRunning);
    }
}
