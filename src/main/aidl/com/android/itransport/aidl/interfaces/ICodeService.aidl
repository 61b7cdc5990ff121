package com.android.itransport.aidl.interfaces;

import com.android.itransport.aidl.interfaces.ICodeServiceCallback;
import com.android.itransport.aidl.parcelables.ITransportSettings;

/**
 * What a screen asks of CodeService through its binder.
 */
interface ICodeService {
    void registerCallback(ICodeServiceCallback ServiceCallback);
    void unregisterCallback(ICodeServiceCallback ServiceCallback);
    String getErrorMessage();
    String getDebugMessage();
    String getTimeMessage();
    String getDateCreated();
    void setVervoertjesTimerInterval(int MilliSecondsInterval);
    void setGpsTimerInterval(int MilliSecondsInterval);
    void sendCode(String TextCode);
    void sendBarcode(String BarCode);
    void setSettings(in ITransportSettings Settings);
    void startService(in ITransportSettings Settings);
    void stopService();
    void sendButtonCode(String TextCode, int CodeButtonId);
    void setActivity(int ActivityId);
}
