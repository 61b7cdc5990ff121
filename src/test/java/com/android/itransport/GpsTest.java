/*
 * Turns GPS on with the next-update settings and send setting 1, launches the keypad screen and
 * feeds locations through Robolectric's location manager shadow. The first location must reach the
 * server as StoreGPSLocation and show its time, and it must not be sent again over the next 1.5 s.
 * Two locations taken offline must then go out once the network returns, leaving the buffer empty.
 */
package com.android.itransport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.android.itransport.activities.CodeActivity;
import com.android.itransport.classes.GlobalVariables;
import com.velraria.itransport3.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * With GPS on, the service takes location updates; GpsTask sends a changed location
 * (StoreGPSLocation) and the GPS time shows; locations taken while offline are buffered and sent
 * later, with the pager number.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void locationsAreSentAndOfflineOnesLater() throws Exception {
        // GPS is set up with the "next update" settings; local settings stay on, so GPS every second.
        host.setting("idUseNextUpdateSettings", true);
        host.setting("idUseGPS", true);
        host.setting("idSendGPS", "1");
        CodeActivity screen = host.launch().get();
        TextView times = screen.findViewById(R.id.tvCommunicatieTijd);
        // Locations simulated here reach the listeners registered for GPS updates.
        ShadowLocationManager gps = shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE));

        gps.simulateLocation(location(52.0907, 5.1214));
        host.waitFor("the location sent", 10000,
                () -> host.log().contains("StoreGPSLocation imei=1112 x=52.0907 y=5.1214 pagernumber=1112"));
        // Matches a GPS time as hh:mm:ss in parentheses at the end of the text.
        host.waitFor("the GPS time shown", 10000, () -> times.getText().toString().matches(".* GPS: \\(\\d\\d:\\d\\d:\\d\\d\\)"));
        host.run(1500);
        // Splitting with limit -1 keeps trailing empty parts, so the number of pieces minus one is
        // the number of matches.
        assertEquals("an unchanged location is not sent again", 1, host.log().split("StoreGPSLocation", -1).length - 1);

        // Offline the next location is buffered; back online it goes out with the newest one.
        host.network(false);
        gps.simulateLocation(location(52.1, 5.2));
        host.waitFor("the location buffered", 10000, () -> GlobalVariables.GpsBuffer.GetBufferedLocations() > 0);
        // This second location also arrives while offline; the network returns only afterwards.
        gps.simulateLocation(location(52.2, 5.3));
        host.network(true);
        host.waitFor("both locations sent", 10000, () -> host.log().contains("x=52.1 y=5.2 pagernumber=1112")
                && host.log().contains("x=52.2 y=5.3 pagernumber=1112"));
        // Both buffered locations have been sent, so none is left.
        assertEquals(0, GlobalVariables.GpsBuffer.GetBufferedLocations());
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
