/*
 * SoapConstants holds the two service endpoints, the two XML namespaces, and a SOAP method name
 * for each call. Most calls also get a SOAPAction value. An action is built by joining a namespace
 * and its method name, so renaming a method also changes its action. For example, ACTION_REGISTER
 * is the tempuri namespace followed by Register.
 */
package com.android.itransport.constants;

public class SoapConstants {
    
	/**
	 * URL and URL_SETTINGS are not final, so code can point calls at another endpoint at runtime.
	 * URL_SETTINGS is a separate endpoint from URL.
	 */
	public static String URL = "https://www.fleetvendor.example/ittest1ws/itwebservice_ent.asmx";
	public static String URL_SETTINGS = "https://www.fleetvendor.example/evtestws/wsmobile.asmx";
    public static final String NAMESPACE_TEMPURI = "http://tempuri.org/";
    public static final String NAMESPACE_ITRANSPORT = "http://www.fleetvendor.example/";
    
    public static final String METHOD_REGISTER = "Register";
    public static final String ACTION_REGISTER = NAMESPACE_TEMPURI + METHOD_REGISTER;
    public static final String METHOD_UNREGISTER = "Unregister";
    public static final String ACTION_UNREGISTER = NAMESPACE_TEMPURI + METHOD_UNREGISTER;    
    public static final String METHOD_REQUESTPING = "RequestPing";
    public static final String ACTION_REQUESTPING = NAMESPACE_TEMPURI + METHOD_REQUESTPING;
    public static final String METHOD_HANDHELDRESPONSE = "Handheldresponse";
    public static final String ACTION_HANDHELDRESPONSE = NAMESPACE_TEMPURI + METHOD_HANDHELDRESPONSE;
    public static final String METHOD_ADDCODEBUTTONDEVICE = "AddCodeButtonDevice";
    public static final String ACTION_ADDCODEBUTTONDEVICE = NAMESPACE_TEMPURI + METHOD_ADDCODEBUTTONDEVICE;
    public static final String METHOD_SENDCODE = "SendCode";
    public static final String ACTION_SENDCODE = NAMESPACE_TEMPURI + METHOD_SENDCODE;    
    public static final String METHOD_SENDBARCODE = "SendBarcode";
    /**
     * Unlike the earlier actions, SendBarcode uses the service's own namespace rather than the
     * tempuri one. StoreGPSLocation and GetMobileSettings do the same.
     */
    public static final String ACTION_SENDBARCODE = NAMESPACE_ITRANSPORT + METHOD_SENDBARCODE;
    public static final String METHOD_VERVOERTJES = "Vervoertjes";
    public static final String ACTION_VERVOERTJES = NAMESPACE_TEMPURI + METHOD_VERVOERTJES;
    public static final String METHOD_GETMESSAGES = "GetMessages";
    public static final String ACTION_GETMESSAGES = NAMESPACE_TEMPURI + METHOD_GETMESSAGES;
    public static final String METHOD_GETRSSES = "GetRSSes";
    public static final String ACTION_GETRSSES = NAMESPACE_TEMPURI + METHOD_GETRSSES;
    /**
     * These two method names have no matching ACTION constant.
     */
    public static final String METHOD_EXTERNVALIDATEUSER = "ExternValidateUser";
    public static final String METHOD_EXTERNGETMAILLIST = "ExternGetMailList";
    public static final String METHOD_APPACTION = "AppAction";
    public static final String ACTION_APPACTION = NAMESPACE_TEMPURI + METHOD_APPACTION;
    public static final String METHOD_GETAPPACTIONS = "GetAppActions";
    /**
     * This action is a fixed literal naming GetButtons rather than GetAppActions. It is not built
     * from either namespace constant.
     */
    public static final String ACTION_GETAPPACTIONS = "http://fleetvendor.example/GetButtons";
    public static final String METHOD_STOREGPSLOCATION = "StoreGPSLocation";
    public static final String ACTION_STOREGPSLOCATION = NAMESPACE_ITRANSPORT + METHOD_STOREGPSLOCATION;
    public static final String METHOD_GETMOBILESETTINGS = "GetMobileSettings";
    public static final String ACTION_GETMOBILESETTINGS = NAMESPACE_ITRANSPORT + METHOD_GETMOBILESETTINGS;
}
