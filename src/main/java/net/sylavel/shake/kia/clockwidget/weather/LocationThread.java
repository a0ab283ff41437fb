/*
 * Worker thread that runs one Geocoding API lookup for LocationFinder off the calling thread.
 */
package net.sylavel.shake.kia.clockwidget.weather;

class LocationThread extends Thread {
	final LocationFinder finder;

	LocationThread(LocationFinder locationFinder) {
		this.finder = locationFinder;
	}

	@Override
	public void run() {
		finder.queryGeocodeApi();
	}
}
