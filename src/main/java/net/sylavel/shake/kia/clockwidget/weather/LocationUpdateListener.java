/*
 * Funnels LocationManager callbacks into the single entry point LocationFinder.handleLocation,
 * holding nothing but that finder.
 */
package net.sylavel.shake.kia.clockwidget.weather;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Hands each new device location to the finder. A disabled provider is reported as no location.
 */
class LocationUpdateListener implements LocationListener {
	final LocationFinder finder;

	LocationUpdateListener(LocationFinder finder) {
		this.finder = finder;
	}

	@Override
	public void onLocationChanged(Location location) {
		finder.handleLocation(location);
	}

	@Override
	public void onProviderDisabled(String provider) {
		finder.handleLocation(null);
	}

	/**
	 * Re-enabling a provider reports nothing; the finder hears again only with the next location.
	 */
	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
