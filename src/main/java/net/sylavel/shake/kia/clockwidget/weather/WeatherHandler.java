/*
 * Runs on the thread whose Looper created it and passes each what-0 message's weather object to
 * the fetcher's notifyWeather; other codes are ignored.
 */
package net.sylavel.shake.kia.clockwidget.weather;

import android.os.Handler;
import android.os.Message;

import net.sylavel.shake.kia.clockwidget.model.Weather;

class WeatherHandler extends Handler {
	final WeatherFetcher fetcher;
	
	WeatherHandler(WeatherFetcher fetcher) {
		this.fetcher = fetcher;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: // 정상
			fetcher.notifyWeather((Weather) msg.obj);
			break;
		}
	}
}
