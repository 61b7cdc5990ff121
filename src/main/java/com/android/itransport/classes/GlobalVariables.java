/*
 * Holds the application's shared state as public static fields. These cover settings, notification
 * and location handles, the web service client, interval, flag and counter values for several
 * periodic jobs, the loaded actions and mails with the current selections, and values for external
 * mail. Initialize creates the six task objects from a context, Shutdown cancels them, and
 * RefreshSettings rebuilds Settings from the default shared preferences. Other classes, such as
 * the list adapters, read these fields directly.
 */
package com.android.itransport.classes;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.android.itransport.CommandDecomposer;
import com.android.itransport.Soap;
import com.android.itransport.aidl.parcelables.ITransportSettings;
import com.android.itransport.constants.ActivityConstants;
import com.android.itransport.scheduler.AppActionTask;
import com.android.itransport.scheduler.DebugTask;
import com.android.itransport.scheduler.ExternTask;
import com.android.itransport.scheduler.GpsTask;
import com.android.itransport.scheduler.PushTask;
import com.android.itransport.scheduler.VervoertjesTask;
import com.velraria.itransport3.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

public class GlobalVariables {
    /**
     * Null until RefreshSettings assigns it. Both list adapters read the character size from it on
     * every row.
     */
    public static ITransportSettings Settings;
    public static CharSequence NotificationContentTitle;
    public static CharSequence NotificationContentText;
    public static Intent NotificationIntentMessage;
    public static Notification MessageNotification;
    public static Context NotificationMessageContext;
    public static PendingIntent NotificationContentIntentMessage;
    public static NotificationManager NotificationManager;
    public static LocationManager GlobalLocationManager;
    public static LocationListener GlobalLocationListener;
    public static PowerManager.WakeLock WakeLock;
    public static boolean CloseApp = false;
    public static boolean StandbyApp = false;
    public static Activity CurrentActivity = null;
    public static String SoapUrl = "https://service.example/testws/webservice_ent.asmx";
    public static String Imei = "Not yet initialized.";
    public static Date ServiceCreationDate;
    public static int CurrentActivityNumber = ActivityConstants.ACTIVITY_CODE;
    /**
     * One Timer, created when the class loads and shared through this field.
     */
    public static Timer Scheduler = new Timer();
    public static boolean RemoteSettingsLoaded = false;
    public static boolean RemoteSettingsLoading = false;
    public static Soap Soap = null;
    public static boolean ServiceStarted = false;
    public static long[] VibratePatern = { 100, 200, 100, 500, 100, 200, 100, 500 };
    public static CommandDecomposer CommandDecomposer = new CommandDecomposer();
    public static boolean ShowProgressBar = false;
    public static int SetPreference = 0;
    /**
     * The six task fields stay null until Initialize runs.
     */
    public static DebugTask DebugTask = null;
    public static GpsTask GpsTask = null;
    public static PushTask PushTask = null;
    public static VervoertjesTask VervoertjesTask = null;
    public static AppActionTask ButtonTask = null;
    public static ExternTask ExternTask = null;

    //Global Errors
    public static boolean CommunicationError = false;
    public static boolean SendingCodeError = false;
    public static boolean SendingBarCodeError = false;
    public static int ErrorMessageCount = 0;

    //Globals
    public static String SendingCode = "-1";
    public static String SendingBarCode = "-1";
    public static boolean PushRegistered = false;
    public static String PushRegistrationId = "";
    /**
     * Starts at the time the class loads, not at the first push.
     */
    public static Date LastPushReceivedDate = new Date();
    public static int PushWaitTime = 540000;
    public static int PushCheckInterval = 5000;
    public static boolean PushCheckRunning = false;
    public static boolean UsingPush = false;
    public static boolean PushFailed = false;

