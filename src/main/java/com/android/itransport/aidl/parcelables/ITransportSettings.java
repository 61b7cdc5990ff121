/*
 * Holds transport settings in memory, starting from the field initializers and filled from
 * SharedPreferences by loadSettings or from a remote settings string via SettingsDecomposer.
 * saveSettings writes a fixed subset back in one commit, and the checked setters call it after
 * every change, so sharedPreferences must be set by the prefs constructor or setSharedPreferences
 * before any of them runs. As a Parcelable, only the four public bounds are read back from a
 * Parcel.
 */
package com.android.itransport.aidl.parcelables;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.itransport.utility.SettingsDecomposer;

import java.io.IOException;

public class ITransportSettings implements Parcelable
{
	/**
	 * Only these four ints are read by the Parcel constructor; every other field on the receiving
	 * side keeps its initializer value.
	 */
	public int left;
    public int top;
    public int right;
    public int bottom;
    
	/**
	 * These initializers double as defaults, because loadSettings passes each current value as the
	 * fallback for a missing key; deviceName and appactionPassword use literal fallbacks instead.
	 */
	private String pagerNumber = "1112";
	private String serverAddress = "serveraddress";
	private int retrieve0 = 5;
	private int retrieve1 = 5;
	private int retrieve2 = 5;
	private int retrieve3 = 5;
	private int charSize = 20;
	private String function = "Transport";
	private int tasksshown = 10;
	private int sendgps = 10;
	private boolean useGps = false;
	private boolean useLocalSettings = true;
	private boolean showBackgroundInfo = false;
	private boolean useNextUpdateSettings = false;
	private int background = 1;
	private int volume = 60;
	private boolean useVibrate = true;
	private boolean usePush = false;
	private int pushButtonColumns = 3;
	private int pushButtonRows = 2;
	private String deviceName = "Device";
	/**
	 * Stays null with the no-argument constructor; loadSettings and each setter that calls
	 * saveSettings then fail with NullPointerException.
	 */
	private SharedPreferences sharedPreferences;
	private String appactionPassword = "";

	public static final Parcelable.Creator<ITransportSettings> CREATOR = new Parcelable.Creator<ITransportSettings>() {

		@Override
		public ITransportSettings createFromParcel(Parcel in) {
			return new ITransportSettings(in);
		}

		@Override
		public ITransportSettings[] newArray(int size) {
			return new ITransportSettings[size];
		}

	};

