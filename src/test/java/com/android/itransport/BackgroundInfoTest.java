/*
 * Launches the keypad screen with background info on and waits until tvDebug shows the poll
 * interval, pager number 1112 and a sent-poll log line. The screen is then stopped, the setting
 * switched off and the screen restarted, which shows the setting is read again on return.
 */
package com.android.itransport;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.android.itransport.activities.CodeActivity;
import com.velraria.itransport3.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * With "show background info" on, the keypad screen shows the service's state and its
 * log; switched off in the settings, the screen hides them when it returns.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundInfoTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void screenShowsTheServiceStateAndLog() throws Exception {
        host.setting("idShowBackgroundInfo", true);
        ActivityController<CodeActivity> controller = host.launch();
        TextView debug = controller.get().findViewById(R.id.tvDebug);
        assertEquals(View.VISIBLE, debug.getVisibility());
        host.waitFor("the service's state and log show", 8000, () -> {
            String text = debug.getText().toString();
            return text.contains("Vervoertjes interval: ") && text.contains("Pager Number: 1112")
                    && text.contains("[Vervoertjes] Sent. ID:");
        });

        // The setting changes only while the screen is stopped, so the check shows that restart
        // and resume read it again.
        controller.pause().stop();
        host.setting("idShowBackgroundInfo", false);
        controller.restart().resume();
        assertEquals(View.GONE, debug.getVisibility());
    }
}
