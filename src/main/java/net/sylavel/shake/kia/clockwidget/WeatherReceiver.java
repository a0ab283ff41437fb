/*
 * Receives the weather-update broadcast for ActivityMain. On success it rebuilds a Weather from
 * the extras, stores it on the activity and then refreshes the UI; on failure it only closes the
 * progress dialog if it is showing.
 */
package net.sylavel.shake.kia.clockwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.sylavel.shake.kia.clockwidget.model.Weather;
import net.sylavel.shake.kia.clockwidget.util.Logger;

class WeatherReceiver extends BroadcastReceiver {
	final ActivityMain main;

	WeatherReceiver(ActivityMain main) {
		this.main = main;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug("MainActivity onReceive action=" + intent.getAction());
		if (intent.getAction().equals(
				"net.sylavel.shake.kia.clockwidget.UPDATE_WEATHER")) {

			Bundle extras = intent.getExtras();

			// A missing result_success extra reads as false and takes the failure branch.
			if (extras.getBoolean("result_success")) {
				// 날씨 새로 갱신 성공
				String address = extras.getString("address");
				String temp = extras.getString("temp");
				String code = extras.getString("code");
				String text = extras.getString("text");
				String low = extras.getString("low");
				String high = extras.getString("high");
				// The update time is stamped here on receipt, not taken from the sender's
				// last_update_time extra.
				String lastUpdateTime = main.settings.formatCurrentTime();

				main.weatherInfo = new Weather(address, temp, code, text, low,
						high, lastUpdateTime);

				// 날씨 정보 업데이트
				main.updateWeatherUI(main.weatherInfo);
			} else {
				// update weather 실패
				if (main.progressDialog.isShowing()) {
					main.progressDialog.dismiss();
				}
			}
		}
	}
}
