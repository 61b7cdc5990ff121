package com.android.itransport.aidl.interfaces;

import com.android.itransport.aidl.parcelables.ITransportSettings;

/**
 * What the service reports to a registered client; the Java of this interface is committed.
 */
oneway interface ICodeServiceCallback {
    void newSettingsLoadedCallback(in ITransportSettings aSettings);
    void responseMessageCallback(String aMessage);
    void communicatieMessageCallback(String aMessage);
    void debugMessageCallback(String aMessage);
    void errorMessageCallback(String aMessage, boolean finish);
    void serviceRunningCallback(boolean isRunning);
    void removeProcessBarCallback();
}
