/*
 * Robolectric tests of LocationHelper against a shadowed LocationManager. Each test resets the
 * engine, builds the game activity so the application exists, and initialises LocationHelper. The
 * tests then read or change the shadow's listeners, enabled providers and last known locations.
 */
package com.netease.doctor.location;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.netease.doctor2.DoctorTheGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {
	private ShadowLocationManager lm;

	@Before
	public void setUp() {
		Engine.reset();
		Robolectric.buildActivity(DoctorTheGame.class).setup();
		LocationHelper.init_location();
		// The shadow wraps the location service of the app that the activity set up, so the tests
		// change and read the same manager's state through it.
		lm = shadowOf((LocationManager) DoctorTheGame.getApp().getSystemService(Context.LOCATION_SERVICE));
	}

	/**
	 * Longitude comes before latitude in the arguments, so loc(NETWORK_PROVIDER, 2, 3) gives
	 * longitude 2 and latitude 3.
	 */
	private static Location loc(String provider, double lon, double lat) {
		Location l = new Location(provider);
		l.setLongitude(lon);
		l.setLatitude(lat);
		return l;
	}

	// The engine's thread starts updates from GPS and network; stop removes them.
	@Test
	public void startAndStopUpdates() throws Exception {
		final boolean[] started = new boolean[1];
		// start_update_location runs on its own thread and is joined before the asserts. Its
		// boolean result comes out through the one-slot array, since an anonymous Runnable cannot
		// assign a local.
		Thread t = new Thread(new Runnable() {
			public void run() {
				started[0] = LocationHelper.start_update_location();
			}
		});
		t.start();
		t.join();
		assertTrue(started[0]);
		assertEquals(1, lm.getLocationUpdateListeners(GPS_PROVIDER).size());
		assertEquals(1, lm.getLocationUpdateListeners(NETWORK_PROVIDER).size());
		LocationHelper.stop_update_location();
		// After stop, no provider has any listener left, not only GPS and network.
		assertTrue(lm.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void gpsOpenNeedsPermissionAndProvider() {
		// The cases run as follows: network alone on gives true, both off gives false, and GPS on
		// gives true. So either enabled provider is enough.
		lm.setProviderEnabled(GPS_PROVIDER, false);
		lm.setProviderEnabled(NETWORK_PROVIDER, true);
		assertTrue(LocationHelper.is_gps_open());
		lm.setProviderEnabled(NETWORK_PROVIDER, false);
		assertFalse(LocationHelper.is_gps_open());
		lm.setProviderEnabled(GPS_PROVIDER, true);
		assertTrue(LocationHelper.is_gps_open());
		// Clearing the package's requested permissions makes is_gps_open false even with GPS
		// enabled, so the permission is needed as well as a provider.
		shadowOf(DoctorTheGame.getApp().getPackageManager()).getInternalMutablePackageInfo("com.netease.doctor2").requestedPermissions = new String[0];
		assertFalse(LocationHelper.is_gps_open());
	}

	@Test
	public void positionFallsBackFromGpsToNetworkToZero() {
		// With no last known location from either provider, both coordinates come back as 0.
		assertEquals(0, LocationHelper.get_current_longitude(), 0);
		assertEquals(0, LocationHelper.get_current_latitude(), 0);
		lm.setLastKnownLocation(NETWORK_PROVIDER, loc(NETWORK_PROVIDER, 2, 3));
		assertEquals(2, LocationHelper.get_current_longitude(), 0);
		assertEquals(3, LocationHelper.get_current_latitude(), 0);
		// Once GPS has a fix it wins over the network one, so 4, 5 replaces 2, 3.
		lm.setLastKnownLocation(GPS_PROVIDER, loc(GPS_PROVIDER, 4, 5));
		assertEquals(4, LocationHelper.get_current_longitude(), 0);
		assertEquals(5, LocationHelper.get_current_latitude(), 0);
	}
}
