/*
 * Drives the button mode against the dispatch server. The settings give a 2 by 2 grid and app
 * action password 4321, and the launcher starts while offline, so the grid's poll can only fail.
 * The test then reloads with settings password 1111, toggles the language, and sends one action of
 * each kind: options, confirm and amount, plus a URL action. Finally it shrinks the grid to one
 * row across a pause, checking that the wake lock and the poll follow the screen, and quits. The
 * helpers read and press grid buttons by their text and press Send.
 */
package com.android.itransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.itransport.activities.BrowserActivity;
import com.android.itransport.activities.ButtonActivity;
import com.android.itransport.activities.CodeActivity;
import com.android.itransport.classes.GlobalVariables;
import com.velraria.itransport3.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * With function Button the launcher opens the grid of the server's app actions; the language
 * button, the options, confirm, amount and URL actions, the response shown, the fall back to the
 * grid, the poll started once the service runs, and the menu (reload 1111, Quit).
 */
@RunWith(RobolectricTestRunner.class)
public class ButtonsTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void buttonScreenShowsAndSendsTheServersAppActions() throws Exception {
        host.setting("idFunction", "Button");
        host.setting("idAppActionPassword", "4321");
        host.setting("idPushButtonColumns", "2");
        host.setting("idPushButtonRows", "2");
        host.network(false);
        // As can happen on a device, the screens are up before the service the launcher starts is created:
        // the grid's poll starts once the service says it runs. Offline, a poll only counts a connection error.
        Robolectric.buildActivity(CodeActivity.class).setup();
        // host.next also idles, and that idle creates the service the launcher asked for; the
        // grid's poll starts only after that.
        ActivityController<ButtonActivity> controller = host.next(ButtonActivity.class);
        ButtonActivity screen = controller.get();
        // The grid stays empty because nothing could be loaded.
        host.waitFor("the grid polled", 10000, () -> GlobalVariables.ButtonErrorCount >= 1);
        assertEquals(List.of(), names(screen));

        host.network(true);
        host.password(screen, "1234");
        // Any password but 1111 is refused with a toast, and the grid stays as it was.
        assertEquals("Invalid password.", ShadowToast.getTextOfLatestToast());
        host.password(screen, "1111");   // the next poll is 7 s away: the grid is the reload's
        // Four buttons fit the 2 by 2 grid of the settings.
        host.waitFor("the reloaded grid", 10000, () -> names(screen).equals(List.of("Transport done", "Call porter", "Beds free", "Schedule")));
        // The ibLaguage button gives each button its other name. The second press below restores
        // the English names that the clicks by name look up.
        screen.findViewById(R.id.ibLaguage).performClick();
        host.idle();
        assertEquals(List.of("Rit klaar", "Roep porter", "Bedden vrij", "Rooster"), names(screen));
        screen.findViewById(R.id.ibLaguage).performClick();
        host.idle();

        // Options: the checked one is sent, the server's response shows, and after 30 s the grid returns.
        click(screen, "Transport done");
        // The options list has replaced the grid's buttons as the layout's first child.
        ListView options = (ListView) ((ViewGroup) screen.findViewById(R.id.rlButtonActivity)).getChildAt(0);
        // populateItems makes the ListView create its rows, so they can be counted and searched
        // without a layout pass.
        shadowOf(options).populateItems();
        assertEquals(2, options.getChildCount());
        assertNotNull(shadowOf(options).findItemContainingText("Wheelchair"));
        // Only Bed is checked, so the request carries just its DONE description with ExtidAddress
        // A1.
        shadowOf(options).findItemContainingText("Bed").findViewById(R.id.cbOption).performClick();
        send(screen);
        // Password 4321 and device 1112 come from the settings, WARD1 is the request address, and
        // uielement 1 is the element of Transport done.
        host.waitFor("the options sent", 10000, () -> host.log().contains("AppAction extidappstaff=APPACTION password=4321 devicenumber=1112"
                + " address=WARD1 actions=[Code=DONE MaxT=1 ExtidAddress=A1 UICount=0] uielement=1"));
        TextView top = screen.findViewById(R.id.tvTopRSS);
        host.waitFor("the response on top", 10000, () -> top.getText().toString().equals("Received DONE (1) x0"));
        // Advances the looper's clock past the 30 s timeout without waiting in real time; the four
        // buttons are then back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
        assertEquals(4, names(screen).size());

