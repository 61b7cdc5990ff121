/*
 * Wraps each call the app makes to its SOAP web services: every public method builds a ksoap2
 * request under a fixed namespace and method name, adds its named parameters, puts it in a SOAP
 * 1.1 envelope in the .NET style, and posts it to an endpoint file appended to the base URL in
 * GlobalVariables.SoapUrl. That static base URL is the only shared state; the constructor and
 * SetUrl write it and each method reads it when it builds its transport, so it must be set before
 * any call. Methods returning Object give back the reply on success and a string beginning with
 * "Error" on failure, so callers must test the type. SendCode is the exception: it returns null on
 * success. The void methods either rethrow failures or only print them.
 */
package com.android.itransport;

import com.android.itransport.classes.AppActionDescription;
import com.android.itransport.classes.GlobalVariables;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Each request method creates its own request, envelope and transport, so calls share nothing but
 * the base URL and need no reset between them.
 */
public class Soap {

	/**
	 * Writes the static URL rather than an instance field, so building a second Soap replaces the
	 * URL for every existing instance too. Endpoint file names are appended with no separator, so
	 * the base must end in a slash: a base of "x/" gives "x/WSPush.asmx", while "x" would give
	 * "xWSPush.asmx".
	 */
	public Soap(String url){
		GlobalVariables.SoapUrl = url;
	}
	
	/**
	 * Has the same effect as the constructor, and takes hold for the next call made by any
	 * instance.
	 */
	public void SetUrl(String url){
		GlobalVariables.SoapUrl = url;
	}
	
	public String getUrl(){
		return GlobalVariables.SoapUrl;
	}
	
	/**
	 * Every failure, a server fault included, is printed and thrown on, so the caller can tell
	 * that the answer did not reach the server.
	 */
	public void Handheldresponse(String handheldnr, String antwoord) throws Exception{
		SoapObject request = new SoapObject("http://tempuri.org/","Handheldresponse");
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// Handheldresponse, AppActionWS and Vervoertjes share this endpoint file and the same
		// request namespace.
		HttpTransportSE androidHttpTransport = new HttpTransportSE(GlobalVariables.SoapUrl + "itwebservice_ent.asmx");		
		
		request.addProperty("handheldnr", handheldnr);
		request.addProperty("antwoord", antwoord);
				
		// With dotNet set, ksoap2 writes the request in the form that .NET ASMX services expect;
		// every method here sets it.
		soapEnvelope.dotNet = true; 
		soapEnvelope.setOutputSoapObject(request);

		try {
			androidHttpTransport.call("http://tempuri.org/Handheldresponse",soapEnvelope);
			// The result is discarded, but getResponse throws when the server answered with a fault.
			soapEnvelope.getResponse();
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrowing the same exception keeps its type, so a caller can still tell a network
			// failure from a fault returned by the server.
			throw e;
		}
	}
	
	/**
	 * Sends the list of actions together with a fixed staff id and the given credentials. On
	 * success it returns the reply cast to SoapObject; on any failure inside the try block it
	 * returns an error string.
	 */
	public Object AppActionWS(String devicenumber, String password, String address, ArrayList<AppActionDescription> actions, int uielement){
		SoapObject request = new SoapObject("http://tempuri.org/","AppAction");
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		PropertyInfo pi = new PropertyInfo();
		HttpTransportSE androidHttpTransport = new HttpTransportSE(GlobalVariables.SoapUrl + "itwebservice_ent.asmx");		
		
		@SuppressWarnings("rawtypes")
		List wsActions = new Vector<AppActionDescription>(actions);
		
		// implicitTypes stops ksoap2 from writing a type attribute on each value, so the server
		// takes the types from its own method signature.
		soapEnvelope.implicitTypes = true;
		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(request);

		// Maps AppActionDescription to this namespace and element name, so the serializer can
		// write each list item as a typed element.
		soapEnvelope.addMapping("http://tempuri.org/", "AppActionDescription", new AppActionDescription().getClass());
		
		pi.setName("actions");
		pi.setValue(wsActions);
		pi.setType(Vector.class);
		// elementType fixes the class and the element name of every Vector entry, so each action
		// is written as one AppActionDescription element inside actions.
		pi.elementType=new PropertyInfo();
		pi.elementType.type = AppActionDescription.class;
		pi.elementType.name="AppActionDescription";
		
		// This value is sent on every call; it is not taken from any argument.
		request.addProperty("extidappstaff", "APPACTION");
		request.addProperty("password", password);
		request.addProperty("devicenumber", devicenumber);
		request.addProperty("address", address);
		// The property is added as a full PropertyInfo rather than as a name and value, so the
		// type and element settings above go out with it.
		request.addProperty(pi);
		request.addProperty("uielement", uielement);

		Object resp;
		try {
			androidHttpTransport.call("http://tempuri.org/AppAction",soapEnvelope);
			// If the reply is a primitive, this cast throws ClassCastException. The
			// RuntimeException handler then turns it into an error string, the same as a network
			// failure.
			resp = (SoapObject) soapEnvelope.getResponse();
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			e.printStackTrace();
			// Take an exception with message "m" whose cause has message "c". The result is
			// "Error: The server address isn't working. (m) [background] ", a newline, "m", a
			// newline and "Cause:c". m appears twice because getLocalizedMessage returns
			// getMessage unless a subclass overrides it. If there is no cause, or the cause has no
			// message, the Cause part is left out.
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		} catch (SocketException e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		}catch (UnknownHostException e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		} catch (RuntimeException e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		} catch (Exception e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		}
		// Callers must check whether the result is a String before they use it as a SoapObject.
		return resp;
	}
	
