/*
 * Runs a long-lived background Android service that holds a partial wake lock and an ongoing
 * notification, polls a server on timers or reacts to GCM push messages, and reports its state to
 * bound clients. All timer state lives in GlobalVariables: each Start/Stop pair schedules or
 * cancels a shared task on GlobalVariables.Scheduler and flips a Running flag, and the polling
 * timers run only while push is off or has failed. Settings arrive from onCreate, the binder stub
 * or a NEWACTIVITY broadcast and pass through SetSettings, which starts or stops GPS and switches
 * between polling and push registration. Clients talk to the service through the ICodeService stub
 * and get updates through RemoteCallbackList callbacks, which this class dispatches only from
 * mHandler. Shutdown releases the receivers, timers, location updates, push registration and wake
 * lock before calling stopSelf.
 */
package com.android.itransport;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.android.itransport.activities.CodeActivity;
import com.android.itransport.aidl.interfaces.ICodeService;
import com.android.itransport.aidl.interfaces.ICodeServiceCallback;
import com.android.itransport.aidl.parcelables.ITransportSettings;
import com.android.itransport.async.ExternGetMailList;
import com.android.itransport.async.GetAppActions;
import com.android.itransport.async.GetMobileSettings;
import com.android.itransport.async.HandheldResponse;
import com.android.itransport.async.SendBarcode;
import com.android.itransport.async.SendCode;
import com.android.itransport.async.Vervoertjes;
import com.android.itransport.classes.GlobalVariables;
import com.android.itransport.classes.GlobalViewText;
import com.android.itransport.constants.ActivityConstants;
import com.android.itransport.scheduler.AppActionTask;
import com.android.itransport.scheduler.DebugTask;
import com.android.itransport.scheduler.ExternTask;
import com.android.itransport.scheduler.GpsTask;
import com.android.itransport.scheduler.PushTask;
import com.android.itransport.scheduler.VervoertjesTask;
import com.android.itransport.utility.BroadcastManager;
import com.android.itransport.utility.Logging;
import com.android.itransport.utility.Utility;
import com.google.android.gcm.GCMRegistrar;
import com.velraria.itransport3.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

/**
 * onCreate does the whole setup and starts work at once, and onStart only reloads settings and
 * restarts work for a boot launch. ShutdownService, or the stub's stopService, tears everything
 * down again.
 */
public class CodeService extends Service {
	int count = 0;

	/**
	 * When the push check is already running, the old task is cancelled and a fresh PushTask is
	 * scheduled in its place, so calling this again restarts the check with a first run 200 ms
	 * later and then every PushCheckInterval milliseconds.
	 */
	private void StartPushCheckTimer(){		
		if (GlobalVariables.PushCheckRunning) {
			GlobalVariables.PushTask.cancel();
			GlobalVariables.PushTask = new PushTask(this.getApplicationContext());
			GlobalVariables.Scheduler.scheduleAtFixedRate(GlobalVariables.PushTask, 200, GlobalVariables.PushCheckInterval);
			GlobalVariables.PushCheckRunning = true;
		} else {
			GlobalVariables.Scheduler.scheduleAtFixedRate(GlobalVariables.PushTask, 200, GlobalVariables.PushCheckInterval);
			GlobalVariables.PushCheckRunning = true;
		}
	}
	
	/**
	 * Leaves a fresh, unscheduled PushTask in the global slot, so the next StartPushCheckTimer can
	 * schedule it straight through its else branch. When the flag is already false the call does
	 * nothing, so stopping twice is harmless.
	 */
	private void StopPushCheckTimer(){
		if (GlobalVariables.PushCheckRunning){
			GlobalVariables.PushTask.cancel();
			GlobalVariables.PushTask = new PushTask(this.getApplicationContext());
			GlobalVariables.PushCheckRunning = false;
		}
	}
	
	/**
	 * Uses the same restart pattern as the push check: a running debug task is always cancelled
	 * and replaced, which resets its phase to a first run 200 ms after this call.
	 */
	private void StartDebugTimer(){
		if (GlobalVariables.DebugTimerRunning) {
			GlobalVariables.DebugTask.cancel();
			GlobalVariables.DebugTask = new DebugTask(this.getApplicationContext());
			GlobalVariables.Scheduler.scheduleAtFixedRate(GlobalVariables.DebugTask, 200, GlobalVariables.DebugInterval);
			GlobalVariables.DebugTimerRunning = true;
		} else {
			GlobalVariables.Scheduler.scheduleAtFixedRate(GlobalVariables.DebugTask, 200, GlobalVariables.DebugInterval);
			GlobalVariables.DebugTimerRunning = true;
		}		
	}
	
	/**
	 * Like the other Stop methods, it swaps in a new unscheduled DebugTask so that a later
	 * StartDebugTimer can schedule that instance directly.
	 */
	private void StopDebugTimer(){
		if (GlobalVariables.DebugTimerRunning){
			GlobalVariables.DebugTask.cancel();
			GlobalVariables.DebugTask = new DebugTask(this.getApplicationContext());
			GlobalVariables.DebugTimerRunning = false;
		}
	}
	
	/**
	 * Compares the broadcast value with the interval the running task was last scheduled at. An
	 * equal value, for example 60000 against 60000, leaves the timer untouched and logs nothing.
	 */
	private void SetVervoertjesTaskInterval(int Interval) {
		if (GlobalVariables.VervoertjesTaskInterval != Interval){
			Logging.AddLog("SetVervoertjesTaskInterval", "Resetting");
			
			// The recorded interval still differs from the new VervoertjesInterval, so
			// StartVervoertjesTimer reschedules a running task and records the new one.
			StartVervoertjesTimer();			
		}
	}
	
	/**
	 * Starts or reschedules the polling timer for the vervoertjes task. A running task is replaced
	 * only when its recorded interval differs from the wanted VervoertjesInterval, so repeated
	 * calls with the same interval cost nothing.
	 */
	private void StartVervoertjesTimer() {
		
		// While push is enabled and has not failed, the whole method does nothing, and the
		// recorded interval keeps its old value.
		if (!GlobalVariables.Settings.usePush() || GlobalVariables.PushFailed) {
			//(re)start Timer
			if (GlobalVariables.VervoertjesRunning) {
				// Example: the task is running at a recorded 60000 ms and sendCode sets
				// VervoertjesInterval to 10000. The values differ, so the old task is cancelled
				// and a new one runs 200 ms later and then every 10000 ms.
				if (GlobalVariables.VervoertjesTaskInterval != GlobalVariables.VervoertjesInterval) {
					GlobalVariables.VervoertjesTask.cancel();
					GlobalVariables.VervoertjesTask = new VervoertjesTask(this.getApplicationContext());
					GlobalVariables.Scheduler.scheduleAtFixedRate(GlobalVariables.VervoertjesTask, 200, GlobalVariables.VervoertjesInterval);
				}
			} else {
				GlobalVariables.Scheduler.scheduleAtFixedRate(GlobalVariables.VervoertjesTask, 200, GlobalVariables.VervoertjesInterval);
				GlobalVariables.VervoertjesRunning = true;
			}
			// Recording the interval the task now runs at is what lets the comparison above skip
			// needless reschedules on later calls.
			GlobalVariables.VervoertjesTaskInterval = GlobalVariables.VervoertjesInterval;
		}
	}
	
	/**
	 * Leaves a fresh VervoertjesTask ready for the unconditional schedule in
	 * StartVervoertjesTimer's else branch.
	 */
	private void StopVervoertjesTimer() {
		if (GlobalVariables.VervoertjesRunning){
			GlobalVariables.VervoertjesTask.cancel();
			GlobalVariables.VervoertjesTask = new VervoertjesTask(this.getApplicationContext());
			GlobalVariables.VervoertjesRunning = false;
		}		
	}

