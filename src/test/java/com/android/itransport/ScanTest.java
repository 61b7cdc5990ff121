/*
 * Installs a scanner app and feeds scan results into the keypad screen as activity results. A
 * six-character result must send nothing, and an ITr/ one is sent as the code after the prefix. A
 * longer plain one goes out as SendBarcode with its Base64 bytes, after which both polling
 * intervals drop to 1000 ms. With the host server stopped, a further scan must stay pending in
 * SendingBarCode with the error flag set. OfflineTest reuses scan and installScanner.
 */
package com.android.itransport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.util.Base64;

import com.android.itransport.activities.CodeActivity;
import com.android.itransport.classes.GlobalVariables;
import com.velraria.itransport3.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;

/**
 * Scan starts the barcode scanner; an "ITr/..." result is sent as a code, another result of more
 * than six characters as a Base64 barcode (SendBarcode), after which polling runs every second.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * The action the Scan button must start, and the intent that the installed scanner is
     * registered for.
     */
    private static final String SCAN = "com.google.zxing.client.android.SCAN";
    @Rule
    public final Host host = new Host();

    @Test
    public void scansAreSentAsCodesOrBarcodes() throws Exception {
        installScanner(host);
        CodeActivity screen = host.launch().get();

        scan(host, screen, "123456");
        scan(host, screen, "ITr/12345");
        // Only 12345 must reach the server, without the ITr/ prefix.
        host.waitFor("the tag's code reaches the server", 10000, () -> host.log().contains("antwoord=12345"));

        scan(host, screen, "WARD3-BED12");
        String barcode = Base64.encodeToString("WARD3-BED12".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        host.waitFor("the barcode reaches the server", 10000, () -> host.log().contains("SendBarcode"));
        // The six-character scan sent nothing.
        assertEquals("Handheldresponse handheldnr=1112 antwoord=12345\n"
                + "SendBarcode pagernumber=1112 scannedbarcode=" + barcode + "\n", host.log());
        // Waited for rather than asserted, since the interval change may come after the send.
        host.waitFor("polling every second", 10000,
                () -> GlobalVariables.VervoertjesInterval == 1000 && GlobalVariables.VervoertjesTaskInterval == 1000);

        // With the server down the barcode is not taken as sent: it stays pending, marked failed.
        host.server.stop();
        scan(host, screen, "WARD4-BED2");
        String pending = Base64.encodeToString("WARD4-BED2".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // The pending value must be the Base64 of this new scan, so the earlier barcode left in
        // SendingBarCode would not pass.
        host.waitFor("the barcode kept as failed", 10000,
                () -> GlobalVariables.SendingBarCodeError && GlobalVariables.SendingBarCode.equals(pending));
    }

    /** The user presses Scan; the scanner app answers with what it read (shared with OfflineTest). */
    static void scan(Host host, CodeActivity screen, String contents) {
        screen.findViewById(R.id.btScan).performClick();
        // The press must have started this scan for a result, with its action and request code
        // pinned.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SCAN, started.intent.getAction());
        assertEquals(0x0000c0de, started.requestCode);
        // The result carries the read text and a format, and host.idle then lets the work it
        // queued run before the caller checks anything.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
        host.idle();
    }

    /** A barcode scanner app is installed on the device (shared with OfflineTest; a Host candidate). */
    static void installScanner(Host host) {
        // Registers the scanner's capture activity for the SCAN action in the default category, so
        // a lookup for that intent finds an app.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.google.zxing.client.android";
        info.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(
                new Intent(SCAN).addCategory(Intent.CATEGORY_DEFAULT), info);
    }
}
