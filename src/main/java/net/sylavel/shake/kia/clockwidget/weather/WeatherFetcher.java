/*
 * Gathers what a weather fetch needs, a WOEID, an XmlLoader and a handler, plus the listeners for
 * its result: start stores the WOEID and hands this fetcher to a new WeatherThread, and
 * notifyWeather passes one Weather to each listener. parseWeather reads a feed Document, and two
 * parallel 48-entry tables map the numeric condition code to a drawable and a string.
 */
package net.sylavel.shake.kia.clockwidget.weather;

import android.os.Handler;

import java.util.ArrayList;

import net.sylavel.shake.kia.clockwidget.R;
import net.sylavel.shake.kia.clockwidget.model.Weather;
import net.sylavel.shake.kia.clockwidget.util.Logger;
import net.sylavel.shake.kia.clockwidget.util.XmlLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Fetches the weather feed for a WOEID on a worker thread and reports the parsed weather to
 * listeners through the handler.
 */
public class WeatherFetcher {
	/**
	 * Notified in the order added; a listener added twice is called twice, and remove takes out
	 * one occurrence per call.
	 */
	private ArrayList<WeatherListener> listeners;

	String woeid;
	XmlLoader xmlFetcher;

	/**
	 * Bound to the constructing thread's looper, so listeners are called on that thread.
	 */
	Handler handler = new WeatherHandler(this);

	// 날씨 코드(0~47)별 아이콘, 3200과 그 밖의 코드는 ic_na
	private static final int[] icons = {
			R.drawable.ic_storm, R.drawable.ic_storm, R.drawable.ic_storm, R.drawable.ic_storm,
			R.drawable.ic_storm, R.drawable.ic_rain, R.drawable.ic_rain, R.drawable.ic_snow,
			R.drawable.ic_rain, R.drawable.ic_rain, R.drawable.ic_rain, R.drawable.ic_rain,
			R.drawable.ic_rain, R.drawable.ic_snow, R.drawable.ic_snow, R.drawable.ic_snow,
			R.drawable.ic_snow, R.drawable.ic_snow, R.drawable.ic_snow, R.drawable.ic_fog,
			R.drawable.ic_fog, R.drawable.ic_fog, R.drawable.ic_fog, R.drawable.ic_wind,
			R.drawable.ic_wind, R.drawable.ic_snow, R.drawable.ic_cloudy, R.drawable.ic_cloudy,
			R.drawable.ic_cloudy, R.drawable.ic_cloudy, R.drawable.ic_cloudy, R.drawable.ic_night,
			R.drawable.ic_sunny, R.drawable.ic_night, R.drawable.ic_sunny, R.drawable.ic_rain,
			R.drawable.ic_sunny, R.drawable.ic_storm, R.drawable.ic_storm, R.drawable.ic_storm,
			R.drawable.ic_rain, R.drawable.ic_snow, R.drawable.ic_snow, R.drawable.ic_snow,
			R.drawable.ic_cloudy, R.drawable.ic_storm, R.drawable.ic_snow, R.drawable.ic_storm };

	// 날씨 코드(0~47)별 한국어 상태, 3200과 그 밖의 코드는 cond_3200
	private static final int[] conditions = {
			R.string.cond_0, R.string.cond_1, R.string.cond_2, R.string.cond_3, R.string.cond_4, R.string.cond_5,
			R.string.cond_6, R.string.cond_7, R.string.cond_8, R.string.cond_9, R.string.cond_10, R.string.cond_11,
			R.string.cond_12, R.string.cond_13, R.string.cond_14, R.string.cond_15, R.string.cond_16, R.string.cond_17,
			R.string.cond_18, R.string.cond_19, R.string.cond_20, R.string.cond_21, R.string.cond_22, R.string.cond_23,
			R.string.cond_24, R.string.cond_25, R.string.cond_26, R.string.cond_27, R.string.cond_28, R.string.cond_29,
			R.string.cond_30, R.string.cond_31, R.string.cond_32, R.string.cond_33, R.string.cond_34, R.string.cond_35,
			R.string.cond_36, R.string.cond_37, R.string.cond_38, R.string.cond_39, R.string.cond_40, R.string.cond_41,
			R.string.cond_42, R.string.cond_43, R.string.cond_44, R.string.cond_45, R.string.cond_46, R.string.cond_47 };

	public WeatherFetcher() {
		listeners = new ArrayList<>();
		xmlFetcher = new XmlLoader();
	}

	/**
	 * Each call launches a new WeatherThread and keeps no reference to earlier ones.
	 */
	public void start(String woeid) {
		Logger.debug("날씨 받아오기 시작 woeid = " + woeid);
		this.woeid = woeid;
		new WeatherThread(this).start();
	}

	public void addListener(WeatherListener l) {
		listeners.add(l);
	}

	public void removeListener(WeatherListener l) {
		listeners.remove(l);
	}

	public void notifyWeather(Weather weather) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onWeather(weather);
		}
	}

	/**
	 * Reads the feed's yweather:location, yweather:condition and first yweather:forecast. A feed
	 * without a condition (an unknown WOEID) gives null.
	 */
	public static Weather parseWeather(Document doc) {
		Element root = doc.getDocumentElement();
		// XmlLoader's default factory is not namespace aware, so this matches the literal prefixed
		// tag name; item(0) is null when the element is absent.
		Element condition = (Element) root.getElementsByTagName("yweather:condition").item(0);
		if (condition == null) {
			return null;
		}
		// Only the condition is tested: a feed that has one but lacks location or forecast throws
		// NullPointerException at getAttribute below.
		Element location = (Element) root.getElementsByTagName("yweather:location").item(0);
		Element forecast = (Element) root.getElementsByTagName("yweather:forecast").item(0);
		// A missing attribute reads as an empty string; argument order is city, temp, code, text,
		// low, high, date, the same order RulesTest uses.
		return new Weather(location.getAttribute("city"), condition.getAttribute("temp"),
				condition.getAttribute("code"), condition.getAttribute("text"),
				forecast.getAttribute("low"), forecast.getAttribute("high"),
				condition.getAttribute("date"));
	}

	public static int getIconRes(int code) {
		// The range comes from the table, 0 to 47: code 30 gives icons[30], ic_cloudy, while 48,
		// 3200 and -1 fall outside and give ic_na.
		if (code < 0 || code >= icons.length) {
			return R.drawable.ic_na;
		}
		return icons[code];
	}

	public static int getConditionRes(int code) {
		// Bounded by its own table, so both tables must grow together; 3200 goes the same way as
		// any out-of-range code.
		if (code < 0 || code >= conditions.length) {
			return R.string.cond_3200;
		}
		return conditions[code];
	}
}