    //Vervoertjes globals
    public static int VervoertjesInterval = 5000;
    /**
     * Created during class initialisation with no explicit Looper, so it binds to the thread that
     * first loads GlobalVariables. That thread must have a Looper, such as the main thread.
     */
    public static Handler VervoertjesHandler = new Handler();
    public static boolean VervoertjesRunning = true;
    public static int VervoertjesErrorCount = 0;
    public static boolean VervoertjesSending = false;
    public static int VervoertjesAmountOfTries = 0;
    public static int VervoertjesBeforeErrorInterval = 0;
    public static int VervoertjesCountId = 1;
    public static int VervoertjesTaskInterval = 0;
    public static String Endstring = "";

    //Debug globals
    public static int DebugInterval = 3000;
    public static boolean DebugTimerRunning = false;

    //Appaction globals
    public static int ButtonsRetrieveInterval = 7000;
    public static boolean ButtonRetrieveRunning = true;
    public static int ButtonErrorCount = 0;
    public static boolean ButtonSending = false;
    public static int ButtonRetrieveTryCount = 0;
    public static int ButtonRetrieveIntervalBeforeError = 0;
    public static int ButtonCountId = 1;
    /**
     * Computed once at class load from the initial value, so 7000 - 1 gives 6999. Later changes to
     * ButtonsRetrieveInterval do not update it.
     */
    public static int ButtonTaskInterval = ButtonsRetrieveInterval - 1;

    //GPS globals
    public static int GpsInterval = 20000;
    public static boolean GpsRunning = false;
    public static Location LastKnownLocation = null;
    public static boolean LocationChanged = false;
    public static boolean RequestingGpsUpdate = false;
    public static boolean GpsSending = false;
    public static GpsBuffer GpsBuffer = new GpsBuffer();

    public static CharSequence NotificationTickerText = "Dispatcher";
    public static Date LastNotificationDate = new Date();
    /**
     * AppAction equality uses id only, so contains, indexOf and remove on this list match any
     * entry with the same id.
     */
    public static ArrayList<AppAction> LoadedAppActions = new ArrayList<AppAction>();
    public static AppAction SelectedAppAction = null;
    public static int AppActionLanguage = 0; //0: names, otherwise alternate names

    //Extern globals
    public static ArrayList<ExternMail> ExternMailList = new ArrayList<ExternMail>();
    public static ExternMail SelectedExternMail = null;
    public static String ExternUrl = "";
    public static String ExternUsername = "";
    public static String ExternPassword = "";
    public static boolean ExternAutoLogon = false;
    public static boolean ExternValidating = false;
    public static boolean ExternValidated = false;
    public static WSResult ExternValidateResult = null;
    public static boolean ExternAccessedMail = false;
    public static int ExternInterval = 15000;
    public static boolean ExternRunning = true;
    public static int ExternErrorCount = 0;
    public static boolean ExternSending = false;
    public static int ExternAmountOfTries = 0;
    public static int ExternBeforeErrorInterval = 0;
    public static int ExternCountId = 1;
    public static int ExternTaskInterval = 0;
    public static String ExternError = "";
    public static String ExternSyncDate = "0001-01-01T00:00:00.000";

    public static void Initialize(Context context) {
        // Each call builds six new task objects on the given context and overwrites the fields. It
        // does not cancel the previous ones, which only Shutdown does.
        DebugTask = new DebugTask(context);
        GpsTask = new GpsTask(context);
        PushTask = new PushTask(context);
        VervoertjesTask = new VervoertjesTask(context);
        ButtonTask = new AppActionTask(context);
        ExternTask = new ExternTask(context);
    }

    public static void Shutdown() {
        // Needs Initialize to have run first, since each task field is null before that.
        DebugTask.cancel();
        GpsTask.cancel();
        PushTask.cancel();
        VervoertjesTask.cancel();
        ButtonTask.cancel();
        ExternTask.cancel();
    }

    public static void RefreshSettings(Context context) {
        // With readAgain false, defaults from the preferences XML are written only if they have
        // not been applied before, so values already stored are kept.
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Each call assigns a new settings object, so a reference taken earlier still points to
        // the previous one. setSharedPreferences then hands the same preferences to it again.
        Settings = new ITransportSettings(prefs);
        Settings.setSharedPreferences(prefs);
    }
}
