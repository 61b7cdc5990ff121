/*
 * GpsBuffer keeps up to 999 GPS fixes in a fixed array, in arrival order. New fixes go into the
 * first empty slot, and reads take slot 0 and shift the rest down. The array is static, so every
 * instance shares it, and each constructor call replaces it with an empty one.
 */
package com.android.itransport.classes;

import android.location.Location;

public class GpsBuffer {

    private static Location[] locations;	
    
	public GpsBuffer() {
		super();
		locations = new Location[1000];
	}

	public boolean AddLocationToBuffer(Location loc) {
		for (int i=0;i<locations.length;i++) {
			if (i<1000) {
				// Index 999 is reached only when slots 0 to 998 are all full. The method then
				// returns false and drops the fix, so the last slot is never written.
				if (i==999)
				{
					return false;	 
				}
				if (locations[i]==null)
				{
					locations[i] = loc;
					break;
				}
			}
		}
		return true;
	}

	public Location GetLocationFromBuffer() {
		Location sendlocation=null; 
		if (locations[0]!=null)
		{	
			sendlocation = locations[0];
			
			// Every entry moves one slot toward the front, and the last slot is cleared. A queue
			// holding three fixes therefore holds two afterwards, with no gap at the front.
			for (int i=0;i<locations.length;i++) {
				if (i!=0) {
					locations[i-1]=locations[i];
					if (i+1==locations.length) {
						locations[i] = null;
						break;
					}
				}
			}
		}
		return sendlocation;
	}
	
	public int GetBufferedLocations() {
		int i;
		// The loop stops at the first null, so the result is the number of filled slots (0 when
		// empty, 999 when full).
		for (i=0;i<locations.length;i++) {
			if (locations[i]==null)
			{
				break;
			}
		}
		
		return i;
	}
}
