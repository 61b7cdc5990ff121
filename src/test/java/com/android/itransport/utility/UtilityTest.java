/*
 * Checks three Utility helpers. A six-digit hex colour becomes an opaque int, and DarkenColor
 * lowers its brightness. DateString formats as dd-MM-yyyy HH:mm, and WSNullCheck turns the
 * server's empty value into an empty string.
 */
package com.android.itransport.utility;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/**
 * The colours of the app action buttons, the dates of the mail list, and the
 * server's empty values.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    @Test
    public void buttonColoursAreOpaqueAndDarkenedByAFifth() {
        // An alpha of FF is put in front, so FF0000 gives 0xFFFF0000.
        assertEquals(0xFFFF0000, Utility.HexColorToInteger("FF0000"));
        assertEquals(0xFF1565C0, Utility.HexColorToInteger("1565C0"));
        float[] hsv = new float[3];
        // Pure blue has an HSV value of 1.0; after darkening it is 0.8, a fifth less, and the hue
        // stays at 240.
        Color.colorToHSV(Utility.DarkenColor(0xFF0000FF), hsv);
        assertEquals(0.8f, hsv[2], 0.01f);
        assertEquals(240f, hsv[0], 0.5f);
    }

    @Test
    public void datesReadDayMonthYearHoursMinutes() {
        // The deprecated Date constructor takes the year minus 1900 and a zero-based month, so
        // 114, 2, 5 is 5 March 2014, and the seconds are dropped from the output.
        assertEquals("05-03-2014 09:07", Utility.DateString(new Date(114, 2, 5, 9, 7, 30)));
        assertEquals("24-12-2026 18:45", Utility.DateString(new Date(126, 11, 24, 18, 45)));
    }

    @Test
    public void serverValuesWithoutContentReadAsEmpty() {
        // The server's anyType{} reads as empty, while other text passes through unchanged.
        assertEquals("", Utility.WSNullCheck("anyType{}"));
        assertEquals("WARD1", Utility.WSNullCheck("WARD1"));
    }
}
