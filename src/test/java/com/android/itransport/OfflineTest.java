/*
 * Turns the host network off, with a 4 s poll and a scanner installed, and checks the offline
 * error. The launcher must show it, post it as notification 2 and broadcast it with errorshow set.
 * A keypad code 115 and a scanned barcode, both sent while offline, must only set the two failure
 * flags, and the server log must stay empty. Once the network returns, the log must hold exactly
 * the code, the Base64 barcode and then 9991, in that order. After that the error must hide.
 */
package com.android.itransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.android.itransport.activities.CodeActivity;
import com.android.itransport.classes.GlobalVariables;
import com.velraria.itransport3.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * Without a network the error and its notification come after a few ticks; a code and a
 * barcode sent meanwhile fail, and when the network returns they are sent again, then "9991".
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {
    /**
     * Exact text, compared against the error line, the notification text and the broadcast extra.
     */
    private static final String ERROR = "Error: No WIFI or Internet connection available!";
    @Rule
    public final Host host = new Host();

    @Test
    public void offlineErrorAndResendWhenTheNetworkReturns() throws Exception {
        // Error notifications closer than 3 s to the previous error are suppressed: poll every 4 s.
        host.setting("idRetrieve0", "4");
        // Registered before the launch, so the Scan press later finds a scanner app to start.
        ScanTest.installScanner(host);
        host.network(false);
        CodeActivity screen = host.launch().get();

        TextView error = screen.findViewById(R.id.tvError);
        // 15000 ms leaves room for several 4 s ticks before the error is required.
        host.waitFor("the offline error shows", 15000, () -> error.getText().toString().equals(ERROR));
        assertEquals(View.VISIBLE, error.getVisibility());
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(2);
        assertNotNull(notification);
        assertEquals(ERROR, shadowOf(notification).getContentText().toString());
        assertTrue("the error's broadcast asks to show it", shadowOf(host.app).getBroadcastIntents().stream()
                .anyMatch(i -> ERROR.equals(i.getStringExtra("errormessage")) && i.getBooleanExtra("errorshow", false)));

        // Presses Code, bt115 and Send; the resend below logs antwoord=115 for this entry.
        screen.findViewById(R.id.btCode).performClick();
        screen.findViewById(R.id.bt115).performClick();
        screen.findViewById(R.id.btSend).performClick();
        ScanTest.scan(host, screen, "WARD3-BED12");
        host.waitFor("the code and the barcode fail", 10000,
                () -> GlobalVariables.SendingCodeError && GlobalVariables.SendingBarCodeError);
        // Nothing reached the server while offline, so both logged items below can only come from
        // the resend.
        assertEquals("", host.log());

        host.network(true);
        // 9991 is the last entry, so once it is logged the code and barcode ahead of it are there
        // too, as the exact log below checks.
        host.waitFor("the failed code and barcode and 9991 are sent", 10000, () -> host.log().contains("antwoord=9991"));
        // The barcode travels as Base64 of its UTF-8 bytes with no line breaks, so the expected
        // log line is built the same way.
        String barcode = Base64.encodeToString("WARD3-BED12".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        assertEquals("Handheldresponse handheldnr=1112 antwoord=115\n"
                + "SendBarcode pagernumber=1112 scannedbarcode=" + barcode + "\n"
                + "Handheldresponse handheldnr=1112 antwoord=9991\n", host.log());
        // Hiding may lag the sends, so it is waited for rather than asserted.
        host.waitFor("the error goes", 10000, () -> error.getVisibility() == View.GONE);
    }
}
