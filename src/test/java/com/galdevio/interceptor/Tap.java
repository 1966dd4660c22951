package com.galdevio.interceptor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Android is the host that opens Launcher, and Robolectric plays it here. Run as README.md says:
 * mvn -q test -Dtest=Tap -Dsurefire.failIfNoSpecifiedTests=false [-Duri=URI [-Duid=HEX] [-Dtext=TEXT]] [-Ddevice=ID] [-Dlocation=LAT,LON] [-Doffline=true]
 * With no uri it opens Launcher from the home screen; with one, as the phone does for a tag, with the vendor's
 * replacement (stubs/) running unless offline is set. Then it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Tap {

	@Test
	public void tap() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, System.getProperty("device", "device-1"));
		if (System.getProperty("location") != null) {
			String[] latlon = System.getProperty("location").split(",");
			Location last = new Location(LocationManager.GPS_PROVIDER);
			last.setLatitude(Double.parseDouble(latlon[0]));
			last.setLongitude(Double.parseDouble(latlon[1]));
			last.setTime(System.currentTimeMillis());
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
		}
		String uri = System.getProperty("uri");
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (uri != null) {
			String hex = System.getProperty("uid", "04A1B2C3D4E5F6");
			byte[] uid = new byte[hex.length() / 2];
			for (int i = 0; i < uid.length; i++) {
				uid[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			intent = Phone.tag(uid, uri, System.getProperty("text"));
		}
		Process vendor = uri == null || Boolean.getBoolean("offline") ? null : Phone.startVendor();
		try {
			Launcher launcher = Phone.open(intent);
			boolean picture = Phone.visible(launcher, R.id.interstitial_body);
			Intent started = shadowOf(launcher).getNextStartedActivity();
			ServerTag current = GlobalData.getInstance().getCurrentTag();
			System.out.println("heading: " + (Phone.visible(launcher, R.id.dialog_heading) ? "visible" : "hidden"));
			System.out.println("picture: " + (picture ? Phone.picture(launcher) : "hidden"));
			System.out.println("started: " + (started == null ? "nothing" : started.getAction() + " " + started.getDataString()));
			System.out.println("current tag: " + (current == null ? "none" : current.getUnique_chars()));
			System.out.println("finishing: " + launcher.isFinishing());
			launcher.findViewById(R.id.continueBtn).performClick();
			System.out.println("after Continue, finishing: " + launcher.isFinishing());
		} finally {
			if (vendor != null) {
				vendor.destroy();
				vendor.waitFor();
			}
		}
	}
}