	/**
	 * Checks a user name and password against the external service, which has a different endpoint
	 * file and namespace from the calls above. The result follows the same rule: a SoapObject on
	 * success, an error string on failure.
	 */
	public Object ExternValidateUser(String username, String password){		
		SoapObject request = new SoapObject("http://www.itransport.nl/","ExternValidateUser");
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(GlobalVariables.SoapUrl + "WSExtern.asmx");		
		
		soapEnvelope.dotNet = true;
		// The envelope keeps a reference to the request, so properties added after this call are
		// still sent; this method and several below rely on that.
		soapEnvelope.setOutputSoapObject(request);
		
		request.addProperty("username", username);
		request.addProperty("password", password);
		
		Object resp;
		try {
			// The SOAPAction header is the namespace followed by the method name, so it has to be
			// changed together with both strings given to the request.
			androidHttpTransport.call("http://www.itransport.nl/ExternValidateUser",soapEnvelope);
			resp = (SoapObject) soapEnvelope.getResponse();
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		} catch (SocketException e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		}catch (UnknownHostException e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		} catch (RuntimeException e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		} catch (Exception e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		}
				
		return resp;
	}
	
	/**
	 * Fetches the mail list for the user. Like ExternValidateUser, it returns a SoapObject or an
	 * error string.
	 */
	public Object ExternGetMailList(String username, String password){		
		SoapObject request = new SoapObject("http://www.itransport.nl/","ExternGetMailList");
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(GlobalVariables.SoapUrl + "WSExtern.asmx");		
		
		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(request);
		
		request.addProperty("username", username);
		request.addProperty("password", password);
		// Reads the shared GlobalVariables.ExternSyncDate when the request is built. It must hold
		// its intended value before the call, and this method never writes it.
		request.addProperty("lastgetmaildate", GlobalVariables.ExternSyncDate);
		
		Object resp;
		try {
			androidHttpTransport.call("http://www.itransport.nl/ExternGetMailList",soapEnvelope);
			resp = (SoapObject) soapEnvelope.getResponse();
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		} catch (SocketException e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		}catch (UnknownHostException e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		} catch (RuntimeException e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		} catch (Exception e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		}
				
		return resp;
	}
	
