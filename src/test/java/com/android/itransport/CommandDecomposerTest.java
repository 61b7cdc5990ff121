/*
 * Uses one CommandDecomposer for every case, so each check also shows what a reply leaves behind
 * for the next one. The interval cases build their own settings from a remote settings string, and
 * the helper feeds a reply and reads back the wait time for those settings.
 */
package com.android.itransport;

import static org.junit.Assert.assertEquals;

import com.android.itransport.aidl.parcelables.ITransportSettings;

import org.junit.Test;

/**
 * The rules that transports rest on: a server reply splits into text and code, the code's first
 * letter picks the poll interval and its second the ringtone.
 */
public class CommandDecomposerTest {
    private final CommandDecomposer decomposer = new CommandDecomposer();

    @Test
    public void replySplitsIntoTextAndCodeAtThePoundSigns() {
        decomposer.SetVervoertjes("Bed 12#TG# to X-ray");
        // The #TG# part is cut out and the text on both sides is joined: "Bed 12" and " to X-ray".
        assertEquals("Bed 12 to X-ray", decomposer.getTekst());

        decomposer.SetVervoertjes("");
        assertEquals("an empty reply keeps the last one", "Bed 12 to X-ray", decomposer.getTekst());

        decomposer.SetVervoertjes("No code here");
        // With no pound signs, the whole reply is the text.
        assertEquals("No code here", decomposer.getTekst());
    }

    @Test
    public void firstCodeLetterPicksTheRetrieveSettingInMilliseconds() {
        ITransportSettings settings = new ITransportSettings();
        // Settings in the server's form of semicolon-separated key=value pairs; Retrieve0 to
        // Retrieve3 are in seconds.
        settings.loadRemoteSettingsString("PagerNumber=7;DateBlock=0;Function=Transport;Retrieve0=2;Retrieve1=3;Retrieve2=4;Retrieve3=6;SendGPS=1;TasksShown=1;FontSize=10;");

        // S picks Retrieve3 (6 s), t or T Retrieve1 (3 s), O Retrieve2 (4 s) and X a whole day;
        // any other letter, or no code, picks Retrieve0 (2 s).
        assertEquals(6000, waitTimeFor("x#SG#", settings));
        assertEquals(3000, waitTimeFor("x#tg#", settings));
        assertEquals(4000, waitTimeFor("x#OG#", settings));
        assertEquals(24 * 60 * 60 * 1000, waitTimeFor("x#XG#", settings));
        assertEquals(2000, waitTimeFor("x#QG#", settings));
        assertEquals(2000, waitTimeFor("no code", settings));

        settings.loadRemoteSettingsString("PagerNumber=7;DateBlock=0;Function=Transport;Retrieve0=0;Retrieve1=3;Retrieve2=4;Retrieve3=6;SendGPS=1;TasksShown=1;FontSize=10;");
        // A Retrieve0 of 0 is raised to 1000 ms.
        assertEquals("at least a second", 1000, waitTimeFor("no code", settings));
    }

    @Test
    public void secondCodeLetterPicksTheRingtone() {
        decomposer.SetVervoertjes("a#OG#");
        // G gives ringtone 1 and s gives 2; any other second letter, or none, gives 3.
        assertEquals(1, decomposer.getRingtone());
        decomposer.SetVervoertjes("a#os#");
        assertEquals(2, decomposer.getRingtone());
        decomposer.SetVervoertjes("a#OX#");
        assertEquals("plain text", 3, decomposer.getRingtone());
        decomposer.SetVervoertjes("a#O#");
        assertEquals(3, decomposer.getRingtone());
    }

    /**
     * The settings are passed in, not taken from GlobalVariables.
     */
    private int waitTimeFor(String reply, ITransportSettings settings) {
        decomposer.SetVervoertjes(reply);
        return decomposer.GetWaitTime(settings);
    }
}
