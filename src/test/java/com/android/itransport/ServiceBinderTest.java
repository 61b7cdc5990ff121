/*
 * Drives CodeService end to end through its AIDL binder while CodeActivity is showing. A Client
 * stub records every callback as a line of text, and the assertions read both those lines and the
 * binder's getters. The steps depend on their order: a transport is dispatched first so the screen
 * and the callbacks have text, then the network is dropped to produce the error, then codes are
 * sent, the polled screen is switched, the settings are pointed at a second DispatchServer, and
 * last the service is stopped. Each wait is a condition handed to host.waitFor with a time limit
 * in milliseconds.
 */
package com.android.itransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.android.itransport.activities.CodeActivity;
import com.android.itransport.aidl.interfaces.ICodeService;
import com.android.itransport.aidl.interfaces.ICodeServiceCallback;
import com.android.itransport.aidl.parcelables.ITransportSettings;
import com.android.itransport.classes.GlobalVariables;
import com.android.itransport.utility.Logging;
import com.velraria.itransport3.R;

import dispatch.DispatchServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A client of CodeService's binder registers and unregisters a callback, reads the getters,
 * sends codes, barcodes and code-button codes (retried until the server takes them), switches the
 * polled screen, applies new settings and stops the service.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceBinderTest {
    @Rule
    public final Host host = new Host();
    /**
     * The second server is kept in a field so that tearDown stops it even when an assertion fails
     * before the end.
     */
    private DispatchServer otherServer;

    @After
    public void tearDown() {
        if (otherServer != null) {
            otherServer.stop();
        }
    }

    /** What the service reported to the client, one "kind: text" line per callback. */
    private static class Client extends ICodeServiceCallback.Stub {
        /**
         * If callbacks are added from another thread while the test thread streams over the list,
         * a copy-on-write list lets both happen without a ConcurrentModificationException.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        @Override public void newSettingsLoadedCallback(ITransportSettings settings) { calls.add("settings"); }
        @Override public void responseMessageCallback(String message) { calls.add("response: " + message); }
        @Override public void communicatieMessageCallback(String message) { calls.add("communicatie: " + message); }
        @Override public void debugMessageCallback(String message) { calls.add("debug: " + message); }
        @Override public void errorMessageCallback(String message, boolean show) { calls.add("error: " + message + " " + show); }
        @Override public void serviceRunningCallback(boolean running) { calls.add("running: " + running); }
        @Override public void removeProcessBarCallback() { calls.add("progress"); }

        /**
         * This is a prefix match, so a check needs only the start of a line; for example,
         * got("running: true") matches only the line added by serviceRunningCallback(true).
         */
        boolean got(String start) {
            return calls.stream().anyMatch(c -> c.startsWith(start));
        }
    }

    @Test
    public void aClientDrivesTheServiceThroughItsBinder() throws Exception {
        // The retrieve settings are in seconds, so a value of 1 keeps the poll intervals, and the
        // waits below, short.
        host.setting("idRetrieve0", "1");
        host.setting("idRetrieve1", "1");
        host.dispatch("1112", "Bed 12 from ward 3 to X-ray#TG#");
        CodeActivity screen = host.launch().get();
        TextView response = screen.findViewById(R.id.tvResponse);
        host.waitFor("the transport on screen", 10000, () -> response.getText().toString().contains("Bed 12 from ward 3 to X-ray"));

        // onBind(null) on the running service instance gives its binder, and asInterface wraps it
        // so every call goes through the AIDL interface as a real client's would.
        ICodeService service = ICodeService.Stub.asInterface(host.service.get().onBind(null));
        Client client = new Client();
        service.registerCallback(client);
        // host.idle() lets work queued by the registration run before the recorded callbacks are
        // checked.
        host.idle();
        assertTrue(client.got("response: " + response.getText()));
        // The communicatie text holds two times, each as (HH:MM:SS): the time of the last poll and
        // the time after GPS.
        assertTrue(client.calls.stream().anyMatch(c -> c.matches("communicatie: \\(\\d\\d:\\d\\d:\\d\\d\\) GPS:\\(\\d\\d:\\d\\d:\\d\\d\\)")));
        assertTrue(client.got("debug: Info generated on"));
        assertTrue(client.got("running: true"));
        assertTrue(service.getDebugMessage().contains("Pager Number: 1112"));
        assertTrue(service.getDateCreated().matches("\\(\\d\\d:\\d\\d:\\d\\d\\)"));

        // The network goes away: the error is there to read, and a client (re)starting the service gets it.
        host.network(false);
        TextView error = screen.findViewById(R.id.tvError);
        host.waitFor("the connection error", 8000, () -> error.getText().toString().startsWith("Error: No WIFI"));
        assertEquals("Error: No WIFI or Internet connection available!", service.getErrorMessage());
        // Offline no poll succeeds, so the time of the last one stays as the screen shows it.
        assertEquals(((TextView) screen.findViewById(R.id.tvCommunicatieTijd)).getText().toString(), service.getTimeMessage());
        // Restarting the service with the current settings makes it report the stored error to the
        // registered client, with show set to true.
        service.startService(settings());
        host.idle();
        assertTrue(client.got("error: Error: No WIFI or Internet connection available! true"));
        host.network(true);
        service.unregisterCallback(client);
        // The count is taken after unregistering, so a second startService that adds no line shows
        // that the client gets no more callbacks.
        int reported = client.calls.size();
        service.startService(settings());
        host.idle();
        assertEquals(reported, client.calls.size());

        service.sendCode("115");
        // The barcode text is passed on unchanged and must appear verbatim in the server's log.
        service.sendBarcode("SVRyLzEyMzQ1Njc=");
        host.waitFor("the code and the barcode at the server", 10000, () -> host.log().contains("Handheldresponse handheldnr=1112 antwoord=115")
                && host.log().contains("SendBarcode pagernumber=1112 scannedbarcode=SVRyLzEyMzQ1Njc="));

        // Pager 1112 is no code-button device yet: the server refuses (the app's log, which "show background
        // info" shows, says so), and the app keeps trying until the dispatcher adds the device.
        service.sendButtonCode("7", 1);
        host.waitFor("a refused SendCode", 10000, () -> Logging.LogOutput().contains("[SendCode] Error"));
        // The next try waits a poll interval (1 s) on the main looper's clock, which stands still here.
        host.run(500);
        // Exactly one refusal so far, because run(500) does not reach the 1 s retry while the
        // looper clock stands still. Splitting with limit -1 keeps empty parts at the ends, so the
        // piece count minus one is the match count; one match gives two pieces.
        assertEquals(1, Logging.LogOutput().split("\\[SendCode\\] Error", -1).length - 1);
        assertFalse(host.log().contains("SendCode imei=1112"));
        // The device is added directly at the address the app is using, as the dispatcher would
        // do, so the pending retry can succeed.
        new Soap(GlobalVariables.Settings.getServerAddress()).AddCodeButtonDevice("1112", "Porter handheld", 4);
        host.waitFor("the retried SendCode accepted", 10000, () -> {
            // Each check moves the main looper on by 250 ms, so the retry's delay passes while the
            // test waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return host.log().contains("SendCode imei=1112 code=7 codebuttonid=1");
        });

        // Transport polling runs for the keypad screen, and setActivity(2) moves the service over
        // to button polling.
        assertTrue(GlobalVariables.VervoertjesRunning && !GlobalVariables.ButtonRetrieveRunning);
        service.setActivity(2);
        assertTrue(!GlobalVariables.VervoertjesRunning && GlobalVariables.ButtonRetrieveRunning);

        // The server is started on port 0 and then asked for its port, so the address below uses
        // the port it reports, and the same data file gives it the same pagers.
        otherServer = DispatchServer.start(0, new File("stubs/server/dispatch.data"));
        host.setting("idServerAddress", "http://127.0.0.1:" + otherServer.port() + "/");
        // setSettings applies the stored settings, now with the new address, to the running
        // service, so the next code goes to the new server.
        service.setSettings(settings());
        service.sendCode("121");
        host.waitFor("the code at the new server", 10000, () -> Host.http(otherServer, "GET", "/log").contains("Handheldresponse handheldnr=1112 antwoord=121"));
        // The first server must not see this code, which shows the old address is no longer used.
        assertFalse(host.log().contains("antwoord=121"));

        // Stopping must clear the started flag, release the wake lock and remove every
        // notification.
        service.stopService();
        host.idle();
        assertFalse(GlobalVariables.ServiceStarted);
        assertFalse(GlobalVariables.WakeLock.isHeld());
        assertTrue(shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    /** The settings as a client reads them from the settings screen's store. */
    private ITransportSettings settings() {
        // A new object is built from the app's default SharedPreferences on each call, so it picks
        // up keys changed since the last call, such as a new idServerAddress.
        return new ITransportSettings(PreferenceManager.getDefaultSharedPreferences(host.app));
    }
}
