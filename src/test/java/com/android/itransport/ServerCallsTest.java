/*
 * Checks that the Soap client's calls for messages, RSS items and adding a code button device go
 * over HTTP to the server the Host rule starts and return what that server answered. Which call
 * arrived, and with which arguments, is read from the log that host.log() returns, so the order of
 * calls matters: SendCode is refused before the device is added and accepted after.
 */
package com.android.itransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;

/**
 * The server calls no screen uses yet (GetMessages, GetRSSes, AddCodeButtonDevice) reach the server
 * through the app's Soap class and return its answer. Robolectric is needed because Soap keeps its
 * address in GlobalVariables, whose static Handler wants a main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void unusedServerCallsReachTheServerAndReturnItsAnswer() throws Exception {
        // The client is built against the port the rule's server is bound to, with a trailing
        // slash on the base address.
        Soap soap = new Soap("http://127.0.0.1:" + host.server.port() + "/");

        // The answer is cast to SoapObject, and its properties are the messages in the order the
        // server lists them, so index 0 is the first one.
        SoapObject messages = (SoapObject) soap.GetMessages("1112");
        assertEquals(2, messages.getPropertyCount());
        assertEquals("Lift B out of order until 14:00", messages.getProperty(0).toString());
        assertEquals("Team meeting at 15:30 in room 2", messages.getProperty(1).toString());
        SoapObject rsses = (SoapObject) soap.GetRSSes("1112");
        assertEquals(1, rsses.getPropertyCount());
        assertEquals("Emergency department busy, expect extra transports", rsses.getProperty(0).toString());

        // A code button device the server does not know yet: SendCode gets the server's fault as an error.
        assertTrue(String.valueOf(soap.SendCode("3001", "5", 1)).startsWith("Error"));
        // The returned object's toString is the server's confirmation text, which repeats the
        // name, the id and the button count.
        assertEquals("Code button device Ward 2 buttons (3001) added with 3 buttons",
                soap.AddCodeButtonDevice("3001", "Ward 2 buttons", 3).toString());
        assertTrue(host.log().contains("AddCodeButtonDevice imei=3001 name=Ward 2 buttons maxbuttons=3"));
        // Once the device is known, the same SendCode returns null, which is what acceptance looks
        // like here.
        assertNull(soap.SendCode("3001", "5", 1));
        assertTrue(host.log().contains("SendCode imei=3001 code=5 codebuttonid=1"));
    }
}
