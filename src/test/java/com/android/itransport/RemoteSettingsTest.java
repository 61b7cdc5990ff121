/*
 * Launches with next-update settings and background info on while local settings stay on. After a
 * poll answer, the defaults must hold: retrieve 5, font 20 and Remotesettings Loaded: false.
 * Turning local settings off and pausing and resuming the screen stands for the user coming back
 * from the settings screen. The next load must then apply the server's values, which are checked
 * both in the debug text and in GlobalVariables.Settings.
 */
package com.android.itransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.android.itransport.activities.CodeActivity;
import com.android.itransport.classes.GlobalVariables;
import com.velraria.itransport3.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * With "use next update settings" on and "use local settings" off, the service loads the server's
 * settings string (GetMobileSettings) and applies it; with local settings on it loads none.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void serverSettingsApplyOnlyWithoutLocalSettings() throws Exception {
        host.setting("idUseNextUpdateSettings", true);
        // Background info makes the debug text carry the settings lines that the waits read.
        host.setting("idShowBackgroundInfo", true);
        ActivityController<CodeActivity> controller = host.launch();
        TextView debug = controller.get().findViewById(R.id.tvDebug);
        TextView times = controller.get().findViewById(R.id.tvCommunicatieTijd);

        // "Use local settings" is still on: a poll reaches the server, but no settings are loaded.
        host.waitFor("a poll answered", 10000, () -> !times.getText().toString().startsWith("(00:00:00)"));
        assertTrue(debug.getText().toString().contains("Remotesettings Loaded: false"));
        assertEquals(5, GlobalVariables.Settings.getRetrieve0());
        assertEquals(20, GlobalVariables.Settings.getCharSize());

        // The user turns it off on the settings screen and comes back: the server's string applies.
        host.setting("idUseLocalSettings", false);
        // Pausing then resuming stands for returning from the settings screen with the changed
        // value.
        controller.pause().resume();
        host.waitFor("the server's settings shown", 10000, () -> debug.getText().toString().contains("Font size: 24"));
        String shown = debug.getText().toString();
        // The shown text is passed as the message, so a failure prints what the screen held.
        assertTrue(shown, shown.contains("Remotesettings Loaded: true") && shown.contains("Retrieve0: 4")
                && shown.contains("Shown Tasks: 7") && shown.contains("GPS Timer: 15"));
        assertEquals(4, GlobalVariables.Settings.getRetrieve0());
        assertEquals(24, GlobalVariables.Settings.getCharSize());
        assertEquals(7, GlobalVariables.Settings.getTasksShown());
        assertEquals(15, GlobalVariables.Settings.getSendGPS());
    }
}
