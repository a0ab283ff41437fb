/*
 * Settings screen that shows the weather cached in WeatherPrefs and lets the user switch auto
 * location, pick a manual address and choose the reload interval. onCreate fills the views from
 * the cache and shows a progress dialog if WeatherUpdater reports it is already running. While the
 * screen is resumed, a receiver listens for UPDATE_WEATHER. Address and interval are chosen in
 * child activities started with request codes 1 and 2. onActivityResult saves the choice and then
 * either restarts the updater or broadcasts UPDATE_INTERVAL so WidgetClock reschedules its reload
 * alarm. The shared progressDialog is shown whenever a fetch starts here and is closed by
 * updateWeatherUI.
 */
package net.sylavel.shake.kia.clockwidget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import net.sylavel.shake.kia.clockwidget.model.Weather;
import net.sylavel.shake.kia.clockwidget.util.Logger;
import net.sylavel.shake.kia.clockwidget.util.WeatherPrefs;
import net.sylavel.shake.kia.clockwidget.weather.WeatherFetcher;
import net.sylavel.shake.kia.clockwidget.weather.WeatherUpdater;

/**
 * 날씨 설정 엑티비티
 * 
 * 위치 선택, 자동 위치 검색, 업데이트 간격 등을 사용자가 설정하는 엑티비티
 */
public class ActivityMain extends Activity {
	WeatherPrefs settings;
	Weather weatherInfo;
	private TextView lastUpdateView;
	private TextView tempView;
	private TextView tempLowHighView;
	private TextView conditionView;
	private Button addressButton;
	private ImageView weatherIcon;
	private RadioButton autoCheckBox;
	private RelativeLayout manualSearchLayout;
	private TextView autoText;
	private TextView intervalText;
	private TextView manualAutoText;
	ProgressDialog progressDialog;
	/**
	 * Registered in onResume and unregistered in onPause, so it only receives while this screen is
	 * in the foreground.
	 */
	BroadcastReceiver receiver = new WeatherReceiver(this);
	private IntentFilter filter;

	/**
	 * Starts from the "%s" plus hour template. An interval of 0 uses the no-hour string, and 1, 3,
	 * 6 or 12 fill the template, so 6 becomes "6" followed by the hour string. Any other value
	 * leaves the template text as it is.
	 */
	private void updateIntervalText(int timeInterval) {
		String text = "%s" + getString(R.string.hour);
		switch (timeInterval) {
		case 0:
			text = getString(R.string.no_hour);
			break;
		case 1:
		case 3:
		case 6:
		case 12:
			text = String.format(text, timeInterval);
			break;
		}
		intervalText.setText(text);
	}

