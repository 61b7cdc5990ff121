/*
 * Stand-in for the SOAP client library org.ksoap2, which no registry here serves: a small working
 * replacement, written from the app's calls, with only the members the app uses.
 */
package org.ksoap2;

/**
 * The SOAP version the app asks for. Only SOAP 1.1 is spoken.
 */
public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
}
