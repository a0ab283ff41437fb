/*
 * Callback receiving whether the WOEID lookup succeeded and the WOEID text.
 */
package net.sylavel.shake.kia.clockwidget.weather;

public interface WoeidListener {
	void onResult(boolean result, String woeid);
}