	/**
	 * Polls the app actions (buttons) task on the same rules as the vervoertjes timer: only while
	 * push is off or failed, and rescheduled only when ButtonsRetrieveInterval differs from the
	 * recorded ButtonTaskInterval.
	 */
	private void StartButtonsTimer() {
		if (!GlobalVariables.Settings.usePush() || GlobalVariables.PushFailed) {
			//(re)start Timer
			if (GlobalVariables.ButtonRetrieveRunning) {
				if (GlobalVariables.ButtonTaskInterval != GlobalVariables.ButtonsRetrieveInterval) {
					GlobalVariables.ButtonTask.cancel();
					GlobalVariables.ButtonTask = new AppActionTask(this.getApplicationContext());
					GlobalVariables.Scheduler.scheduleAtFixedRate(GlobalVariables.ButtonTask, 200, GlobalVariables.ButtonsRetrieveInterval);
					GlobalVariables.ButtonRetrieveRunning = true;
				}
			} else {
				GlobalVariables.Scheduler.scheduleAtFixedRate(GlobalVariables.ButtonTask, 200, GlobalVariables.ButtonsRetrieveInterval);
				GlobalVariables.ButtonRetrieveRunning = true;
			}
			GlobalVariables.ButtonTaskInterval = GlobalVariables.ButtonsRetrieveInterval;
		}
	}

	/**
	 * Cancels the buttons task, keeps a fresh AppActionTask ready for the next start and
	 * overwrites the recorded interval.
	 */
	private void StopButtonsTimer() {
		if (GlobalVariables.ButtonRetrieveRunning){
			GlobalVariables.ButtonTask.cancel();
			GlobalVariables.ButtonTask = new AppActionTask(this.getApplicationContext());
			GlobalVariables.ButtonRetrieveRunning = false;
			GlobalVariables.ButtonTaskInterval = 6999;
		}		
	}
	
	private void SetExternTaskInterval(int Interval){
		if (GlobalVariables.ExternTaskInterval != Interval){
			Logging.AddLog("SetVervoertjesTaskInterval", "Resetting");
			
			GlobalVariables.ExternTaskInterval = Interval;
			StartVervoertjesTimer();			
		}
	}
	
	/**
	 * Polls the extern task on the same rules as the vervoertjes timer: it runs only while push is
	 * off or failed, and a running task is replaced only when ExternInterval changed.
	 */
	private void StartExternTimer(){
		if (!GlobalVariables.Settings.usePush() || GlobalVariables.PushFailed) {
			if (GlobalVariables.ExternRunning) {
				if (GlobalVariables.ExternTaskInterval != GlobalVariables.ExternInterval){
					GlobalVariables.ExternTask.cancel();
					GlobalVariables.ExternTask = new ExternTask(this.getApplicationContext());
					GlobalVariables.Scheduler.scheduleAtFixedRate(GlobalVariables.ExternTask, 200, GlobalVariables.ExternInterval);
				}				
			} else {
				GlobalVariables.Scheduler.scheduleAtFixedRate(GlobalVariables.ExternTask, 200, GlobalVariables.ExternInterval);
				GlobalVariables.ExternRunning = true;
			}
			GlobalVariables.ExternTaskInterval = GlobalVariables.ExternInterval;
		}
	}

	/**
	 * Leaves a fresh ExternTask in place, so a later StartExternTimer can schedule it without
	 * cancelling anything.
	 */
	private void StopExternTimer(){
		if (GlobalVariables.ExternRunning){
			GlobalVariables.ExternTask.cancel();
			GlobalVariables.ExternTask = new ExternTask(this.getApplicationContext());
			
			GlobalVariables.ExternRunning = false;
		}
	}
	
	/**
	 * Unlike the polling timers, a running GPS task is always cancelled and rescheduled, whether
	 * or not GpsInterval changed. GpsInterval comes from the SendGPS setting in seconds, so a
	 * setting of 30 gives a run every 30000 ms.
	 */
	private void StartGpsTimer(){
		if (GlobalVariables.GpsRunning){
			GlobalVariables.GpsTask.cancel();
			GlobalVariables.GpsTask = new GpsTask(this.getApplicationContext());
			GlobalVariables.Scheduler.scheduleAtFixedRate(GlobalVariables.GpsTask, 200, GlobalVariables.GpsInterval);
			GlobalVariables.GpsRunning = true;
		} else {
			GlobalVariables.Scheduler.scheduleAtFixedRate(GlobalVariables.GpsTask, 200, GlobalVariables.GpsInterval);
			GlobalVariables.GpsRunning = true;
		}		
	}
	
	/**
	 * Cancels the GPS timer only; location updates from the LocationManager are removed separately
	 * by the callers.
	 */
	private void StopGpsTimer(){
		if (GlobalVariables.GpsRunning){
			GlobalVariables.GpsTask.cancel();
			GlobalVariables.GpsTask = new GpsTask(this.getApplicationContext());
			GlobalVariables.GpsRunning = false;
		}		
	}
	
	/**
	 * Applies a new settings object to the global state. It updates the server address, may fetch
	 * remote settings, starts or stops GPS listening, and switches between push and polling only
	 * when the push setting differs from the current UsingPush state.
	 */
	public void SetSettings(ITransportSettings Settings) {
		//First, set the settings from the activity in the global settings
		GlobalVariables.Settings = Settings;

		// The Soap client is created once, and its URL is reset on every call so that a changed
		// server address takes effect without a new client.
		if (GlobalVariables.Soap == null) GlobalVariables.Soap = new Soap(GlobalVariables.Settings.getServerAddress());
		GlobalVariables.Soap.SetUrl(GlobalVariables.Settings.getServerAddress());
				
		if (GlobalVariables.Settings.getUseNextUpdateSettings()) {
			// RemoteSettingsLoading keeps a second GetMobileSettings request from starting while
			// one is still pending. The request passes the device id and pager number.
			if (!GlobalVariables.Settings.getUseLocalSettings() && !GlobalVariables.RemoteSettingsLoading){
				GlobalVariables.RemoteSettingsLoading = true;
				
				new GetMobileSettings(this.getApplicationContext()).execute(new String[] { GlobalVariables.Imei, GlobalVariables.Settings.getPagerNumber() } );				
			}
			
			//Set the interval in milliseconds
			GlobalVariables.GpsInterval = GlobalVariables.Settings.getSendGPS() * 1000;
			
			// The GPS start and stop below happen only when UseNextUpdateSettings is true. With it
			// false, the current GPS state is left as it is.
			if (GlobalVariables.Settings.getUseGPS()) {
				if (GlobalVariables.GlobalLocationListener == null) {
					GlobalVariables.GlobalLocationListener = new GPSListener();
				}
				
				// RequestingGpsUpdate keeps the listener from being registered with the GPS
				// provider more than once. Times and distances of 0 ask for every fix the provider
				// delivers.
				if (!GlobalVariables.RequestingGpsUpdate){
					GlobalVariables.GlobalLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, GlobalVariables.GlobalLocationListener);
					GlobalVariables.RequestingGpsUpdate = true;
				}
				
				if (!GlobalVariables.GpsRunning) 
					StartGpsTimer();
			}

			// Location updates are removed only if a listener exists, and the GPS timer is stopped
			// inside that same check.
			if (!GlobalVariables.Settings.getUseGPS()) {
				if (GlobalVariables.GlobalLocationListener != null) {
					GlobalVariables.GlobalLocationManager.removeUpdates(GlobalVariables.GlobalLocationListener);		
					GlobalVariables.RequestingGpsUpdate = false;

					if (GlobalVariables.GpsRunning) 
						StopGpsTimer();
				}
			}
		}
		