	/**
	 * Sets every weather view from the given Weather and then closes the progress dialog if it is
	 * open. It therefore needs progressDialog to exist, which is why onCreate creates the dialog
	 * before calling it.
	 */
	void updateWeatherUI(Weather weatherInfo) {
		Logger.debug("메인 엑티비티 데이터 업데이트");
		String lastUpdateText = String.format(getString(R.string.updateDate), weatherInfo.getLastUpdateTime());

		lastUpdateView.setText(lastUpdateText);

		String tempText = String.format(getString(R.string.str_temperature_fmt), weatherInfo.getTemp());
		tempView.setText(tempText);

		String tempLowHighText = String.format(getString(R.string.temp_low_high), weatherInfo.getHigh(),
				weatherInfo.getLow());
		tempLowHighView.setText(tempLowHighText);

		String conditionText;
		// In a Korean locale the condition text comes from a string resource chosen by the numeric
		// code. In other locales the text is shown as received. Integer.parseInt throws if the
		// code is not a number.
		if (Locale.getDefault().equals(Locale.KOREA) || Locale.getDefault().equals(Locale.KOREAN)) {
			int conditionRes = WeatherFetcher.getConditionRes(Integer.parseInt(weatherInfo.getCode()));
			conditionText = getString(conditionRes);
		} else {
			conditionText = weatherInfo.getText();
		}
		conditionView.setText(conditionText);
		addressButton.setText(weatherInfo.getShortAddress());
		// The icon is always picked by the numeric code, whatever the locale.
		int iconRes = WeatherFetcher.getIconRes(Integer.parseInt(weatherInfo.getCode()));
		weatherIcon.setImageResource(iconRes);
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void setAutoMode(boolean enabled) {
		if (enabled) {
			manualAutoText.setTextColor(getResources().getColor(R.color.text_alpha));
			autoText.setTextColor(getResources().getColor(R.color.text_alpha));
		} else {
			manualAutoText.setTextColor(getResources().getColor(R.color.text));
			autoText.setTextColor(getResources().getColor(R.color.text));
		}
		manualSearchLayout.setEnabled(!enabled);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 is the result of ActivitySearch and code 2 the result of ActivityUpdateInterval,
		// as started in onSetLocation and onSetTimeIntervalUpdate. Canceled results change
		// nothing.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				String address = data.getStringExtra("result");
				// The address is stored both as the manual location, which later reloads use, and
				// as the displayed address.
				settings.setManualLocation(address); // 수동으로 입력한 주소를 저장
				settings.setAddress(address);
				autoText.setText(address);
				// Calls cancel on the shared updater before starting the lookup for the new
				// address, the same order WidgetClock uses when reloading.
				WeatherUpdater.getInstance(getApplicationContext()).cancel();
				WeatherUpdater.getInstance(getApplicationContext()).updateForAddress(address);
				progressDialog.show();
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				// A missing extra gives 0, which WidgetClock treats as no automatic reload.
				int timeInterval = data.getIntExtra("result", 0);
				updateIntervalText(timeInterval);
				settings.setUpdateInterval(timeInterval);

				// WidgetClock saves the value again when it receives this broadcast and
				// reschedules its reload alarm from it.
				Intent intent = new Intent("net.sylavel.shake.kia.clockwidget.UPDATE_INTERVAL");
				intent.putExtra("update_interval", timeInterval);
				sendBroadcast(intent);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Logger.debug("MainActivity onCreate");
		lastUpdateView = (TextView) findViewById(R.id.txt_last_update);
		tempView = (TextView) findViewById(R.id.txt_temp);
		tempLowHighView = (TextView) findViewById(R.id.txt_temp_low_high);
		conditionView = (TextView) findViewById(R.id.txt_text);
		addressButton = (Button) findViewById(R.id.btn_address);
		weatherIcon = (ImageView) findViewById(R.id.img_weather_icon);
		autoCheckBox = (RadioButton) findViewById(R.id.radio_checkBox);

		manualSearchLayout = (RelativeLayout) findViewById(R.id.rl_manual_search);
		autoText = (TextView) findViewById(R.id.txt_set_auto);
		intervalText = (TextView) findViewById(R.id.txt_set_update_interval);
		manualAutoText = (TextView) findViewById(R.id.txt_set_manual_auto);

		filter = new IntentFilter();
		// Only weather results are received here. The filter is used by registerReceiver in
		// onResume.
		filter.addAction("net.sylavel.shake.kia.clockwidget.UPDATE_WEATHER");

		settings = WeatherPrefs.getInstance(getApplicationContext());
		// Auto mode greys out the two location labels and disables the manual search layout.
		// Manual mode shows the stored manual address instead of the auto label.
		boolean autoCheck = settings.isAutoLocation();
		autoCheckBox.setChecked(autoCheck);
		setAutoMode(autoCheck);
		if (autoCheck) {
			autoText.setText(getString(R.string.auto));

		} else {
			autoText.setText(settings.getManualLocation());
		}
		int timeInterval = settings.getUpdateInterval();
		updateIntervalText(timeInterval);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.getting_weather));

		settings = WeatherPrefs.getInstance(getApplicationContext());
		// Shows the cached values at once, so the screen is filled before any new fetch finishes.
		String address = settings.getAddress();
		String temp = settings.getTemp();
		String code = settings.getCode();
		String text = settings.getText();
		String low = settings.getLow();
		String high = settings.getHigh();
		String lastUpdateTime = settings.getLastUpdateTime();
		updateWeatherUI(new Weather(address, temp, code, text, low, high, lastUpdateTime));
		// A fetch may already have been started elsewhere, for example by the widget. The progress
		// dialog is shown so that updateWeatherUI can close it when the result arrives.
		if (WeatherUpdater.getInstance(getApplicationContext()).isRunning()) {
			progressDialog.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// unregisterReceiver throws if the receiver is not registered. The exception is caught and
		// printed, so onPause still completes.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, filter);
	}

	public void onSetAutoSearch(View v) {
		// Flips the stored flag rather than reading the radio button, then copies the new value
		// onto the radio button and the label colours. Only switching auto on starts a fetch.
		// Switching it off triggers nothing until an address is chosen or the widget reloads.
		boolean autoSearch = settings.isAutoLocation();

		autoSearch = !autoSearch;
		settings.setAutoLocation(autoSearch);
		autoCheckBox.setChecked(autoSearch);
		setAutoMode(autoSearch);
		if (autoSearch) {
			WeatherUpdater.getInstance(getApplicationContext()).cancel();
			WeatherUpdater.getInstance(getApplicationContext()).startUpdate(getApplicationContext());
			progressDialog.show();
		}
	}

	public void onSetLocation(View v) {
		Intent intent = new Intent(getApplicationContext(), ActivitySearch.class);
		// The result comes back to onActivityResult under request code 1.
		startActivityForResult(intent, 1);
	}

	public void onSetTimeIntervalUpdate(View v) {
		Intent intent = new Intent(getApplicationContext(), ActivityUpdateInterval.class);
		// The result comes back to onActivityResult under request code 2.
		startActivityForResult(intent, 2);
	}
}
