/*
 * Fetches the Yahoo weather RSS feed for the fetcher's WOEID in Celsius on a background thread and
 * parses it. It posts the result as a what-0 message to the fetcher's handler, so delivery happens
 * on the handler's thread, not this worker.
 */
package net.sylavel.shake.kia.clockwidget.weather;

import android.os.Message;

import net.sylavel.shake.kia.clockwidget.model.Weather;

import org.w3c.dom.Document;

class WeatherThread extends Thread {
	
	final WeatherFetcher fetcher;
	
	WeatherThread(WeatherFetcher fetcher) {
		this.fetcher = fetcher;
	}
	
	@Override
	public void run() {
		try {
			String requestUrl = String.format("http://weather.yahooapis.com/forecastrss?u=c&w=%s", fetcher.woeid);

			Document doc = fetcher.xmlFetcher.fetchDocument(requestUrl);
			// A null document or any exception sends a null weather, which the updater broadcasts as
			// a failure.
			Weather w = doc == null ? null : WeatherFetcher.parseWeather(doc);
			Message msg = fetcher.handler.obtainMessage(0, w);
			fetcher.handler.sendMessage(msg);
        } catch (Exception e) {
        	e.printStackTrace();
        	// Still posts a message so listeners hear back even when fetching or parsing throws.
        	fetcher.handler.sendMessage(fetcher.handler.obtainMessage(0, null));
        }
	}

}
