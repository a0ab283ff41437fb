/*
 * Resolves an address string in two ways and hands it to registered AddressListeners.
 * requestLocation reverse-geocodes a device location fix with Geocoder on the calling thread and
 * notifies listeners directly. startLookup runs queryGeocodeApi on a LocationThread, which posts
 * the result through LocationHandler so that listeners run on the handler's thread. Failures reach
 * listeners as "0" (no location), "1" (geocoder I/O error) or "no result" (lookup failure).
 */
package net.sylavel.shake.kia.clockwidget.weather;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.sylavel.shake.kia.clockwidget.util.Logger;
import net.sylavel.shake.kia.clockwidget.util.XmlLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LocationFinder {
	private String tag = ":: GPSHelper ::";

	LocationManager locationManager;
	LocationListener locationListener;
	Geocoder geocoder;
	private Thread worker;
	private XmlLoader xmlFetcher;
	private ArrayList<AddressListener> listeners;
	private String query;

	/**
	 * Static, so each new LocationFinder replaces the context for every instance.
	 */
	private static Context context;

	// Handler
	private Handler handler;
	private final int successWhat = 0;

	// Geocoding API 응답 XML 키
	private final String formattedAddressKey = "formatted_address";
	private final String statusKey = "status";
	private final String okValue = "OK";

	private String urlEnglish = "http://maps.googleapis.com/maps/api/geocode/xml?sensor=false&address=%s&language=en";
	private String urlKorean = "http://maps.googleapis.com/maps/api/geocode/xml?sensor=false&address=%s&language=ko";

	public LocationFinder(Context c) {

		// The no-argument Handler binds to the constructing thread's Looper, so this constructor
		// must run on a thread that has one.
		this.handler = new LocationHandler(this);
		context = c;

		init();

	}

	public void init() {

		Logger.debug("Locator 초기화 시작");
		this.listeners = new ArrayList<>();
		this.geocoder = new Geocoder(context, Locale.getDefault());
		xmlFetcher = new XmlLoader();

	}

	public void addListener(AddressListener listener) {

		this.listeners.add(listener);

	}

	public void removeListener(AddressListener listener) {

		this.listeners.remove(listener);

	}

	public void notifyListeners(String address) {
		for (int i = 0; i < this.listeners.size(); ++i) {
			this.listeners.get(i)
					.onAddressFound(address);

		}

	}

	/**
	 * Requires locationManager and locationListener to be set, as requestLocation does before
	 * calling it; updates are removed first.
	 */
	public void handleLocation(Location location) {

		Logger.debug("makeUseOfNewLocation " + location);
		this.locationManager.removeUpdates(locationListener);

		if (location == null) {
			notifyListeners(String.valueOf(0));
		} else {
			try {
				StringBuffer resultAddress = new StringBuffer();
				List<Address> addresses = this.geocoder.getFromLocation(
						location.getLatitude(), location.getLongitude(), 1);
				Logger.debug("addresses getLatitude" + location.getLatitude()
						+ "//" + location.getLongitude());
				Logger.debug("addresses " + addresses);
				// Only the first address is used: one result is requested, and the loop breaks on
				// the second. Each address line is followed by a space, so lines "A" and "B" give
				// "A B ", and an empty list gives an empty string.
				int i = 0;
				for (Iterator<Address> iterator = addresses.iterator(); iterator.hasNext();) {
					Address address = iterator.next();
					i += 1;

					if (i > 1)
						break;
					for (int idx = 0; idx <= address.getMaxAddressLineIndex(); ++idx) {
						resultAddress.append(address.getAddressLine(idx) + " ");
					}
					Logger.debug("geoCoder로 부터 받아온 주소는 "
							+ resultAddress.toString());
				}

				this.notifyListeners(resultAddress.toString());
			} catch (IOException ioEx) {
				// Failed to Retrieve
				ioEx.printStackTrace();
				this.notifyListeners(String.valueOf(1));
			}
		}

	}

	public void stop() {
		if (this.locationManager != null) {
			if (this.locationListener != null) {
				this.locationManager.removeUpdates(this.locationListener);
			}
			this.locationManager = null;
		}
		if (this.worker != null) {
			this.worker.interrupt();
		}
		this.worker = null;

	}

	/**
	 * The query is stored before the worker starts so queryGeocodeApi can read it; stop() first
	 * ends any earlier worker and location updates.
	 */
	public void startLookup(String query) {

		this.query = query;
		this.locationManager = ((LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE));
		this.stop();
		this.worker = new LocationThread(this);
		worker.start();
	}

	/**
	 * Runs on the worker thread. The Korean URL is used only when the default locale equals ko_KR
	 * or ko exactly; any other locale, such as ko_US or en_US, gets English results.
	 */
	final void queryGeocodeApi() {
		try {
			this.query = URLEncoder.encode(this.query, "utf-8");
			String url;

			if (Locale.getDefault().equals(Locale.KOREA)
					|| Locale.getDefault().equals(Locale.KOREAN)) {
				url = String.format(this.urlKorean, this.query);
				Logger.debug(url);
			} else {
				url = String.format(this.urlEnglish, this.query);
				Logger.debug(url);
			}
			Document doc = xmlFetcher.fetchDocument(url);
			if (doc != null) {
				Element root = doc.getDocumentElement();
				root.normalize();

				Logger.debug("Location-받아온 주소는 = " + doc);

				Node status = root.getElementsByTagName(statusKey).item(0);
				String statusStr = status.getFirstChild().getNodeValue();

				Logger.debug(statusStr);

				// Only status "OK" reads the first formatted_address; any other status yields "no
				// result".
				String address = statusStr.equals(okValue) ? root.getElementsByTagName(formattedAddressKey).item(0).getFirstChild().getNodeValue() : "no result";

				Message msg = handler.obtainMessage(successWhat, address);
				handler.sendMessage(msg);
			} else {
				handler.sendMessage(handler.obtainMessage(successWhat, "no result"));
			}
		} catch (Exception e) {
			// For any failure (network, parsing or a missing element) listeners get "no result".
			e.printStackTrace();
			handler.sendMessage(handler.obtainMessage(successWhat, "no result"));
		}

	}

	/**
	 * Stops earlier work, then uses the network provider's last fix, falling back to GPS, and
	 * handles it at once if one is found. It then asks for updates every 200 ms with no minimum
	 * distance, from GPS when enabled and otherwise from the network.
	 */
	public void requestLocation() {

		this.stop();
		this.locationManager = ((LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE));
		Location location = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		// 네트워크 위치가 없으면 GPS의 마지막 위치를 사용
		if (location == null) {
			location = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}

		// Created before handleLocation runs, because that method passes it to removeUpdates.
		locationListener = new LocationUpdateListener(this);

		if (location != null) {
			handleLocation(location);
		}

		if (this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 200L,
					0.0F, locationListener);
		} else {
			this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 200L,
					0.0F, locationListener);
		}
	}
}
