/*
 * Returns the newest last-known fix among the enabled location providers, judged by fix time.
 */
package com.galdevio.interceptor;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

public class LocationData {
	private LocationManager lm;
	private Location lastknown;
	
	
	public LocationData(Context context) {
		lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	}
	
	public Location getLastLocation() {
		List<String> providers = lm.getProviders(true);
		if (providers != null) {
		      for (String provider : providers) {
		    	  Location stickyloc = lm.getLastKnownLocation(provider);
		          // lastknown persists between calls, so a provider's fix replaces it only when
		          // its time is later. With no fixes at all, the previous value or null is
		          // returned.
		          if (lastknown == null) {
		        	  if (stickyloc != null) {
		        		  lastknown = stickyloc; 
		        	  }
		          } else {
		        	  if ((stickyloc != null) && (stickyloc.getTime() > lastknown.getTime())) {
		        	  	  lastknown = stickyloc;
		        	  }
		          }
		      }
		}
		
		return lastknown;
	}
	
}
