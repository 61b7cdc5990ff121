/*
 * Pins down how settings are parsed without running the service. SettingsDecomposer splits the
 * server's key=value string, ITransportSettings takes over those values only when some were found,
 * and an ITransportSettings built from SharedPreferences reads the string, int and boolean values
 * stored under the settings screen's keys.
 */
package com.android.itransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.itransport.aidl.parcelables.ITransportSettings;
import com.android.itransport.utility.SettingsDecomposer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules that local and remote settings rest on: the settings string of the server, and the
 * settings as stored.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {
    /**
     * Each entry is Key=value ended by a semicolon. The getters read PagerNumber, DateBlock and
     * Function back as strings and the retrieve, GPS, task and font values as ints.
     */
    private static final String REMOTE = "PagerNumber=2001;DateBlock=3;Function=Button;Retrieve0=4;Retrieve1=6;Retrieve2=8;Retrieve3=12;SendGPS=15;TasksShown=7;FontSize=24;";

    @Test
    public void settingsStringIsReadKeyByKey() {
        SettingsDecomposer decomposer = new SettingsDecomposer();
        decomposer.setSettings(REMOTE);
        // The getter values below come straight from the string; for example, Retrieve3=12 gives
        // 12.
        assertTrue(decomposer.settingsFound());
        assertEquals("2001", decomposer.getPagerNumber());
        assertEquals("3", decomposer.getDateBlock());
        assertEquals("Button", decomposer.getFunction());
        assertEquals(12, decomposer.getRetrieve3());
        assertEquals(15, decomposer.getSendGPS());
        assertEquals(24, decomposer.getFontSize());

        SettingsDecomposer empty = new SettingsDecomposer();
        empty.setSettings("");
        // An empty string yields no keys, so settingsFound is false.
        assertFalse(empty.settingsFound());
    }

    @Test
    public void remoteSettingsApplyOnlyWhenFound() {
        ITransportSettings settings = new ITransportSettings();
        // An empty string is refused and the defaults stay in place, pager number 1112 here.
        assertFalse(settings.loadRemoteSettingsString(""));
        assertEquals("1112", settings.getPagerNumber());

        assertTrue(settings.loadRemoteSettingsString(REMOTE));
        assertEquals("2001", settings.getPagerNumber());
        assertEquals("Button", settings.getFunction());
        assertEquals(4, settings.getRetrieve0());
        assertEquals(8, settings.getRetrieve2());
        // FontSize in the server's string ends up as the char size setting.
        assertEquals(24, settings.getCharSize());
        assertEquals(7, settings.getTasksShown());
        assertEquals("the server address is not the server's to set", "serveraddress", settings.getServerAddress());
    }

    @Test
    public void storedSettingsAreReadAsTheSettingsScreenWritesThem() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The lists are stored as strings, the volume as an int and push as a boolean, matching
        // how each getter reads them, and commit writes them synchronously before the read.
        prefs.edit().putString("idRetrieve1", "9").putString("idBackground", "3").putInt("idVolume", 40)
                .putBoolean("idUsePush", true).commit();
        ITransportSettings settings = new ITransportSettings(prefs);
        assertEquals(9, settings.getRetrieve1());
        // Retrieve0 was not stored, so its default of 5 is read.
        assertEquals(5, settings.getRetrieve0());
        assertEquals(3, settings.getBackground());
        assertEquals(40, settings.getIdVolume());
        assertTrue(settings.usePush());
        assertTrue("local settings unless switched off", settings.getUseLocalSettings());
    }
}
