/*
 * Singleton over one private SharedPreferences file that holds the last weather reading, the saved
 * and manual addresses, the auto-location flag and the reload interval. getInstance must run
 * first, since every access reopens the file through the static context it stores; the string
 * getters fall back to fixed defaults.
 */
package net.sylavel.shake.kia.clockwidget.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WeatherPrefs {
	private static WeatherPrefs instance = null;
	private final String prefName = "kia_clock_preference";

	/**
	 * Set only by the first getInstance call; contexts passed in later calls are ignored.
	 */
	private static Context context = null;

	public WeatherPrefs() {

	}

	public static synchronized WeatherPrefs getInstance(Context context) {
		if (instance == null) {
			WeatherPrefs.context = context;
			instance = new WeatherPrefs();
		}

		return instance;
	}

	/**
	 * A null key returns defValue without touching the preferences.
	 */
	private String getString(String key, String defValue) {
		String ret = defValue;

		if (key != null) {
			ret = getPreferences().getString(key, defValue);
		}

		return ret;
	}

	/**
	 * A null key or value writes nothing and returns false; otherwise the result is commit's
	 * synchronous success flag.
	 */
	private boolean putString(String key, String value) {
		boolean ret = false;

		if (key != null && value != null) {
			ret = getPreferences().edit().putString(key, value).commit();
		}

		return ret;
	}

	/**
	 * Reopened on every call from the stored context; returns null before any getInstance call has
	 * stored one.
	 */
	private SharedPreferences getPreferences() {
		if (null == context) {
			return null;
		}
		return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	/**
	 * (키, 확장자키) : "(auto_location", "True")
	 */
	public boolean isAutoLocation() {

		// Defaults to true when the key was never written.
		return getPreferences().getBoolean("auto_location", true);
	}

	public boolean setAutoLocation(boolean isAuto) {
		return getPreferences().edit().putBoolean("auto_location", isAuto)
				.commit();
	}

	/**
	 * (키, 확장자키) : "(last_update_time", 시간문자열)
	 */
	public boolean setLastUpdateTime(String value) {
		return putString("last_update_time", value);
	}

	public String getLastUpdateTime() {
		return getString("last_update_time", "-");
	}

	/**
	 * (키, 확장자키) : "(address", "주소")
	 * 
	 */
	public boolean setAddress(String value) {
		return putString("address", value);
	}

	public String getAddress() {
		return getString("address", "");
	}

	/**
	 * (키, 확장자키) : "(manual_location", "주소")
	 */
	public boolean setManualLocation(String value) {
		return putString("manual_location", value);
	}

	public String getManualLocation() {
		return getString("manual_location", "없음");
	}

	/**
	 * (키, 확장자키) : "(temp", 온도)
	 */
	public boolean setTemp(String value) {
		return putString("temp", value);
	}

	public String getTemp() {
		return getString("temp", "0");
	}

	/**
	 * (키, 확장자키) : "(text", 날씨텍스트)
	 */
	public boolean setText(String value) {
		return putString("text", value);
	}

	public String getText() {
		return getString("text", "-");
	}

	/**
	 * (키, 확장자키) : "(code", 날씨코드)
	 */
	public boolean setCode(String value) {
		return putString("code", value);
	}

	public String getCode() {
		// The defaults here match the placeholders in the no-argument Weather constructor.
		return getString("code", "3200");
	}

	/**
	 * (키, 확장자키) : "(low", 최저온도)
	 */
	public boolean setLow(String value) {
		return putString("low", value);
	}

	public String getLow() {
		return getString("low", "0");
	}

	/**
	 * (키, 확장자키) : "(high", 최고온도)
	 */
	public boolean setHigh(String value) {
		return putString("high", value);
	}

	public String getHigh() {
		return getString("high", "0");
	}

	/**
	 * 새로고침 주기 (키, 확장자키) : "(update_interval", 새로고침 간격 인덱스)
	 */
	public int getUpdateInterval() {
		// The reload interval in hours, and 0 (no reload) when never set.
		return getPreferences().getInt("update_interval", 0);
	}

	public void setUpdateInterval(int value) {
		// The commit result is dropped, unlike in the string setters.
		getPreferences().edit().putInt("update_interval", value).commit();
	}

	/**
	 * Gives month/day, 24-hour time and an AM/PM marker in the device locale, from a formatter
	 * built fresh on each call.
	 */
	public String formatCurrentTime() {
		SimpleDateFormat dformat = new SimpleDateFormat("MM/dd HH:mm a",
				Locale.getDefault());
		return dformat.format(new Date());
	}
}
