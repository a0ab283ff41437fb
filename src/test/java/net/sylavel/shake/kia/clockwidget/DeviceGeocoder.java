/*
 * Answers Geocoder.getFromLocation from one static list and flag that outlive each test;
 * WidgetHost.setUp calls answer, which replaces the address and clears offline, before every test.
 */
package net.sylavel.shake.kia.clockwidget;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder for a run or a test: it answers with the address lines it is given, or
 * fails as a phone without a network does. Robolectric's own ShadowGeocoder keeps its addresses
 * per instance and never fails, and the app makes its Geocoder itself.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
	static final List<Address> addresses = new ArrayList<>();
	static boolean offline;

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults)
			throws IOException {
		if (offline) {
			throw new IOException("geocoder service not reachable");
		}
		// Coordinates are ignored; with the one stored address, maxResults 5 gives a one-element
		// view of the shared list and 0 an empty one.
		return addresses.subList(0, Math.min(maxResults, addresses.size()));
	}

	static void answer(String... lines) {
		Address address = new Address(java.util.Locale.KOREA);
		for (int i = 0; i < lines.length; i++) {
			address.setAddressLine(i, lines[i]);
		}
		addresses.clear();
		addresses.add(address);
		offline = false;
	}
}
