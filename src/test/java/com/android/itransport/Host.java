/*
 * A JUnit rule shared by the tests that acts for Android, the device and the dispatch server
 * around the app under Robolectric. Before each test it starts a DispatchServer on a free port
 * from the data file and writes its address and pager number 1112 into the settings. It also
 * registers the binder of a CodeService that is built but not yet created. Robolectric only
 * records startService calls, so runStartedServices, which idle and waitFor both call, creates and
 * starts those services; tests move time forward through these methods.
 */
package com.android.itransport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.itransport.activities.CodeActivity;
import com.android.itransport.activities.ExternLoginActivity;
import com.velraria.itransport3.R;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import dispatch.DispatchServer;

/**
 * The host's part of a test (shared/NOTES.md), as a rule of the test: what Android, the device and
 * the dispatcher do for the app. It starts the server stand-in, points the settings at it, grants the
 * manifest's permissions, brings the network up, creates the services the app starts and hands over
 * the binder it binds.
 */
public class Host extends ExternalResource {
    public Application app;
    public DispatchServer server;
    public ServiceController<CodeService> service;
    /**
     * Whether service.create has run. CodeService is created once per run, and after a stop it may
     * be created again.
     */
    private boolean serviceCreated = false;

    @Override
    protected void before() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Built but not created; its onCreate runs only when the app first starts it.
        service = Robolectric.buildService(CodeService.class);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WAKE_LOCK, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.DISABLE_KEYGUARD, Manifest.permission.VIBRATE,
                "com.google.android.c2dm.permission.RECEIVE", "com.google.android.c2dm.permission.SEND",
                app.getPackageName() + ".permission.C2D_MESSAGE");
        network(true);
        // Port 0 lets the system pick a free port, which is read back through server.port().
        server = DispatchServer.start(0, new File("stubs/server/dispatch.data"));
        setting("idServerAddress", "http://127.0.0.1:" + server.port() + "/");
        setting("idPagernumber", "1112");
        // onBind is called on the service that is not yet created, so its binder exists before
        // onCreate; Robolectric hands it to any bindService call for that component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CodeService.class), service.get().onBind(null));
    }

    /** Stores a setting as the settings screen would. */
    public void setting(String key, Object value) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        // Booleans are stored as booleans and everything else as its string, as the preference
        // screen stores list and text entries even when they hold numbers: "2", not 2.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value.toString());
        }
        // commit writes at once, before the test goes on.
        editor.commit();
    }

    /** The launcher screen as Android starts it: the service it starts is created before it shows. */
    public ActivityController<CodeActivity> launch() {
        // Only create runs first, so CodeService is created and started between the screen's
        // onCreate and onStart.
        ActivityController<CodeActivity> screen = Robolectric.buildActivity(CodeActivity.class).create();
        runStartedServices();
        screen.start().resume().visible();
        idle();
        return screen;
    }

    /** Starts what the app asked to start: CodeService, and the push service's intent service. */
    public void runStartedServices() {
        Intent intent;
        // getNext removes each intent, so a start is handled once; the loop also picks up services
        // started by the ones it has just started.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.equals(CodeService.class.getName())) {
                // A repeated start of CodeService only delivers another onStartCommand, as for a
                // running service on a device.
                if (!serviceCreated) {
                    serviceCreated = true;
                    service.create();
                }
                // startCommand(0, 1): no flags, and start id 1 every time.
                service.withIntent(intent).startCommand(0, 1);
            } else if (name.equals(GCMIntentService.class.getName())) {
                // Each push intent gets a fresh GCMIntentService, created and started at once.
                Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
            }
        }
        // A stop through stopService or stopSelf destroys the service, so a later start creates it
        // anew.
        boolean stopped = shadowOf(app).getNextStoppedService() != null;
        if (serviceCreated && (stopped || shadowOf(service.get()).isStoppedBySelf())) {
            service.destroy();
            serviceCreated = false;
        }
    }

    /** Runs the main looper and the started services until the condition holds; fails after the time. */
    public void waitFor(String what, long millis, BooleanSupplier condition) {
        // Real time, not looper time: the app's background threads, such as its HTTP calls, need
        // wall-clock time to finish.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition that already holds passes even when the
            // time is up.
            assertTrue("Timed out waiting for: " + what, System.currentTimeMillis() < end);
            try {
                // The short sleep lets worker threads progress between idles.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app run for that long. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition is the end time itself; the extra 5000 ms keeps waitFor's own limit from
        // failing first.
        waitFor("nothing", millis + 5000, () -> System.currentTimeMillis() >= end);
    }

    public void idle() {
        // The second idle handles what the services posted while being created and started.
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's networks: its WLAN connected or not, its mobile data off. */
    public void network(boolean connected) {
        ShadowConnectivityManager shadow = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Cleared first, so only these two networks exist: Wi-Fi on or off, and mobile always
        // disconnected.
        shadow.clearAllNetworks();
        shadow.setNetworkInfo(ConnectivityManager.TYPE_WIFI, networkInfo(ConnectivityManager.TYPE_WIFI, "WIFI", connected));
        shadow.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, networkInfo(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
    }

    private static NetworkInfo networkInfo(int type, String typeName, boolean connected) {
        // DetailedState and State both follow connected; subtype 0, and the network is marked
        // available.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // The type name is set by reflection, for app code that reads getTypeName.
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        return info;
    }

    /** The dispatcher hands the handheld a transport. */
    public void dispatch(String pager, String text) {
        // Pager and text are URL-encoded, so spaces and the # of a code such as #TG# arrive
        // intact.
        http("POST", "/dispatch?pager=" + encode(pager) + "&text=" + encode(text));
    }

    /** What the server recorded of the app's calls. */
    public String log() {
        // The log grows over a test, so the tests look for lines with contains.
        return http("GET", "/log");
    }

    public String http(String method, String path) {
        return http(server, method, path);
    }

    /** A plain HTTP call of a server stand-in: the dispatcher's side. */
    public static String http(DispatchServer server, String method, String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
            connection.setRequestMethod(method);
            // getInputStream throws on an error status. The IOException becomes unchecked, so
            // lambdas inside waitFor can call this.
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The push service delivers a message of that type. */
    public void push(String type) {
        // setPackage limits the broadcast to this app's receivers; the message carries only the
        // type extra.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("type", type));
    }

    /** The text of the app's own toast (InfoToast) shown last. */
    public static String infoToast() {
        // The text is read from the toast view's R.id.text; with no toast, or no view, the result
        // is an empty string.
        View view = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        return view == null ? "" : ((TextView) view.findViewById(R.id.text)).getText().toString();
    }

    /** The user types a name and a password into the mail login and presses Log in. */
    public void logIn(ExternLoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.etUsername)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        // The click only starts the check; callers wait for its result themselves.
        login.findViewById(R.id.btLogin).performClick();
    }

    /** The menu's Settings on a screen, the password typed into its dialog, Ok. */
    public void password(Activity screen, String password) {
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.preferences));
        // The latest dialog is the one the Settings item has just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so the dialog's Ok work, such as a reload, runs before the caller checks.
        idle();
    }

    public static String encode(String text) {
        // Form encoding in UTF-8, so a space becomes +.
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    /** The activity Android would show next, as the app asked for it. */
    public <T extends Activity> ActivityController<T> next(Class<T> type) {
        // Takes the start off the queue, so each call uses up one started activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue("Expected " + type.getSimpleName() + " to start, got " + intent,
                intent != null && type.getName().equals(intent.getComponent().getClassName()));
        // Built from the app's own intent, so its extras reach the activity; setup runs through
        // create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    @Override
    protected void after() {
        // Runs after every test, including tests such as CodesTest that stopped the server
        // themselves.
        server.stop();
    }
}