	private ITransportSettings(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * This overload is separate from the Parcelable writeToParcel(Parcel, int), so it runs only
	 * when called explicitly.
	 */
	public void writeToParcel(Parcel out) {
		out.writeInt(left);
		out.writeInt(top);
		out.writeInt(right);
		out.writeInt(bottom);
	}

	/**
	 * Reads in the same order the one-argument writeToParcel writes: left, top, right, then
	 * bottom.
	 */
	public void readFromParcel(Parcel in) {
		left = in.readInt();
		top = in.readInt();
		right = in.readInt();
		bottom = in.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags){
	
	}
   
	/*
	 * Constructors
	 */
	public ITransportSettings(){
	}
	
	/**
	 * Loads at once, so prefs must be non-null here.
	 */
	public ITransportSettings(SharedPreferences prefs){
		this.sharedPreferences = prefs;
		loadSettings();
	}

	/**
	 * Copies nine values from the decomposer only when settingsFound is true, and otherwise leaves
	 * every field unchanged and returns false. Values are taken as given, without checkPositive,
	 * and nothing is saved until saveSettings runs.
	 */
	public boolean loadRemoteSettingsString(String aSettings) 
	{
		boolean theSettingsFound;
		SettingsDecomposer theDecomposer = new SettingsDecomposer();
		theDecomposer.setSettings(aSettings);
		
		if(theDecomposer.settingsFound()){
			theSettingsFound = true;
			pagerNumber = theDecomposer.getPagerNumber();

			retrieve0 = theDecomposer.getRetrieve0();
			retrieve1 = theDecomposer.getRetrieve1();
			retrieve2 = theDecomposer.getRetrieve2();
			retrieve3 = theDecomposer.getRetrieve3();

			charSize = theDecomposer.getFontSize();
			tasksshown = theDecomposer.getTasksShown();
			sendgps = theDecomposer.getSendGPS();

			function = theDecomposer.getFunction();
		}else{
			theSettingsFound = false;
		}
		return theSettingsFound;
	}

	public void loadSettings(){
		SharedPreferences thePrefs = sharedPreferences;

		pagerNumber = thePrefs.getString("idPagernumber", pagerNumber);
		serverAddress = thePrefs.getString("idServerAddress", serverAddress);

		// Numeric settings are stored as strings. For example, a missing idRetrieve0 falls back to
		// "5" and parses to 5, while a non-numeric stored string makes parseInt throw
		// NumberFormatException, leaving the fields assigned above already updated.
		retrieve0 = Integer.parseInt(thePrefs.getString("idRetrieve0", Integer.toString(retrieve0)));
		retrieve1 = Integer.parseInt(thePrefs.getString("idRetrieve1", Integer.toString(retrieve1)));
		retrieve2 = Integer.parseInt(thePrefs.getString("idRetrieve2", Integer.toString(retrieve2)));
		retrieve3 = Integer.parseInt(thePrefs.getString("idRetrieve3", Integer.toString(retrieve3)));

		charSize = Integer.parseInt(thePrefs.getString("idCharSize", Integer.toString(charSize)));

		tasksshown = Integer.parseInt(thePrefs.getString("idTasksShown", Integer.toString(tasksshown)));
		sendgps = Integer.parseInt(thePrefs.getString("idSendGPS", Integer.toString(sendgps)));

		function = thePrefs.getString("idFunction", function);

		useGps = thePrefs.getBoolean("idUseGPS", useGps);

		showBackgroundInfo = thePrefs.getBoolean("idShowBackgroundInfo", showBackgroundInfo);
		background = Integer.parseInt(thePrefs.getString("idBackground", Integer.toString(background)));

		useNextUpdateSettings = thePrefs.getBoolean("idUseNextUpdateSettings", useNextUpdateSettings);
 
		// Volume is stored as an int, not a string; getInt throws ClassCastException if the key
		// holds another type.
		volume= thePrefs.getInt("idVolume", volume);
		usePush = thePrefs.getBoolean("idUsePush", usePush);
		useVibrate = thePrefs.getBoolean("idUseVibrate", useVibrate);
		pushButtonColumns = Integer.parseInt(thePrefs.getString("idPushButtonColumns", Integer.toString(pushButtonColumns)));
		pushButtonRows = Integer.parseInt(thePrefs.getString("idPushButtonRows", Integer.toString(pushButtonRows)));
		deviceName = thePrefs.getString("idButtonDeviceName", "Device");
		appactionPassword = thePrefs.getString("idAppActionPassword", "");

		// A missing key counts as true.
		if(thePrefs.getBoolean("idUseLocalSettings", true)){
			useLocalSettings = true;
		}else{
			useLocalSettings = false;
		}
	}

	/**
	 * Writes only the keys listed below. Volume, vibrate, push, button grid, device name and
	 * password are not written, so their setters change memory only, and the next loadSettings
	 * restores the stored values. commit writes synchronously before returning.
	 */
	public void saveSettings(SharedPreferences prefs){
		SharedPreferences.Editor thePrefsEditor = prefs.edit();

		thePrefsEditor.putString("idPagernumber", pagerNumber);
		thePrefsEditor.putString("idServerAddress", serverAddress);

		thePrefsEditor.putString("idRetrieve0", Integer.toString(retrieve0));
		thePrefsEditor.putString("idRetrieve1", Integer.toString(retrieve1));
		thePrefsEditor.putString("idRetrieve2", Integer.toString(retrieve2));
		thePrefsEditor.putString("idRetrieve3", Integer.toString(retrieve3));

		thePrefsEditor.putString("idCharSize", Integer.toString(charSize));
		thePrefsEditor.putString("idTasksShown", Integer.toString(tasksshown));
		thePrefsEditor.putString("idFunction", function);
		thePrefsEditor.putBoolean("idUseLocalSettings", useLocalSettings);
		thePrefsEditor.putBoolean("idUseGPS", useGps);

		thePrefsEditor.putBoolean("idShowBackgroundInfo", showBackgroundInfo);
		thePrefsEditor.putBoolean("idUseNextUpdateSettings", useNextUpdateSettings);

		thePrefsEditor.putString("idSendGPS", Integer.toString(sendgps));

		thePrefsEditor.putString("idBackground", Integer.toString(background));

		thePrefsEditor.commit();
	}

	/**
	 * Reloading replaces every loaded field with the stored value, so in-memory changes that were
	 * never saved are lost.
	 */
	public void setSharedPreferences(SharedPreferences prefs){
		this.sharedPreferences = prefs;
		loadSettings();
	}

	public String getPagerNumber(){
		return pagerNumber;
	}

	/**
	 * An empty pager number is refused. The field is assigned before saving. If sharedPreferences
	 * is null, saveSettings fails on prefs.edit() with the new value already held in memory.
	 */
	public void setPagerNumber(String pagerNumber) throws Exception, IOException{
		if(pagerNumber.length()!=0){
			this.pagerNumber = pagerNumber;
			saveSettings(sharedPreferences);
		}else{
			throw new Exception("Pagernumber is empty");
		}	
	}

	public String getServerAddress(){
		return serverAddress;
	}

	public void setServerAddress(String serverAddress)throws IOException{
		this.serverAddress = serverAddress;
		saveSettings(sharedPreferences);
	}

	public int getRetrieve0(){
		return retrieve0;
	}

	/**
	 * The check runs before assignment, so a rejected value leaves both the field and the store
	 * unchanged. For example, setRetrieve0(0) throws "Value must be at least 1." and retrieve0
	 * keeps its old value.
	 */
	public void setRetrieve0(int retrieve0)throws Exception{
		checkPositive(retrieve0);
		this.retrieve0 = retrieve0;
		saveSettings(sharedPreferences);
	}

	public int getRetrieve1(){
		return retrieve1;
	}

	public void setRetrieve1(int retrieve1) throws Exception{
		checkPositive(retrieve1);
		this.retrieve1 = retrieve1;
		saveSettings(sharedPreferences);
	}

	public int getRetrieve2(){
		return retrieve2;
	}

	public void setRetrieve2(int retrieve2)throws Exception{
		checkPositive(retrieve2);
		this.retrieve2 = retrieve2;
		saveSettings(sharedPreferences);
	}

	public int getRetrieve3(){
		return retrieve3;
	}

	public void setRetrieve3(int retrieve3)throws Exception{
		checkPositive(retrieve3);
		this.retrieve3 = retrieve3;
		saveSettings(sharedPreferences);
	}

	public boolean getUseLocalSettings(){
		return useLocalSettings;
	}

	public void setUseLocalSettings(boolean useLocalSettings) throws Exception{
		this.useLocalSettings = useLocalSettings;
		saveSettings(sharedPreferences);
	}

	public String getFunction(){
		return function;
	}

	public void setFunction(String function)throws Exception{
		this.function = function;
		saveSettings(sharedPreferences);
	}

	public int getTasksShown(){
		return tasksshown;
	}

	public void setTasksShown(int tasksshown)throws Exception{
		checkPositive(tasksshown);
		this.tasksshown = tasksshown;
		saveSettings(sharedPreferences);
	}

	public int getCharSize(){
		return charSize;
	}

	public void setCharSize(int charSize)throws Exception{
		checkPositive(charSize);
		this.charSize = charSize;
		saveSettings(sharedPreferences);
	}

	public int getSendGPS(){
		return sendgps;
	}

	public void setSendGPS(int sendgps)throws Exception{
		checkPositive(sendgps);
		this.sendgps = sendgps;
		saveSettings(sharedPreferences);
	}

	public boolean getUseGPS(){
		return useGps;
	}

	public void setUseGPS(boolean useGps)throws Exception{
		this.useGps = useGps;
		saveSettings(sharedPreferences);
	}

	public boolean getShowBackgroundInfo(){
		return showBackgroundInfo;
	}

	public void setShowBackgroundInfo(boolean showBackgroundInfo)throws Exception{
		this.showBackgroundInfo = showBackgroundInfo;
		saveSettings(sharedPreferences);
	}

	public boolean getUseNextUpdateSettings(){
		return useNextUpdateSettings;
	}

	public void setUseNextUpdateSettings(boolean useNextUpdateSettings)throws Exception{
		this.useNextUpdateSettings = useNextUpdateSettings;
		saveSettings(sharedPreferences);
	}

	public int getBackground(){
		return background;
	}
 
	/**
	 * Does not save; idBackground is written only when a later saving setter or saveSettings runs.
	 */
	public void setBackground(int idBackground){
		this.background = idBackground;
	}

	public int getIdVolume() {
		return volume;
	}
	
	public boolean getIdUseVibrate(){
		return useVibrate;
	}
	
	public boolean usePush(){
		return usePush;
	}

	/**
	 * Kept in memory only, because saveSettings has no idVolume entry.
	 */
	public void setIdVolume(int aVolume) {
		this.volume = aVolume;
	}
	
	public void setIdUseVibrate(boolean aUseVibrate){
		this.useVibrate = aUseVibrate;
	}

	public int getIdPushButtonColumns() {
		return pushButtonColumns;
	}

	public void setIdPushButtonColumns(int idPushButtonColumns) {
		this.pushButtonColumns = idPushButtonColumns;
	}

	public int getIdPushButtonRows() {
		return pushButtonRows;
	}

	public void setIdPushButtonRows(int idPushButtonRows) {
		this.pushButtonRows = idPushButtonRows;
	}

	public String getIdDeviceName() {
		return deviceName;
	}
	
	public void setAppActionPassword(String password)
	{
		this.appactionPassword = password;
	}
	
	public String getAppActionPassword()
	{
		return appactionPassword;
	}

	public void setIdDeviceName(String idDeviceName) {
		this.deviceName = idDeviceName;
	}

	/**
	 * Accepts 1 and above; for example, 0 or -3 throws an exception.
	 */
	private void checkPositive(int aValue) throws Exception{
		if(aValue<=0){
			throw new Exception("Value must be at least 1.");
		}
	}

	private void checkNotNegative(int aValue) throws Exception{
		if(aValue<0){
			throw new Exception("Value must be at least 0.");
		}
	}	
}
