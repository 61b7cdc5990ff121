/*
 * Checks GpsBuffer as a bounded first-in, first-out queue of Location objects. Entries come out as
 * the same instances in arrival order, and an empty buffer yields null. Additions past 999 are
 * refused with false while the count stays at 999. Robolectric supplies the Android Location
 * class.
 */
package com.android.itransport.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The GPS buffer for locations taken offline: first in, first out, at most 999.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsBufferTest {
    @Test
    public void locationsComeOutInArrivalOrder() {
        GpsBuffer buffer = new GpsBuffer();
        Location first = new Location("gps");
        Location second = new Location("gps");
        buffer.AddLocationToBuffer(first);
        buffer.AddLocationToBuffer(second);
        assertEquals(2, buffer.GetBufferedLocations());
        // assertSame checks for the very instance that was added, not an equal copy.
        assertSame(first, buffer.GetLocationFromBuffer());
        assertSame(second, buffer.GetLocationFromBuffer());
        // Reading from an empty buffer gives null rather than an exception, and the count is back
        // to 0.
        assertNull(buffer.GetLocationFromBuffer());
        assertEquals(0, buffer.GetBufferedLocations());
    }

    @Test
    public void aFullBufferRefusesMore() {
        GpsBuffer buffer = new GpsBuffer();
        // Fills the buffer to its limit, and each of the 999 additions must report true.
        for (int i = 0; i < 999; i++) {
            assertTrue(buffer.AddLocationToBuffer(new Location("gps")));
        }
        assertFalse(buffer.AddLocationToBuffer(new Location("gps")));
        assertEquals(999, buffer.GetBufferedLocations());
    }
}