        // Confirm: asks, sends with the action's parameter, shows the server's response.
        click(screen, "Call porter");
        TextView question = screen.findViewById(R.id.tvQuestion);
        assertEquals("Are you sure?", question.getText().toString());
        send(screen);
        // The code CALL:5 and MaxT 5 come from the action's parameter.
        host.waitFor("the confirmed action sent", 10000, () -> host.log().contains("actions=[Code=CALL:5 MaxT=5 ExtidAddress= UICount=0] uielement=2"));
        // This response comes as a toast, whereas the options response showed in tvTopRSS.
        host.waitFor("the response toast", 10000, () -> Host.infoToast().equals("Received CALL:5 (5) x0"));

        // Amount: above the maximum is refused, a valid amount is sent.
        click(screen, "Beds free");
        // The question shows the maximum of 9. Entering 12 is refused on the screen and nothing is
        // sent.
        assertEquals("Number of beds? Max 9", question.getText().toString());
        EditText amount = screen.findViewById(R.id.etInput);
        amount.setText("12");
        send(screen);
        assertEquals("Invalid amount", ShadowToast.getTextOfLatestToast());
        amount.setText("3");
        send(screen);
        // The amount 3 goes out as UICount; WARD2 appears in the code, as ExtidAddress and as the
        // request address.
        host.waitFor("the amount sent", 10000, () -> host.log().contains("address=WARD2 actions=[Code=BEDS:2|WARD2 MaxT=2 ExtidAddress=WARD2 UICount=3] uielement=3"));

        click(screen, "Schedule");
        // A URL action opens BrowserActivity with the address in its url extra.
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://127.0.0.1/schedule", browser.getStringExtra("url"));

        // Away on the settings screen the device may sleep and the grid is not polled; back with one row,
        // the grid holds two buttons.
        PowerManager.WakeLock awake = ReflectionHelpers.getField(screen, "wakeLock");
        // Set before the pause, so the resumed screen rebuilds with one row.
        host.setting("idPushButtonRows", "1");
        controller.pause();
        host.idle();
        // While paused, the screen holds no wake lock and the poll is stopped.
        assertFalse(awake.isHeld());
        assertFalse(GlobalVariables.ButtonRetrieveRunning);
        controller.resume();
        host.idle();
        assertTrue(awake.isHeld() && GlobalVariables.ButtonRetrieveRunning);
        // One row of two columns leaves room for the first two actions only.
        assertEquals(List.of("Transport done", "Call porter"), names(screen));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.quit));
        assertTrue(GlobalVariables.CloseApp && screen.isFinishing());
        // Destroying the screen must unregister its receiver; the check asks whether any receiver
        // still matches the new-app-actions broadcast.
        controller.pause().stop().destroy();
        assertFalse("a closed grid takes no broadcasts",
                shadowOf(host.app).hasReceiverForIntent(new Intent("com.android.itransport.broadcast.ACTION_NEWAPPACTIONS")));
    }

    /** The names on the grid's buttons, in order. */
    private static List<String> names(ButtonActivity screen) {
        ViewGroup grid = screen.findViewById(R.id.rlButtonActivity);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only Button children count, so the options list or other views in the grid are
            // skipped.
            if (grid.getChildAt(i) instanceof Button button) {
                names.add(button.getText().toString());
            }
        }
        return names;
    }

    /**
     * Presses the first button whose text matches exactly, then idles so the click's work is done
     * before the test goes on. If none matches, it fails and lists the names present.
     */
    private void click(ButtonActivity screen, String name) {
        ViewGroup grid = screen.findViewById(R.id.rlButtonActivity);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (child instanceof Button button && button.getText().toString().equals(name)) {
                button.performClick();
                host.idle();
                return;
            }
        }
        throw new AssertionError("No button " + name + " on " + names(screen));
    }

    /**
     * btSend serves the options, confirm and amount screens alike.
     */
    private void send(ButtonActivity screen) {
        screen.findViewById(R.id.btSend).performClick();
        host.idle();
    }
}