		// Push setup and teardown run only on a change of state, tracked by UsingPush, so calling
		// SetSettings repeatedly with the same push setting does not register again.
		if (GlobalVariables.Settings.usePush()){
			//Register push
			if (!GlobalVariables.UsingPush){
				// Polling is stopped before the push check starts, so the server is not polled and
				// pushed to at the same time.
				StopVervoertjesTimer();
				StartPushCheckTimer();
				
				GlobalVariables.UsingPush = true;
				
				Logging.AddLog("Push", "Regestering with GCM...");
				
				//Check device
				GCMRegistrar.checkDevice(this.getApplicationContext());
				GCMRegistrar.checkManifest(this.getApplicationContext());
				
				//Register receiver 
				this.registerReceiver(mHandleMessageReceiver, new IntentFilter("com.android.itransport.DISPLAY_MESSAGE"), getReceiverPermission(), null);
				
				//Register application with GCM
				GCMRegistrar.register(this.getApplicationContext(), "YOUR_GCM_SENDER_ID");
				
				// Right after register the id is often still empty. The id that arrives later
				// comes through mHandleMessageReceiver as an "=itr=" message.
				GlobalVariables.PushRegistrationId = GCMRegistrar.getRegistrationId(this.getApplicationContext());
				
				if (GlobalVariables.PushRegistrationId.equals(""))
					Logging.AddLog("Push", "Waiting for registrationid...");
				else
					Logging.AddLog("Push", "Registrationid received: " + GlobalVariables.PushRegistrationId);
				
				//The registrationid is sent to the server once it arrives in the message receiver
			}
		} else {
			// Turning push off unregisters from GCM and falls back to polling.
			// StartVervoertjesTimer proceeds here because usePush() is now false.
			if (GlobalVariables.UsingPush) {
				//Unregister push
				GCMRegistrar.unregister(this.getApplicationContext());				
				StopPushCheckTimer();

				StartVervoertjesTimer();
				GlobalVariables.UsingPush = false;
			}
		}
	}
	
	/**
	 * Every bind gets the same stub instance, so all clients share one callback list and one
	 * service state.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return CodeServiceStub;
	}
	
	/**
	 * Builds the permission name from the package, so for a package "a.b" the result is
	 * "a.b.permission.C2D_MESSAGE". Both receivers in this class are registered with it.
	 */
	private String getReceiverPermission() {
		return getPackageName() + ".permission.C2D_MESSAGE";
	}
	
	/**
	 * Handles push messages relayed as DISPLAY_MESSAGE broadcasts. The text in the
	 * "itransportmessage" extra carries a tag that selects the action.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() 
	{
        @Override
        public void onReceive(Context context, Intent intent) 
        {
           // The extra must be present: getExtras() or the string being null would throw here
           // before any tag is checked.
           String newMessage = intent.getExtras().getString("itransportmessage");

			   //If push failed get going...
			   if (GlobalVariables.PushFailed && GlobalVariables.VervoertjesRunning){
				    Logging.AddLog("Push", "Push restored...");
				    
				    // Any push message, whatever its tag, shows that delivery works again. So the
				    // fallback polling started after a failure is stopped and the failure flag is
				    // cleared before the tag is handled.
				    StopVervoertjesTimer();
					GlobalVariables.PushFailed = false;
			   }
			   
			   // The tags are found with contains and checked in this order. The first match wins,
			   // so a text holding two tags is handled only as the earlier one.
			   if (newMessage.contains("=itr=")) {
				   //Registration stuff
    			   GlobalVariables.LastPushReceivedDate = new Date();
    			   Logging.AmountPushMessagesReceived ++;
    			   
    			   // The registration id is everything after the five-character tag, for example
    			   // "=itr=ABC123" gives "ABC123", which assumes the tag sits at the start of the
    			   // text.
    			   GlobalVariables.PushRegistrationId = newMessage.substring(5);

    			   // On the extern screen the device registers under the extern user name, and on
    			   // every other screen under the pager number. The result is kept in
    			   // PushRegistered.
    			   if (GlobalVariables.CurrentActivityNumber == ActivityConstants.ACTIVITY_EXTERN)
    				   GlobalVariables.PushRegistered = GCMServerUtilities.register(context, GlobalVariables.PushRegistrationId, GlobalVariables.ExternUsername, GlobalVariables.Soap);
    			   else 
    				   GlobalVariables.PushRegistered = GCMServerUtilities.register(context, GlobalVariables.PushRegistrationId, GlobalVariables.Settings.getPagerNumber(), GlobalVariables.Soap);
    			   
    			   Logging.AddLog("Push", "Registrationid received: " + GlobalVariables.PushRegistrationId);
    		   } else if (newMessage.contains("=vrt=")){
    			   //Vervoertjes 
    			   Logging.AddLog("Push", "Vervoertjes");
    			   
    			   GlobalVariables.LastPushReceivedDate = new Date();
    			   Logging.AmountPushMessagesReceived ++;
    				
    			   // VervoertjesSending keeps a second fetch from starting while one is still
    			   // running. A push received during a fetch is dropped rather than queued.
    			   if (!GlobalVariables.VervoertjesSending) {
    				   if (GlobalVariables.CurrentActivityNumber != ActivityConstants.ACTIVITY_EXTERN) {
    					   // Each fetch gets the next count id, so if the count is 4 the request
    					   // carries "5". The try counter restarts at 0 for the new fetch.
    					   GlobalVariables.VervoertjesCountId++;
    					   new Vervoertjes(getApplicationContext()).execute(new String[] {GlobalVariables.Settings.getPagerNumber(), Integer.toString(GlobalVariables.VervoertjesCountId) });
    					   GlobalVariables.VervoertjesSending = true;
    					   GlobalVariables.VervoertjesAmountOfTries = 0;
    				   } else {
    					   Logging.AddLog("Push", "Ignoring");
    				   }
    			   }
    		   } else if (newMessage.contains("=png=")){
    			   //Ping
    			   Logging.AddLog("Push", "Ping");
    			   
    			   // A ping only refreshes the last-received time and the message count.
    			   GlobalVariables.LastPushReceivedDate = new Date();
    			   Logging.AmountPushMessagesReceived ++;
    		   } else if (newMessage.contains("=btn=")){
    			   //Buttons
    			   new GetAppActions(getApplicationContext()).execute(new String[0]);
    			   
    			   Logging.AddLog("Push", "Buttons Update");
    			   
    		   } else if (newMessage.contains("=extmail=")) {
    			   Logging.AddLog("Push", "External mail");

    				//External mail
    				if (GlobalVariables.CurrentActivityNumber == ActivityConstants.ACTIVITY_EXTERN) {
    					// Extern mail is fetched with the stored extern credentials, and only
    					// while the extern screen is active.
    					new ExternGetMailList(context).execute( new String[] { GlobalVariables.ExternUsername, GlobalVariables.ExternPassword, GlobalVariables.ExternUrl });
    				} else {
    					Logging.AddLog("Push", "Ignoring");
    				}
    		   } else if (newMessage.contains("=dcn=")) {
    			   //Push disconnected
    			   Logging.AddLog("Push", "Push disconnected...");
    			   
    			   // While push is still wanted and its check is running, the device re-registers
    			   // with GCM. Otherwise it tears down push: it unregisters the receiver, removes
    			   // the device from the server and clears the registered flags.
    			   if (GlobalVariables.PushCheckRunning && GlobalVariables.Settings.usePush()) {
    				   GlobalVariables.PushRegistrationId = GCMRegistrar.getRegistrationId(getApplicationContext());
    				   
    				   if ( GlobalVariables.PushRegistrationId.equals("") || GCMRegistrar.isRegisteredOnServer(getApplicationContext()) ){
    					   Logging.AddLog("Push", "Push reregistering...");
    					   
    					   GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
    					   GlobalVariables.PushRegistrationId = GCMRegistrar.getRegistrationId(getApplicationContext());

    					   Logging.AddLog("Push", "Registrationid received: " + GlobalVariables.PushRegistrationId);
    					   
    					   registerReceiver(mHandleMessageReceiver, new IntentFilter("com.android.itransport.DISPLAY_MESSAGE"), getReceiverPermission(), null);
    				   }
    			   } else {
    				    // unregisterReceiver throws IllegalArgumentException when the receiver is
    				    // not registered, so an earlier unregister does not break the teardown.
    				    try{
    				    	unregisterReceiver(mHandleMessageReceiver);
    				    } catch (IllegalArgumentException iae){
    				    	
    				    }
				
    					// Sends the same device id that onCreate computes, by passing the pager
    					// number to Utility.FindDeviceId.
    					GCMServerUtilities.unregister(getApplicationContext(), GlobalVariables.PushRegistrationId, Utility.FindDeviceId(getBaseContext(), GlobalVariables.Settings.getPagerNumber()), GlobalVariables.Soap);

    				    GlobalVariables.PushRegistered = false;
    					GCMRegistrar.setRegisteredOnServer(getApplicationContext(), false);
    			   }
    		   }
        }
	};

	/**
	 * Binder calls arrive on binder threads, but every client callback is posted to mHandler, so
	 * the RemoteCallbackList broadcasts run one at a time on the handler's thread.
	 */
	private ICodeService.Stub CodeServiceStub = new ICodeService.Stub() {
		@Override
		public void registerCallback(ICodeServiceCallback ServiceCallback) throws RemoteException {
			// A null callback is ignored rather than registered.
			if (ServiceCallback != null)
			{
				mCallbacks.register(ServiceCallback);
				
				// A newly registered client gets the current response, timing, debug and started
				// state at once instead of waiting for the next change.
				SendResponseMessage( GlobalViewText.CodeActivityResponseText );
				SendCommunicatieMessage( GlobalViewText.CodeActivityRightUnderTimesText );
				
				Utility.GenerateDebugMessage(getApplicationContext());
				SendDebugMessage( GlobalViewText.CodeActivityDebugText );
				
				SendServiceStarted( GlobalVariables.ServiceStarted );
			}
		}

		@Override
		public void unregisterCallback(ICodeServiceCallback ServiceCallback) throws RemoteException {
			// mCallbacks matches on the callback's binder, so the proxy passed here must wrap the
			// same remote object that was registered.
			if (ServiceCallback != null) mCallbacks.unregister(ServiceCallback);
		}

		@Override
		public String getErrorMessage() throws RemoteException {
			return GlobalViewText.CodeActivityErrorText;
		}

		@Override
		public String getDebugMessage() throws RemoteException {
			return GlobalViewText.CodeActivityDebugText;
		}

		@Override
		public String getTimeMessage() throws RemoteException {
			// The text has the form "(hh:mm:ss) GPS:(hh:mm:ss)", built from the last vervoertjes
			// time and the last GPS time.
			return GlobalViewText.CodeActivityRightUnderVervoertjesText + " GPS:" + GlobalViewText.CodeActivityRightUnderLastGpsText;
		}
		
		@Override
		public String getDateCreated() throws RemoteException {
			// ServiceCreationDate is set in onCreate, so it is available to any bound client.
			Date d = GlobalVariables.ServiceCreationDate;

			NumberFormat f = new DecimalFormat("##00");

			// "##00" pads each field to at least two digits, so 9:05:03 local time becomes
			// "(09:05:03)".
			return "(" + f.format(d.getHours()) + ":" + f.format(d.getMinutes()) + ":" + f.format(d.getSeconds()) + ")";
		}

		@Override
		public void setVervoertjesTimerInterval(int MilliSecondsInterval) throws RemoteException {
			//Not used
		}

		// Also has no effect. GpsInterval is only derived from the SendGPS setting in SetSettings
		// and startThisService.
		@Override
		public void setGpsTimerInterval(int MilliSecondsInterval) throws RemoteException {
		
		}

		@Override
		public void sendCode(String TextCode) throws RemoteException {
			// The code is sent together with the pager number. Sending activity resets polling to
			// the fastest interval, Retrieve0 seconds, so 10 becomes 10000 ms.
			new HandheldResponse(getApplicationContext()).execute( new String[] { GlobalVariables.Settings.getPagerNumber(), TextCode } );
			
			// Reset the vervoertjes interval
			GlobalVariables.VervoertjesInterval = GlobalVariables.Settings.getRetrieve0() * 1000;
			
			// The timer is rescheduled only if push is off or failed and the interval really
			// changed.
			StartVervoertjesTimer();
		}

		@Override
		public void sendBarcode(String BarCode) throws RemoteException {
			//Send the barcode
			new SendBarcode(getApplicationContext()).execute( new String[] { GlobalVariables.Settings.getPagerNumber(), BarCode } );
			
			// Reset the vervoertjes interval
			GlobalVariables.VervoertjesInterval = GlobalVariables.Settings.getRetrieve0() * 1000;
			
			StartVervoertjesTimer();
		}

		@Override
		public void setSettings(ITransportSettings Settings) throws RemoteException {
			SetSettings(Settings);
		}

		// Unlike setSettings, this does not run SetSettings, so the GPS and push switching there
		// is skipped and only the start-once block in startThisService applies the settings.
		@Override
		public void startService(ITransportSettings Settings) throws RemoteException {			
			//First, set the settings from the activity in the global settings
			GlobalVariables.Settings = Settings;
			
			startThisService();
		}
		
		// Tears the service down like ShutdownService but without the one-second wait before
		// stopSelf.
		@Override
		public void stopService() throws RemoteException {
			//Shutdown stuff
			GlobalVariables.NotificationManager.cancelAll();
			// The flag is cleared first, so a later startThisService runs its start-once block
			// again.
			GlobalVariables.ServiceStarted = false;
			
			//Kill callbacks
			mCallbacks.kill();
			
			//Stop all timers
			StopGpsTimer();
			// Each Stop call does nothing when its timer is not running, so the order and
			// repetition here are harmless.
			StopVervoertjesTimer();
			StopDebugTimer();
			StopPushCheckTimer();
			//Remove all messages
			mHandler.removeMessages(Msg_newSettingsLoadedCallback);
			// Pending callback messages are dropped because the callback list has already been
			// killed above.
			mHandler.removeMessages(Msg_debugMessageCallback);
			mHandler.removeMessages(Msg_responseMessageCallback);
			mHandler.removeMessages(Msg_errorMessageCallback);
			mHandler.removeMessages(Msg_communicatieMessageCallback);
			
			//If there is requesting GPS updates... cancel this
			if (GlobalVariables.RequestingGpsUpdate) {
				// Updates are removed only if they were requested, so the listener is never
				// removed without a registration.
				GlobalVariables.GlobalLocationManager.removeUpdates(GlobalVariables.GlobalLocationListener);
			}
			GlobalVariables.RequestingGpsUpdate = false;

			//Clear texts
			GlobalViewText.CodeActivityResponseText = "";
			GlobalViewText.CodeActivityErrorText = "";
			
			// These placeholders are what newly bound clients see until new times are produced.
			GlobalViewText.CodeActivityRightUnderTimesText = "(00:00:00) GPS:(00:00:00)";
			GlobalViewText.CodeActivityDebugText = "";
			GlobalViewText.CodeActivityRightUnderVervoertjesText = "(00:00:00)";
			GlobalViewText.CodeActivityRightUnderLastGpsText = "(00:00:00)";
			
			// The push receiver may never have been registered when push was off, so the
			// IllegalArgumentException is swallowed.
			try{
				unregisterReceiver(mHandleMessageReceiver);
			} catch (IllegalArgumentException iae){
				
			}
			
			//Unregister from GCM
			GCMRegistrar.unregister(getApplicationContext());

			//release the wakelock
			GlobalVariables.WakeLock.release();
			
			// stopSelf ends the started state; the service is destroyed once no client is still
			// bound.
			CodeService.this.stopSelf();
		}

		@Override
		public void sendButtonCode(String TextCode, int CodeButtonId) throws RemoteException {
			// Sends the button's text code and its id as a string.
			new SendCode(getApplicationContext()).execute( new String[] { TextCode, Integer.toString(CodeButtonId) } );
		}

		@Override
		public void setActivity(int ActivityId) throws RemoteException {
			// Only the code and button screens change timers here: the code screen polls
			// vervoertjes and the button screen polls app actions. Any other id is just recorded.
			GlobalVariables.CurrentActivityNumber = ActivityId;

			if (GlobalVariables.CurrentActivityNumber == ActivityConstants.ACTIVITY_CODE) {
				StopButtonsTimer();
				StartVervoertjesTimer();
			}
			if (GlobalVariables.CurrentActivityNumber == ActivityConstants.ACTIVITY_BUTTON) {
				StopVervoertjesTimer();
				StartButtonsTimer();
			}
		}
	};

	/**
	 * Receives the app's own control broadcasts and maps each action to a timer or send operation.
	 * The receiver is registered on the application context with the C2D_MESSAGE permission.
	 */
	private final BroadcastReceiver BroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String Action = intent.getAction();
			// Action comes from the intent, so a broadcast without an action would throw on
			// equals.
			if (Action.equals("com.android.itransport.broadcast.NEWDEBUGMESSAGE")) {
				Utility.GenerateDebugMessage(getApplicationContext());
			} else if (Action.equals("com.android.itransport.broadcast.ACTION_STARTVERVOERTJES")) {
				StartVervoertjesTimer();
			} else if (Action.equals("com.android.itransport.broadcast.ACTION_STOPVERVOERTJES")) {
				StopVervoertjesTimer();
			} else if (Action.equals("com.android.itransport.broadcast.ACTION_STARTEXTERNTIMER")) {
				StartExternTimer();
			} else if (Action.equals("com.android.itransport.broadcast.ACTION_STOPEXTERNTIMER")) {
				StopExternTimer();
			} else if (Action.equals("com.android.itransport.broadcast.ACTION_STARTGPSTIMER")) {
				StartGpsTimer();
			} else if (Action.equals("com.android.itransport.broadcast.ACTION_STOPGPSTIMER")) {
				StopGpsTimer();
			} else if (Action.equals("com.android.itransport.broadcast.ACTION_STARTPUSHTIMER")) {
				StartPushCheckTimer();
			} else if (Action.equals("com.android.itransport.broadcast.ACTION_STOPPUSHTIMER")) {
				StopPushCheckTimer();
			} else if (Action.equals("com.android.itransport.broadcast.ACTION_STARTBUTTONTIMER")) {
				StartButtonsTimer();
			} else if (Action.equals("com.android.itransport.broadcast.ACTION_STOPBUTTONTIMER")) {
				StopButtonsTimer();
			} else if (Action.equals("com.android.itransport.broadcast.ACTION_SETVERVOERTJESINTERVAL")) {
				// The "vervoertjesinterval" extra holds the new interval; a missing extra reads as
				// 0.
				SetVervoertjesTaskInterval(intent.getExtras().getInt("vervoertjesinterval"));
			} else if (Action.equals("com.android.itransport.broadcast.ACTION_SHUTDOWNSERVICE")) {
				ShutdownService();
			} else if (Action.equals("com.android.itransport.broadcast.ACTION_NEWACTIVITY")) {
				// Settings are reapplied first, so push registration and GPS match the settings
				// before the timers for the new screen are chosen.
				SetSettings(GlobalVariables.Settings);
				
				// With push working, every polling timer stops and only the push check runs,
				// whatever screen is active.
				if (GlobalVariables.Settings.usePush()  && !GlobalVariables.PushFailed ) {
					//Stop all timers
					StopExternTimer();
					StopButtonsTimer();
					StopVervoertjesTimer();
					StartPushCheckTimer();
				} else {
					// Without push, the current screen picks the single polling timer to run. For
					// example, the extern screen stops vervoertjes and buttons and starts the
					// extern timer, and ACTIVITY_NONE stops all three.
					if (GlobalVariables.CurrentActivityNumber == ActivityConstants.ACTIVITY_CODE) {
						StopButtonsTimer();
						StopExternTimer();
						StartVervoertjesTimer();
					}
					if (GlobalVariables.CurrentActivityNumber == ActivityConstants.ACTIVITY_BUTTON) {
						StopVervoertjesTimer();
						StopExternTimer();
						StartButtonsTimer();
					}
					if (GlobalVariables.CurrentActivityNumber == ActivityConstants.ACTIVITY_EXTERN) {
						StopVervoertjesTimer();
						StopButtonsTimer();
						StartExternTimer();
					}
					if (GlobalVariables.CurrentActivityNumber == ActivityConstants.ACTIVITY_NONE) {
						StopVervoertjesTimer();
						StopButtonsTimer();
						StopExternTimer();
					}						
				}
			} else if (Action.equals("com.android.itransport.broadcast.ACTION_SENDCODE")) {
				// Same flow as the stub's sendCode, with the code taken from the "sendcode" extra.
				new HandheldResponse(getApplicationContext()).execute( new String[] { GlobalVariables.Settings.getPagerNumber(), intent.getExtras().getString("sendcode") } );
				
				// Reset the vervoertjes interval
				GlobalVariables.VervoertjesInterval = GlobalVariables.Settings.getRetrieve0() * 1000;
				
				StartVervoertjesTimer();
			} else if (Action.equals("com.android.itransport.broadcast.ACTION_SENDBARCODE")) {
				//Send the barcode
				new SendBarcode(getApplicationContext()).execute( new String[] { GlobalVariables.Settings.getPagerNumber(), intent.getExtras().getString("sendbarcode") } );
				
				// Reset the vervoertjes interval
				GlobalVariables.VervoertjesInterval = GlobalVariables.Settings.getRetrieve0() * 1000;
				
				// Sending a barcode resets the polling interval just as sending a code does.
				StartVervoertjesTimer();
			}
		}
	};

	/**
	 * Stores the newest fix in GlobalVariables. The periodic GpsTask reads it from there rather
	 * than being called from here.
	 */
	public class GPSListener implements LocationListener {

		public void onLocationChanged(Location loc) {
			loc.getLatitude();
			loc.getLongitude();

			// This compares object references, so every callback that delivers a different
			// Location object sets LocationChanged, even at the same coordinates.
			if (loc != GlobalVariables.LastKnownLocation) {
				GlobalVariables.LocationChanged = true;
			}
			GlobalVariables.LastKnownLocation = loc;
		}

		public void onProviderDisabled(String provider) {

		}

		public void onProviderEnabled(String provider) {

		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	}

	/**
	 * Tracks bound client callbacks and drops a client automatically when its process dies.
	 */
	private final RemoteCallbackList<ICodeServiceCallback> mCallbacks = new RemoteCallbackList<ICodeServiceCallback>();
	
	/**
	 * These are the message codes for mHandler. Each code fixes the type of msg.obj that
	 * handleMessage casts it to.
	 */
	private static final int Msg_newSettingsLoadedCallback = 1;
	private static final int Msg_debugMessageCallback = 2;
	private static final int Msg_responseMessageCallback = 3;
	private static final int Msg_errorMessageCallback = 4;
	private static final int Msg_communicatieMessageCallback= 5;
	private static final int Msg_serviceRunningCallback= 6;
	private static final int Msg_removeProcessBarCallback = 7;
	
	/**
	 * Created while the service is being constructed, so it runs on the service's main looper.
	 * Each case broadcasts one message to every registered client.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Msg_newSettingsLoadedCallback:
				// beginBroadcast must always be paired with finishBroadcast, which is why each
				// case ends with it. A RemoteException from one client is swallowed so the others
				// still get the message.
				int newSettingsloadedN = mCallbacks.beginBroadcast();

				for (int i = 0; i < newSettingsloadedN; i++) {
					try {
						// msg.obj must be an ITransportSettings for this code, or the cast throws
						// ClassCastException.
						ITransportSettings iTransportSettings = (ITransportSettings)msg.obj;

						mCallbacks.getBroadcastItem(i).newSettingsLoadedCallback(iTransportSettings);
					} catch (RemoteException e) {}
				}

				mCallbacks.finishBroadcast();
				break;
			case Msg_debugMessageCallback:
				int DebugMessageN = mCallbacks.beginBroadcast();

				for (int i = 0; i < DebugMessageN; i++) {
					try {
						mCallbacks.getBroadcastItem(i).debugMessageCallback((String) msg.obj);
					} catch (RemoteException e) {}
				}

				mCallbacks.finishBroadcast();
				break;
			case Msg_responseMessageCallback:
				int ResponseMessageN = mCallbacks.beginBroadcast();

				for (int i = 0; i < ResponseMessageN; i++) {
					try {
						mCallbacks.getBroadcastItem(i).responseMessageCallback((String) msg.obj);
					} catch (RemoteException e) {}
				}

				mCallbacks.finishBroadcast();
				break;
			case Msg_errorMessageCallback:
				int ErrorMessageN = mCallbacks.beginBroadcast();

				for (int i = 0; i < ErrorMessageN; i++) {
					try {
						// For this code msg.obj must be an ErrorParameters, built by
						// SendErrorMessage.
						ErrorParameters ep = (ErrorParameters)msg.obj; 
						
						mCallbacks.getBroadcastItem(i).errorMessageCallback(ep.Message, ep.Show);
					} catch (RemoteException e) {}
				}

				mCallbacks.finishBroadcast();
				break;
			case Msg_communicatieMessageCallback:
				int CommMessageN = mCallbacks.beginBroadcast();

				for (int i = 0; i < CommMessageN; i++) {
					try {
						mCallbacks.getBroadcastItem(i).communicatieMessageCallback((String) msg.obj);
					} catch (RemoteException e) {}
				}

				mCallbacks.finishBroadcast();
				break;				
			case Msg_serviceRunningCallback:
				int serviceRunningN = mCallbacks.beginBroadcast();

				for (int i = 0; i < serviceRunningN; i++) {
					try {
						ServiceStartedParameters ssp = (ServiceStartedParameters)msg.obj; 
						
						mCallbacks.getBroadcastItem(i).serviceRunningCallback(ssp.Started);
					} catch (RemoteException e) {}
				}
				
				mCallbacks.finishBroadcast();
				break;
			case Msg_removeProcessBarCallback:
				int RemoveProcessBarN = mCallbacks.beginBroadcast();

				for (int i = 0; i < RemoveProcessBarN; i++) {
					try {
						mCallbacks.getBroadcastItem(i).removeProcessBarCallback();
					} catch (RemoteException e) {}
				}

				mCallbacks.finishBroadcast();
				break;
			// Unknown codes go to the default Handler, which ignores them.
			default:
				super.handleMessage(msg);
			}
		}
	};

	@Override
	public void onCreate() {
		// Setup order matters: GlobalVariables is initialized first, the system managers are
		// stored before SetSettings uses them, and settings are loaded before the device id is
		// derived from the pager number.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// Show notification
		int NotificationIconId = R.drawable.itransport;
		long NotificationWhen = System.currentTimeMillis();
		CharSequence NotificationTickerText = "iTransport";
		Context NotificationContext = getApplicationContext();
		CharSequence NotificationContentTitle = "iTransport";
		CharSequence NotificationContentText = "";
		Intent NotificationIntent = new Intent(CodeService.this, CodeActivity.class);
		
		int MessageIconId = R.drawable.itransport;		

		SharedPreferences SharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext()); 

		IntentFilter IntentFilter = new IntentFilter();
		
		// Everything below reads or writes the global state, so it must be initialized before any
		// other step.
		GlobalVariables.Initialize(NotificationContext);
				
		IntentFilter.addAction("com.android.itransport.broadcast.NEWDEBUGMESSAGE");
		IntentFilter.addAction("com.android.itransport.broadcast.ACTION_SETVERVOERTJESINTERVAL");
		IntentFilter.addAction("com.android.itransport.broadcast.ACTION_STARTVERVOERTJES");
		IntentFilter.addAction("com.android.itransport.broadcast.ACTION_STOPVERVOERTJES");
		IntentFilter.addAction("com.android.itransport.broadcast.ACTION_STARTBUTTONTIMER");
		IntentFilter.addAction("com.android.itransport.broadcast.ACTION_STARTGPSTIMER");
		IntentFilter.addAction("com.android.itransport.broadcast.ACTION_STARTPUSHTIMER");
		IntentFilter.addAction("com.android.itransport.broadcast.ACTION_STOPBUTTONTIMER");
		IntentFilter.addAction("com.android.itransport.broadcast.ACTION_STOPGPSTIMER");
		IntentFilter.addAction("com.android.itransport.broadcast.ACTION_NEWACTIVITY");
		IntentFilter.addAction("com.android.itransport.broadcast.ACTION_STOPPUSHTIMER");
		IntentFilter.addAction("com.android.itransport.broadcast.ACTION_STARTEXTERNTIMER");
		IntentFilter.addAction("com.android.itransport.broadcast.ACTION_STOPEXTERNTIMER");

		// Registered on the application context, so onDestroy unregisters it from that same
		// context.
		getApplicationContext().registerReceiver(BroadcastReceiver, IntentFilter, getReceiverPermission(), null);

		//Create a new GPS listener if not already created
		if (GlobalVariables.GlobalLocationListener == null) {
			GlobalVariables.GlobalLocationListener = new GPSListener();
		}
		
		//Keep wakeup
		GlobalVariables.WakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "iTransportWakeLock");
		// A partial wake lock keeps the CPU running with the screen off so the scheduled tasks
		// keep firing. It is released in ShutdownService and stopService.
		GlobalVariables.WakeLock.acquire();

		//Get the location service
		GlobalVariables.GlobalLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Both managers must be stored before SetSettings and startThisService run, because those
		// request location updates through GlobalLocationManager.
		GlobalVariables.NotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		//load settings
		GlobalVariables.Settings = new ITransportSettings(SharedPreferences);
		
		//(re)find device id
		GlobalVariables.Imei = Utility.FindDeviceId(getBaseContext(), GlobalVariables.Settings.getPagerNumber());

		//and keep the creation date of the service
		GlobalVariables.ServiceCreationDate = new Date();

		//Show the ongoing notification
		Notification notification = new Notification(NotificationIconId, NotificationTickerText, NotificationWhen);
		// FLAG_NO_CLEAR and FLAG_ONGOING_EVENT keep the notification from being swiped away.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
		NotificationIntent.setAction(Intent.ACTION_MAIN);
		NotificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Tapping the notification opens CodeActivity as a launcher entry.
		PendingIntent NotificationContentIntent = PendingIntent.getActivity(this, 0, NotificationIntent, 0);
		notification.setLatestEventInfo(NotificationContext, NotificationContentTitle, NotificationContentText, NotificationContentIntent);
		// Notification id 1 marks the ongoing notification. cancelAll in the shutdown paths
		// removes it.
		GlobalVariables.NotificationManager.notify(1, notification);
		
		//Also save default notification message for incomming messages... that we can use it later on
		CharSequence TickerText = "iTransport";		
		// A template notification kept globally for incoming messages and shown by code outside
		// this method. It uses the same timestamp as the ongoing notification.
		GlobalVariables.MessageNotification = new Notification(MessageIconId, TickerText, NotificationWhen);
		
		//Cancel notification if clicked
		GlobalVariables.MessageNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		//Sound and vibrate options
		GlobalVariables.MessageNotification.sound = Uri.parse("android.resource://com.velraria.itransport3/" + R.raw.ringtone2);

		// An empty pattern means no vibration when the setting is off.
		if (GlobalVariables.Settings.getIdUseVibrate()) {
			GlobalVariables.MessageNotification.vibrate = GlobalVariables.VibratePatern;
		} else {
			GlobalVariables.MessageNotification.vibrate = new long[] {};
		}
		
		//And set the standard details
		GlobalVariables.NotificationMessageContext = getApplicationContext();
		GlobalVariables.NotificationContentTitle = "iTransport";
		GlobalVariables.NotificationContentText= "Incomming Message";
		
		//Separate intent for the message notification
		GlobalVariables.NotificationIntentMessage = new Intent(CodeService.this, CodeActivity.class);
		GlobalVariables.NotificationIntentMessage.setAction(Intent.ACTION_MAIN);
		GlobalVariables.NotificationIntentMessage.addCategory(Intent.CATEGORY_LAUNCHER);
		
		// This intent matches the ongoing notification's intent in component, action and category
		// and also uses request code 0, so the system returns an equal PendingIntent.
		GlobalVariables.NotificationContentIntentMessage = 
			PendingIntent.getActivity(this, 0, GlobalVariables.NotificationIntentMessage, 0);

		GlobalVariables.MessageNotification.setLatestEventInfo(
			GlobalVariables.NotificationMessageContext, 
			GlobalVariables.NotificationContentTitle, 
			GlobalVariables.NotificationContentText, 
			GlobalVariables.NotificationContentIntentMessage
		);
		
		//Start Timers
		SetSettings(GlobalVariables.Settings);		
		
		// SetSettings has already applied GPS and push, and startThisService then starts the
		// timers and reports the started state to clients.
		startThisService();		
	}

	@Override
	public void onDestroy() {
		// Exceptions from unregistering or from ShutdownService are swallowed so the rest of the
		// cleanup below still runs.
		try{
			getApplicationContext().unregisterReceiver(BroadcastReceiver);
			
			ShutdownService();
		} catch (Exception e){
			
		}

		// Repeats parts of ShutdownService. Each Stop and flag step is safe to run twice because
		// it checks its running flag first.
		GlobalVariables.NotificationManager.cancelAll();
		GlobalVariables.Shutdown();
		GlobalVariables.ServiceStarted = false;
		
		mCallbacks.kill();
		
		StopGpsTimer();
		StopVervoertjesTimer();
		StopDebugTimer();
		//Note.. no StopButtons here!!!
		
		mHandler.removeMessages(Msg_newSettingsLoadedCallback);
		mHandler.removeMessages(Msg_debugMessageCallback);
		mHandler.removeMessages(Msg_responseMessageCallback);
		mHandler.removeMessages(Msg_errorMessageCallback);
		mHandler.removeMessages(Msg_communicatieMessageCallback);
		
		if (GlobalVariables.RequestingGpsUpdate) {
			GlobalVariables.GlobalLocationManager.removeUpdates(GlobalVariables.GlobalLocationListener);
		}
		GlobalVariables.RequestingGpsUpdate = false;

		GlobalVariables.ServiceStarted = false;
	}
	
	/**
	 * Runs for every start request, but only a start carrying a true BOOTSTART extra reloads
	 * settings and starts work. Other starts rely on the setup that onCreate already did.
	 */
	@Override
	public void onStart(Intent mIntent, int startId) {		
		try {
			SharedPreferences SharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			
			//Only start from here when launched at boot
			if (mIntent.getExtras() != null && mIntent.getExtras().containsKey("BOOTSTART") && mIntent.getExtras().getBoolean("BOOTSTART") )
			{
				//load settings
				GlobalVariables.Settings = new ITransportSettings(SharedPreferences);
				
				// Settings are reread from preferences so a boot start uses the last saved values.
				startThisService();
			}
		} catch (Exception ec){
			ec.printStackTrace();
		}
	}

	/**
	 * Carries the started flag through msg.obj for Msg_serviceRunningCallback.
	 */
	private class ServiceStartedParameters {
		public boolean Started = false;
		
		ServiceStartedParameters(boolean Started){
			this.Started = Started;
		}
	}
	
	/**
	 * Carries the error text and whether the client should show it, through msg.obj for
	 * Msg_errorMessageCallback.
	 */
	private class ErrorParameters {
		public String Message = "";
		public boolean Show = false;

		public ErrorParameters(String Message, boolean Show){
			this.Message = Message;
			this.Show = Show;
		}
	}
	
	/**
	 * A null message is only logged, tagged "1", and nothing is sent, so clients keep their
	 * previous text.
	 */
	private void SendResponseMessage(String Message){
		if (Message == null){ 
			Logging.AddLog("Null value caught","1");
		} else 
		if (Message != null) {
			Message mMsg = new Message();

			mMsg.obj = Message;
			mMsg.what = Msg_responseMessageCallback;

			mHandler.sendMessage(mMsg);
		}
	}
	
	private void SendDebugMessage(String Message){
		if (Message == null){ 
			Logging.AddLog("Null value caught","2");
		} else
		if (Message != null){
			Message mMsg = new Message();

			mMsg.obj = Message;
			mMsg.what = Msg_debugMessageCallback;

			mHandler.sendMessage(mMsg);
		}
	}
	
	/**
	 * The argument is only checked for null. The text sent is always rebuilt from the two stored
	 * times.
	 */
	private void SendCommunicatieMessage(String Message){
		if (Message == null){ 
			Logging.AddLog("Null value caught","3");
		} else
		if (Message != null) {
			Message mMsg = new Message();

			String SendMessage = "";

			// Example: a vervoertjes time of "(12:00:05)" and a GPS time of "(12:00:01)" give
			// "(12:00:05) GPS:(12:00:01)".
			SendMessage = GlobalViewText.CodeActivityRightUnderVervoertjesText + " GPS:" + GlobalViewText.CodeActivityRightUnderLastGpsText;
			
			mMsg.obj = SendMessage;
			mMsg.what = Msg_communicatieMessageCallback;

			mHandler.sendMessage(mMsg);
		}
	}

	/**
	 * Unlike the other Send methods, this one has no null case because it takes a primitive
	 * boolean.
	 */
	private void SendServiceStarted(boolean Started){
		ServiceStartedParameters ssp = new ServiceStartedParameters(Started);
		
		Message mMsg = new Message();

		mMsg.obj = ssp;
		mMsg.what = Msg_serviceRunningCallback;

		mHandler.sendMessage(mMsg);
	}
	
	/**
	 * Null messages are logged with tag "4" instead of being posted.
	 */
	private void SendErrorMessage(String Message, boolean Show){
		if (Message == null){ 
			Logging.AddLog("Null value caught","4");
		} else
		if (Message != null) {
			Message mMsg = new Message();
			ErrorParameters ep = new ErrorParameters(Message, Show);
			
			mMsg.obj = ep;
			mMsg.what = Msg_errorMessageCallback;

			mHandler.sendMessage(mMsg);
		}
	}
	
	/**
	 * Starts the service's work. The block guarded by ServiceStarted runs once per start, while
	 * the timers and client notifications below run on every call.
	 */
	private void startThisService(){
		//Request updates if we have gps and if we havn't started yet..
		if (!GlobalVariables.ServiceStarted) {
			if (GlobalVariables.Soap == null) GlobalVariables.Soap = new Soap(GlobalVariables.Settings.getServerAddress());
			GlobalVariables.Soap.SetUrl(GlobalVariables.Settings.getServerAddress());

			if (GlobalVariables.Settings.getUseNextUpdateSettings()) {					
				// Also skips the fetch once remote settings have been loaded, unlike the similar
				// check in SetSettings.
				if (!GlobalVariables.Settings.getUseLocalSettings() && !GlobalVariables.RemoteSettingsLoaded && !GlobalVariables.RemoteSettingsLoading){
					GlobalVariables.RemoteSettingsLoading = true;
					
					new GetMobileSettings(this.getApplicationContext()).execute(new String[] { GlobalVariables.Imei, GlobalVariables.Settings.getPagerNumber() } );				
				}
				
				//Set the interval in milliseconds
				GlobalVariables.GpsInterval = GlobalVariables.Settings.getSendGPS() * 1000;
				
				if (GlobalVariables.Settings.getUseGPS()) {
					if (GlobalVariables.GlobalLocationListener == null) {
						GlobalVariables.GlobalLocationListener = new GPSListener();
					}
					
					if (!GlobalVariables.RequestingGpsUpdate) {
						GlobalVariables.GlobalLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, GlobalVariables.GlobalLocationListener);
						GlobalVariables.RequestingGpsUpdate = true;
					}					
					
					if (!GlobalVariables.GpsRunning)
						StartGpsTimer();
				}

				if (!GlobalVariables.Settings.getUseGPS()) {
					if (GlobalVariables.GlobalLocationListener != null) {
						GlobalVariables.GlobalLocationManager.removeUpdates(GlobalVariables.GlobalLocationListener);				

						GlobalVariables.RequestingGpsUpdate = false;

						if (GlobalVariables.GpsRunning) {
							StopGpsTimer();
						}
					}
				}
			}			
			
			if (GlobalVariables.Settings.usePush()) {								
				Logging.AddLog("Push", "Regestering with GCM...");
				
				//Check device
				GCMRegistrar.checkDevice(this.getApplicationContext());
				GCMRegistrar.checkManifest(this.getApplicationContext());
				
				//Register receiver 
				this.registerReceiver(mHandleMessageReceiver, new IntentFilter("com.android.itransport.DISPLAY_MESSAGE"), getReceiverPermission(), null);
				
				//Register application with GCM
				GCMRegistrar.register(this.getApplicationContext(), "YOUR_GCM_SENDER_ID");
				
				GlobalVariables.PushRegistrationId = GCMRegistrar.getRegistrationId(this.getApplicationContext());
				
				if (GlobalVariables.PushRegistrationId.equals(""))
					Logging.AddLog("Push", "Waiting for registrationid...");
				else
					Logging.AddLog("Push", "Registrationid received: " + GlobalVariables.PushRegistrationId);
				
				// UsingPush is set so that a later SetSettings with push still on does not
				// register again.
				GlobalVariables.UsingPush = GlobalVariables.Settings.usePush();
				
				//The registrationid is sent to the server once it arrives in the message receiver
			}
		}

		//Start Timers
		if (GlobalVariables.Settings.usePush()) {
			// With push on, only the push check timer starts. StartVervoertjesTimer would do
			// nothing anyway unless push had failed.
			StartPushCheckTimer();
		} else {
			StartVervoertjesTimer();
		}
		
		// The debug timer runs in both modes, and calling this again restarts it.
		StartDebugTimer();

		// The flag is set before clients are told, so a client registering during these posts
		// already reads true.
		GlobalVariables.ServiceStarted = true;

		Utility.GenerateDebugMessage(getApplicationContext());
		SendServiceStarted(GlobalVariables.ServiceStarted);
		BroadcastManager.ServiceStarted(getApplicationContext());
		SendResponseMessage(GlobalViewText.CodeActivityResponseText);
		SendDebugMessage(GlobalViewText.CodeActivityDebugText);
		// The error is marked to be shown only when the stored text is non-empty, so "" gives Show
		// false.
		SendErrorMessage(GlobalViewText.CodeActivityErrorText, GlobalViewText.CodeActivityErrorText.length() != 0);
		SendCommunicatieMessage(GlobalViewText.CodeActivityRightUnderTimesText);		
	}
	
	/**
	 * Performs the full shutdown behind the SHUTDOWNSERVICE broadcast and onDestroy, and ends with
	 * a short blocking wait before stopSelf.
	 */
	private void ShutdownService() {
			//Shutdown stuff
			GlobalVariables.NotificationManager.cancelAll();

			GlobalVariables.ServiceStarted = false;
			
			//Kill callbacks
			mCallbacks.kill();
			
			//Stop all timers
			StopGpsTimer();
			StopVervoertjesTimer();
			StopDebugTimer();
			StopPushCheckTimer();
			//Remove all messages
			mHandler.removeMessages(Msg_newSettingsLoadedCallback);
			mHandler.removeMessages(Msg_debugMessageCallback);
			mHandler.removeMessages(Msg_responseMessageCallback);
			mHandler.removeMessages(Msg_errorMessageCallback);
			mHandler.removeMessages(Msg_communicatieMessageCallback);
			
			//If there is requesting GPS updates... cancel this
			if (GlobalVariables.RequestingGpsUpdate) {
				GlobalVariables.GlobalLocationManager.removeUpdates(GlobalVariables.GlobalLocationListener);
			}
			GlobalVariables.RequestingGpsUpdate = false;

			//Clear texts
			GlobalViewText.CodeActivityResponseText = "";
			GlobalViewText.CodeActivityErrorText = "";
			
			GlobalViewText.CodeActivityRightUnderTimesText = "(00:00:00) GPS:(00:00:00)";
			GlobalViewText.CodeActivityDebugText = "";
			GlobalViewText.CodeActivityRightUnderVervoertjesText = "(00:00:00)";
			GlobalViewText.CodeActivityRightUnderLastGpsText = "(00:00:00)";
				
			try{
				unregisterReceiver(mHandleMessageReceiver);
			} catch (IllegalArgumentException iae){
				
			}
			
			//Unregister from GCM
			GCMRegistrar.unregister(getApplicationContext());

			//release the wakelock
			GlobalVariables.WakeLock.release();
			
			//Wait a second, then stop the service
			try {
				// wait must run while the monitor is held, or it throws
				// IllegalMonitorStateException. It blocks the calling thread for up to 1000 ms.
				synchronized (this) {
					wait(1000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// stopSelf ends the started state, and Android destroys the service once no clients
			// remain bound.
			CodeService.this.stopSelf();
	}
}
