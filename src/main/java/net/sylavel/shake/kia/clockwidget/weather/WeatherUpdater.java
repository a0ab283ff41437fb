/*
 * Singleton that drives one weather refresh as a sequence of steps: find the address, look up its
 * WOEID, fetch the weather, then broadcast it. Each step starts an asynchronous fetcher, and that
 * fetcher's callback stores the result and calls advanceStep, which moves on only while running is
 * true. startUpdate begins at the location step, and updateForAddress skips it by using the given
 * address. A failing step clears running and sends an error or failed-update broadcast, which
 * leaves the singleton ready for the next run.
 */
package net.sylavel.shake.kia.clockwidget.weather;

import android.content.Context;
import android.content.Intent;

import net.sylavel.shake.kia.clockwidget.model.Weather;
import net.sylavel.shake.kia.clockwidget.util.Logger;

public class WeatherUpdater implements AddressListener, WoeidListener,
		WeatherListener {
	private static WeatherUpdater instance = null;
	/**
	 * Replaced by every getInstance call with a non-null context; broadcasts and new
	 * LocationFinders use it, so getInstance must be given a context before any run.
	 */
	private static Context context;

	private String address;
	private String woeid;
	private Weather weather;

	private final int initialStep = 0;
	private final int gpsStep = 1;
	private final int woeidStep = 2;
	private final int weatherStep = 3;
	private final int broadcastStep = 4;
	/**
	 * The step last started; advanceStep increments it before dispatching.
	 */
	private int step;

	private boolean running = false;

	private WoeidFetcher woeidFetcher;
	private WeatherFetcher weatherFetcher;
	private LocationFinder locationFinder;

	public WeatherUpdater() {

	}

	public static WeatherUpdater getInstance(Context context) {
		if (instance == null)
			instance = new WeatherUpdater();
		if (context != null)
			WeatherUpdater.context = context;
		return instance;
	}

	/**
	 * A null reading broadcasts result_success false. The address extra comes from this.address,
	 * not from the Weather, and setPackage limits delivery to this app.
	 */
	private void broadcastWeather(Weather info) {

		Intent intent = new Intent("net.sylavel.shake.kia.clockwidget.UPDATE_WEATHER");
		if (info == null) {
			intent.putExtra("result_success", false);
		} else {
			intent.putExtra("result_success", true);
			intent.putExtra("address", this.address);
			intent.putExtra("temp", info.getTemp());
			intent.putExtra("code", info.getCode());

			intent.putExtra("text", info.getText());

			intent.putExtra("low", info.getLow());
			intent.putExtra("high", info.getHigh());

			intent.putExtra("last_update_time",
					info.getLastUpdateTime());
		}

		intent.setPackage(this.context.getPackageName());
		this.context.sendBroadcast(intent);
	}

	/**
	 * Increments, then dispatches: step 1 becomes 2 and starts a new WoeidFetcher with the stored
	 * address, and a step past 4 ends the run.
	 */
	private void advanceStep() {
		if (!this.running) {
			return;
		}
		this.step += 1;
		switch (this.step) {
		case gpsStep:
			Logger.debug("스텝1 GPS로 주소 받아오기");
			this.locationFinder.requestLocation();
			break;

		case woeidStep:
			Logger.debug("스텝2 주소로 WOEID 받아오기");
			this.woeidFetcher = new WoeidFetcher();
			this.woeidFetcher.addListener(this);
			this.woeidFetcher.start(this.address);
			break;

		case weatherStep:
			Logger.debug("스텝3 WOEID로 날씨 받아오기 시작");
			this.weatherFetcher = new WeatherFetcher();
			this.weatherFetcher.addListener(this);
			this.weatherFetcher.start(this.woeid);
			break;

		case broadcastStep:
			Logger.debug("스텝4 받아온 날씨 broadcast");
			// A null weather from onWeather goes out as a failed update; clearing running lets
			// startUpdate begin again.
			broadcastWeather(this.weather);
			this.running = false;
			break;

		default:
			Logger.debug("스텝 에러");
			this.running = false;
		}
	}

	// 주소 조회 콜백
	@Override
	public void onAddressFound(String address) {
		this.locationFinder.removeListener(this);
		// "0" and "1" are LocationFinder's failure markers. They are sent as UPDATE_ERROR with the
		// extra UPDATE_ERROR, which WidgetClock reads: 0 (no location) or 1 (geocoder failure).
		if (address.equals(String.valueOf(0))) {
			Logger.debug("STEP1 실패 GPS ERROR");
			this.running = false;
			Intent intent = new Intent("net.sylavel.shake.kia.clockwidget.UPDATE_ERROR");
			intent.putExtra("net.sylavel.shake.kia.clockwidget.UPDATE_ERROR", 0);
			intent.setPackage(this.context.getPackageName());
			this.context.sendBroadcast(intent);

		} else if (address.equals(String.valueOf(1))) {
			Logger.debug("STEP1 실패 NETWORK ERROR");
			this.running = false;
			Intent intent = new Intent("net.sylavel.shake.kia.clockwidget.UPDATE_ERROR");
			intent.putExtra("net.sylavel.shake.kia.clockwidget.UPDATE_ERROR", 1);
			intent.setPackage(this.context.getPackageName());
			this.context.sendBroadcast(intent);

		} else {
			Logger.debug("STEP1 성공 address = ", address);
			// Stored even when not running, but the next step starts only while running is still
			// true.
			this.address = address;
			if (this.running) {
				advanceStep();
			}
		}
	}

	// 날씨 정상 콜백
	@Override
	public void onWeather(Weather weather) {
		this.weatherFetcher.removeListener(this);
		this.weather = weather;
		if (this.running) {
			advanceStep();
		}
	}

	// WOEID 조회 콜백
	@Override
	public void onResult(boolean isAvailable, String woeid) {
		Logger.debug("STEP2 종료");
		this.woeidFetcher.removeListener(this);
		if (isAvailable) {
			Logger.debug("STEP2 성공 woeid = " + woeid);
			this.woeid = woeid;
			if (this.running) {
				advanceStep();
			}
		} else {
			// Sends the same failed-update broadcast as broadcastWeather(null).
			Logger.debug("STEP2 실패 woeid = x");
			this.running = false;
			Intent intent = new Intent("net.sylavel.shake.kia.clockwidget.UPDATE_WEATHER");
			intent.putExtra("result_success", false);
			intent.setPackage(this.context.getPackageName());
			this.context.sendBroadcast(intent);
		}
	}

	public void updateForAddress(String address) {
		Logger.debug("주소로 날씨 가져오기 프로세서 스텝 시작");
		// Set to 1 so the first advanceStep lands on the WOEID step and skips location. Unlike
		// startUpdate, this method does not check running before starting.
		this.step = woeidStep - 1;
		this.address = address;
		this.running = true;
		advanceStep();

	}

	public void startUpdate(Context c) {
		if (this.running == false) {
			Logger.debug("GPS로 날씨 가져오기 프로세서 스텝 시작");
			// A fresh LocationFinder is built for each run, using the static context set by
			// getInstance.
			this.locationFinder = new LocationFinder(this.context);
			this.locationFinder.addListener(this);
			this.step = initialStep;
			this.running = true;
			advanceStep();
		} else {
			Logger.debug("이미 날씨를 가져오는 중입니다. 잠시만 기다려주세요.");
		}
	}

	public void cancel() {
		// Blocks further steps, and fetchers already in flight no longer call back, so their
		// results cannot advance a run started after this.
		this.running = false;
		if (this.locationFinder != null) this.locationFinder.removeListener(this);
		if (this.woeidFetcher != null) this.woeidFetcher.removeListener(this);
		if (this.weatherFetcher != null) this.weatherFetcher.removeListener(this);
	}

	public boolean isRunning() {
		return this.running;
	}
}