	/**
	 * Asks the push endpoint to ping the given device. The reply is never read and any exception
	 * is only printed, so the caller gets no sign of whether the request reached the server.
	 */
	public void RequestPing(String devicenumber)
	{
		SoapObject request = new SoapObject("http://www.itransport.nl/","RequestPing");
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(GlobalVariables.SoapUrl + "WSPush.asmx");

		request.addProperty("destinationnumber", devicenumber);

		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(request);

		try {
			androidHttpTransport.call("http://www.itransport.nl/RequestPing",soapEnvelope);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Fetches the actions for the device from the push button endpoint. It has no separate
	 * RuntimeException handler, but the final Exception handler builds the same string, so the
	 * result matches the other methods.
	 */
	public Object GetAppActions(String devicenumber){
		SoapObject request = new SoapObject("http://www.itransport.nl/","GetAppActions");
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(GlobalVariables.SoapUrl + "WSPushButton.asmx");
		
		request.addProperty("devicenumber", devicenumber);
		
		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(request);
		
		Object resp;
		try {
			androidHttpTransport.call("http://www.itransport.nl/GetAppActions",soapEnvelope);
			// As in AppActionWS, a primitive reply fails this cast and comes back as an error
			// string from the Exception handler.
			resp = (SoapObject) soapEnvelope.getResponse();
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		} catch (SocketException e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		}catch (UnknownHostException e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		} catch (Exception e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		}
		return resp;
	}
	
	/**
	 * Uses the same endpoint file as GetAppActions but the other namespace. The namespace given to
	 * the request and the prefix of the SOAPAction must stay equal.
	 */
	public Object GetMessages(String imei){
		SoapObject request = new SoapObject("http://tempuri.org/","GetMessages");
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(GlobalVariables.SoapUrl + "WSPushButton.asmx");
		
		request.addProperty("imei", imei);
		
		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(request);
		
		Object resp;
		try {
			androidHttpTransport.call("http://tempuri.org/GetMessages",soapEnvelope);
			resp = (SoapObject) soapEnvelope.getResponse();
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		} catch (SocketException e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		}catch (UnknownHostException e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		} catch (Exception e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		}
		return resp;
	}
	
	/**
	 * Has the same shape as GetMessages, keyed by imei. It returns a SoapObject on success or an
	 * error string on failure.
	 */
	public Object GetRSSes(String imei){
		SoapObject request = new SoapObject("http://tempuri.org/","GetRSSes");
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(GlobalVariables.SoapUrl + "WSPushButton.asmx");
		
		request.addProperty("imei", imei);
		
		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(request);
		
		Object resp;
		try {
			androidHttpTransport.call("http://tempuri.org/GetRSSes",soapEnvelope);
			resp = (SoapObject) soapEnvelope.getResponse();
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		} catch (SocketException e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		}catch (UnknownHostException e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		} catch (Exception e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		}
		return resp;
	}
	
	/**
	 * Registers the device with a name and a button limit; maxbuttons is sent as an int property.
	 */
	public Object AddCodeButtonDevice(String imei, String name, int maxbuttons){
		SoapObject request = new SoapObject("http://tempuri.org/","AddCodeButtonDevice");
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(GlobalVariables.SoapUrl + "WSPushButton.asmx");
		
		request.addProperty("imei", imei);
		request.addProperty("name", name);
		request.addProperty("maxbuttons", maxbuttons);
		
		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(request);
		
		Object resp;
		try {
			androidHttpTransport.call("http://tempuri.org/AddCodeButtonDevice",soapEnvelope);
			// There is no cast here, so a primitive reply is returned as it is. The caller must
			// handle that case as well as a SoapObject or an error string.
			resp = soapEnvelope.getResponse();
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		} catch (SocketException e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		}catch (UnknownHostException e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		} catch (Exception e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		}
		return resp;
	}
	
	/**
	 * The result contract here differs from the other Object methods: null means the call worked,
	 * and the only non-null value is an error string.
	 */
	public Object SendCode(String imei, String code, int codebuttonid){
		SoapObject request = new SoapObject("http://tempuri.org/","SendCode");
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(GlobalVariables.SoapUrl + "WSPushButton.asmx");
		
		request.addProperty("imei", imei);
		request.addProperty("code", code);
		request.addProperty("codebuttonid", codebuttonid);
		
		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(request);
		
		// Stays null on success; only errors are returned
		Object resp = null;
		try {
			androidHttpTransport.call("http://tempuri.org/SendCode",soapEnvelope);
			// getResponse is called only so that a fault in the reply throws and becomes an error
			// string; its value is dropped.
			soapEnvelope.getResponse();
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		} catch (SocketException e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		}catch (UnknownHostException e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		} catch (Exception e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		}
		return resp;
	}
	
	/**
	 * Fetches data for the handheld from the same endpoint as Handheldresponse. The reply is
	 * returned uncast, so it may be a SoapObject, a primitive or an error string.
	 */
	public Object Vervoertjes(String handheldnr){
		SoapObject request = new SoapObject("http://tempuri.org/","Vervoertjes");
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(GlobalVariables.SoapUrl + "itwebservice_ent.asmx");
		
		request.addProperty("handheldnr", handheldnr);
		
		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(request);
		
		Object resp;
		try {
			androidHttpTransport.call("http://tempuri.org/Vervoertjes",soapEnvelope);
			resp = soapEnvelope.getResponse();
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		} catch (SocketException e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		}catch (UnknownHostException e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		} catch (Exception e) {
			e.printStackTrace();
			String errorresponse = "Error: The server address isn't working. ("+e.getLocalizedMessage()+") [background] \n" + e.getMessage() + "\n";
			if(e.getCause() != null) {
				if(e.getCause().getMessage() != null) {
					errorresponse += "Cause:"+e.getCause().getMessage();
				}
			}
			resp = errorresponse;
		}
		return resp;
	}
	
	/**
	 * Builds shorter error strings than the other methods and adds no cause text. A parse failure
	 * gives "Error: The server address isn't working. (m)", and a socket or unknown-host failure
	 * gives "Error: No connection (m)". All forms start with "Error", but only these three start
	 * with "Error:".
	 */
	public Object GetMobileSettings(String imei, String pagernumber){
		SoapObject request = new SoapObject("http://www.itransport.nl/","GetMobileSettings");
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(GlobalVariables.SoapUrl + "wsmobile.asmx");		
		
		request.addProperty("imei", imei);
		request.addProperty("pagernumber", pagernumber);
		
		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(request);
		
		Object resp;
		try {
			androidHttpTransport.call("http://www.itransport.nl/GetMobileSettings",soapEnvelope);
			// The reply is not cast, so a primitive reply comes back as it is.
			resp = soapEnvelope.getResponse();
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			e.printStackTrace();
			resp = "Error: The server address isn't working. ("+e.getLocalizedMessage()+")";
		} catch (SocketException e) {
			e.printStackTrace();
			resp = "Error: No connection ("+e.getLocalizedMessage()+")";
		}catch (UnknownHostException e) {
			e.printStackTrace();
			resp = "Error: No connection ("+e.getLocalizedMessage()+")";
		} catch (Exception e) {
			e.printStackTrace();
			// toString gives the class name, then a colon and the message. For an IOException with
			// message "m", the result is "Error (java.io.IOException: m)".
			resp = "Error ("+e.toString()+")";
		}
		return resp;
	}
	
	/**
	 * Coordinates are passed as strings exactly as given; no formatting or range check happens
	 * here. Failures, a server fault included, are printed and thrown on.
	 */
	public void StoreGPSLocation(String imei, String x, String y, String pagernumber) throws Exception{
		SoapObject request = new SoapObject("http://www.itransport.nl/","StoreGPSLocation");
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// Uses the mobile endpoint file shared with GetMobileSettings and SendBarcode.
		HttpTransportSE androidHttpTransport = new HttpTransportSE(GlobalVariables.SoapUrl + "wsmobile.asmx");		

		request.addProperty("imei", imei);
		request.addProperty("x", x);
		request.addProperty("y", y);
		request.addProperty("pagernumber", pagernumber);
		
		soapEnvelope.dotNet = true; 
		soapEnvelope.setOutputSoapObject(request);

		try {
			androidHttpTransport.call("http://www.itransport.nl/StoreGPSLocation",soapEnvelope);
			// The return value is ignored. The call is kept so that a fault reply raises an
			// exception, which the handler rethrows to the caller.
			soapEnvelope.getResponse();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} 
	}
	
	/**
	 * The handheld number goes out under the server's parameter name "pagernumber". Failures, a
	 * server fault included, are printed and thrown on.
	 */
	public void SendBarcode(String handheldnr, String barcode) throws Exception{
		SoapObject request = new SoapObject("http://www.itransport.nl/","SendBarcode");
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(GlobalVariables.SoapUrl + "wsmobile.asmx");		

		request.addProperty("pagernumber", handheldnr);
		request.addProperty("scannedbarcode", barcode);
		
		soapEnvelope.dotNet = true; 
		soapEnvelope.setOutputSoapObject(request);

		try {
			androidHttpTransport.call("http://www.itransport.nl/SendBarcode",soapEnvelope);
			// As in StoreGPSLocation, this call is kept only for the exception it throws on a
			// fault reply.
			soapEnvelope.getResponse();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} 
	}
	
	/**
	 * The device id is sent as "destinationnumber", the same parameter RequestPing uses, so both
	 * must carry the same kind of number. Failures, a server fault included, are printed and
	 * thrown on.
	 */
	public void Register (String registrationid, String deviceid) throws Exception{
		SoapObject request = new SoapObject("http://www.itransport.nl/","Register");
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(GlobalVariables.SoapUrl + "WSPush.asmx");		

		request.addProperty("registrationid", registrationid);
		// The order of the two properties follows the add order, and the server matches them by
		// name.
		request.addProperty("destinationnumber", deviceid);

		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(request);

		try {
			androidHttpTransport.call("http://www.itransport.nl/Register",soapEnvelope);
			soapEnvelope.dotNet = true; // not needed
			soapEnvelope.getResponse();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
  }
	
	/**
	 * Removes the registration id from the push endpoint. Unlike Register, it only prints failures
	 * and does not throw them, and it does not read the reply, so the caller cannot tell whether
	 * the request took effect.
	 */
	public void Unregister (String registrationid){
		SoapObject request = new SoapObject("http://www.itransport.nl/","Unregister");
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(GlobalVariables.SoapUrl + "WSPush.asmx");		
		
		request.addProperty("registrationid", registrationid);
		
		soapEnvelope.dotNet = true; 
		soapEnvelope.setOutputSoapObject(request);

		try {
			androidHttpTransport.call("http://www.itransport.nl/Unregister",soapEnvelope);
		} catch (Exception e) {
			e.printStackTrace();
		} 
  }
}
