/*
 * Shows the keypad screen before its service exists to check that Code is refused, then waits for
 * the service. It builds a code from a digit, a quick-code button and another digit, removes the
 * last digit with Cancel, and sends. Retrieve0 is set to 2, so the reset after sending shows as a
 * 2000 ms interval. Finally the server is stopped, so the next send fails.
 */
package com.android.itransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.android.itransport.activities.CodeActivity;
import com.android.itransport.classes.GlobalVariables;
import com.velraria.itransport3.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Code opens the keypad (refused until the service runs); digits, a quick code and Cancel
 * build the code; Send sends it (HandheldResponse), resets the poll interval and closes the keypad.
 */
@RunWith(RobolectricTestRunner.class)
public class CodesTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void keypadBuildsAndSendsACode() throws Exception {
        host.setting("idRetrieve0", "2");
        // The screen shows before Android has created the service it asked to start.
        CodeActivity screen = Robolectric.buildActivity(CodeActivity.class).setup().get();
        View code = screen.findViewById(R.id.btCode);
        View keypad = screen.findViewById(R.id.tableRow1);
        code.performClick();
        assertEquals("Service not yet available.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, keypad.getVisibility());

        host.waitFor("the service runs", 10000, () -> GlobalVariables.ServiceStarted);
        code.performClick();
        assertEquals(View.VISIBLE, keypad.getVisibility());
        // Code stays disabled while the keypad is open.
        assertFalse(code.isEnabled());

        TextView entering = screen.findViewById(R.id.tvEnteringCode);
        screen.findViewById(R.id.btSeven).performClick();
        // bt121 adds three digits in one press, so after the zero the code reads 71210.
        screen.findViewById(R.id.bt121).performClick();
        screen.findViewById(R.id.btZero).performClick();
        assertEquals("> 71210", entering.getText().toString());
        screen.findViewById(R.id.btCancel).performClick();
        // Cancel removes only the last digit.
        assertEquals("> 7121", entering.getText().toString());

        // Makes sure the 2000 checked below comes from sending and not from the start.
        assertNotEquals(2000, GlobalVariables.VervoertjesInterval);
        screen.findViewById(R.id.btSend).performClick();
        assertEquals(View.GONE, keypad.getVisibility());
        assertTrue(code.isEnabled());
        assertEquals("> ", entering.getText().toString());
        // Retrieve0 of 2 seconds, in milliseconds.
        assertEquals(2000, GlobalVariables.VervoertjesInterval);
        host.waitFor("the code reaches the server and counts as sent", 10000,
                () -> host.log().contains("Handheldresponse handheldnr=1112 antwoord=7121\n") && GlobalVariables.SendingCode.equals("-1"));

        // With the server down the code is not counted as sent: it stays pending, marked failed.
        host.server.stop();
        code.performClick();
        screen.findViewById(R.id.bt111).performClick();
        screen.findViewById(R.id.btSend).performClick();
        // bt111 enters the code 111, which is the code kept after the failed send.
        host.waitFor("the code kept as failed", 10000, () -> GlobalVariables.SendingCodeError && GlobalVariables.SendingCode.equals("111"));
    }
}
