/*
 * Callback contract through which weather results are handed to interested code.
 */
package net.sylavel.shake.kia.clockwidget.weather;

import net.sylavel.shake.kia.clockwidget.model.Weather;

public interface WeatherListener {
	void onWeather(Weather weather);
}
