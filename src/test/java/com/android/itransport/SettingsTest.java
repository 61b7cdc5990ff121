/*
 * Walks the settings path on a live CodeActivity. host.password enters a password through the
 * menu, and each outcome is read from the latest toast or from the next started activity. Settings
 * are then changed while the keypad screen is stopped. The test checks which of them take effect
 * when the screen restarts, which only in the service, and which only in screens built afterwards.
 */
package com.android.itransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.util.TypedValue;
import android.widget.Button;

import com.android.itransport.activities.ButtonActivity;
import com.android.itransport.activities.CodeActivity;
import com.android.itransport.activities.ExternLoginActivity;
import com.android.itransport.activities.ExternMailActivity;
import com.android.itransport.activities.Preferences;
import com.android.itransport.classes.GlobalVariables;
import com.velraria.itransport3.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The menu's Settings asks a password (3470 settings, 1254 mail list, 1255 mail login,
 * anything else refused); saved settings apply: background, server address and function when the
 * screen returns, the poll interval in the service, the font size when a screen is made.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void passwordOpensTheSettingsAndSavedSettingsApply() throws Exception {
        ActivityController<CodeActivity> controller = host.launch();
        CodeActivity screen = controller.get();

        host.password(screen, "3471");
        assertEquals("Invalid password.", ShadowToast.getTextOfLatestToast());
        // A wrong password starts nothing, so the queue of started activities is empty.
        assertNull(shadowOf(host.app).getNextStartedActivity());
        host.password(screen, "1254");
        assertEquals(ExternMailActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        host.password(screen, "1255");
        assertEquals(ExternLoginActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        host.password(screen, "3470");
        // The settings screen must be the one that lists the server address.
        Preferences preferences = host.next(Preferences.class).get();
        assertNotNull(preferences.getPreferenceScreen().findPreference("idServerAddress"));

        // Saved on the settings screen while the keypad screen is hidden.
        controller.pause().stop();
        // The address adds a /ward/ path, so it differs from the address in use and the switch
        // shows in GlobalVariables.SoapUrl.
        String address = "http://127.0.0.1:" + host.server.port() + "/ward/";
        host.setting("idBackground", "3");
        host.setting("idServerAddress", address);
        host.setting("idRetrieve0", "3");
        host.setting("idCharSize", "30");
        host.idle();
        // While the screen is stopped, the service keeps the old address, and the new one applies
        // only once the screen returns.
        assertEquals("http://127.0.0.1:" + host.server.port() + "/", GlobalVariables.SoapUrl);
        controller.restart().resume();
        host.idle();

        assertEquals(R.drawable.welkom3, shadowOf(screen.findViewById(R.id.scrollView1).getBackground()).getCreatedFromResId());
        // The service takes up the address later, so the test waits for it instead of asserting at
        // once.
        host.waitFor("the service uses the new address", 10000, () -> address.equals(GlobalVariables.SoapUrl));
        screen.findViewById(R.id.btCode).performClick();
        screen.findViewById(R.id.btFour).performClick();
        screen.findViewById(R.id.btSend).performClick();
        // A Retrieve0 of 3 gives a transport interval of 3000 ms.
        assertEquals(3000, GlobalVariables.VervoertjesInterval);
        // The trailing newline makes the match exact, so antwoord=4 is not confused with a longer
        // code such as 41.
        host.waitFor("the code reaches the server", 10000, () -> host.log().contains("antwoord=4\n"));

        // The font size applies to a screen made after the change, not to the one already made.
        assertEquals(sp(20), ((Button) screen.findViewById(R.id.btOne)).getTextSize(), 0.01f);
        CodeActivity made = Robolectric.buildActivity(CodeActivity.class).setup().get();
        // A screen built now gets the 30 sp stored in idCharSize.
        assertEquals(sp(30), ((Button) made.findViewById(R.id.btOne)).getTextSize(), 0.01f);

        controller.pause().stop();
        host.setting("idFunction", "Button");
        controller.restart().resume();
        // With the function set to Button, the keypad screen starts ButtonActivity when it
        // returns.
        assertEquals(ButtonActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Converts sp to pixels with the app's display metrics, because getTextSize reports pixels; at
     * a scale of 1, sp(20) is 20.
     */
    private float sp(int size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, host.app.getResources().getDisplayMetrics());
    }
}
