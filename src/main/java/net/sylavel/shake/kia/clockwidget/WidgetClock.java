/*
 * App widget provider that draws a clock with weather on the home screen and drives every redraw
 * through broadcasts. A repeating alarm sends UPDATE_CLOCK every 30 seconds to redraw from the
 * weather cached in WeatherPrefs. A second alarm sends UPDATE_RELOAD every chosen number of hours
 * to fetch again. UPDATE_WEATHER results are cached and drawn, while failures and UPDATE_ERROR
 * switch the widget to its error layout. UPDATE_START from ActivityDialog and the system update
 * broadcasts go through setAutoLocation, which starts a fetch and reschedules both alarms;
 * onDisabled cancels them.
 */
package net.sylavel.shake.kia.clockwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.sylavel.shake.kia.clockwidget.model.Weather;
import net.sylavel.shake.kia.clockwidget.util.Logger;
import net.sylavel.shake.kia.clockwidget.util.WeatherPrefs;
import net.sylavel.shake.kia.clockwidget.weather.WeatherFetcher;
import net.sylavel.shake.kia.clockwidget.weather.WeatherUpdater;

/**
 * 
 * 
 * 시계위젯 자체클래스
 * 
 * 
 */
public class WidgetClock extends AppWidgetProvider {

	/**
	 * Layout used for every RemoteViews built here, full or partial.
	 */
	protected int layoutId = R.layout.widget_clock;
	/**
	 * Period of the repeating UPDATE_CLOCK alarm. At 30000 ms the shown hh:mm can trail the real
	 * time by up to 30 seconds.
	 */
	private final int refreshIntervalMs = 30000; // 30초

	/**
	 * Saves the mode and then starts a fetch. Auto mode shows the loading message (type 3) and
	 * starts the location-based update. Manual mode with the placeholder "없음" broadcasts
	 * UPDATE_ERROR type 2, which onReceive turns into the area error. Any other manual address is
	 * fetched directly. Both alarms are rescheduled in every case.
	 */
	private void setAutoLocation(Context context, boolean autoLocation) {
		WeatherPrefs.getInstance(context).setAutoLocation(autoLocation);
		if (autoLocation) {// gps감지
			showError(context, 3);
			WeatherUpdater.getInstance(context).startUpdate(context);
		} else {// manual 주소지
			String address = WeatherPrefs.getInstance(context)
					.getManualLocation();
			if (address.equals("없음")) {
				Intent failIntent = new Intent("net.sylavel.shake.kia.clockwidget.UPDATE_ERROR");
				failIntent.putExtra("net.sylavel.shake.kia.clockwidget.UPDATE_ERROR", 2);
				context.sendBroadcast(failIntent);
			} else {
				WeatherUpdater.getInstance(context).updateForAddress(address);
			}

		}
		scheduleClockUpdate(context);
		scheduleReload(context);
	}

	private void reloadWeather(Context context) {
		// State 2 hides the reload button and shows the progress bar until a result or error
		// redraws the widget.
		setLoadingState(context, 2);
		WeatherUpdater.getInstance(context).cancel();
		if (WeatherPrefs.getInstance(context).isAutoLocation()) {
			WeatherUpdater.getInstance(context).startUpdate(context);
		} else {
			WeatherUpdater.getInstance(context).updateForAddress(
					WeatherPrefs.getInstance(context).getManualLocation());
		}
	}

	/**
	 * Caches the fetched fields so the 30-second clock redraws can show them. The stored update
	 * time is the current time formatted by WeatherPrefs, not the last_update_time carried by the
	 * broadcast.
	 */
	private void storeWeather(Context context, Weather weather) {
		WeatherPrefs settings = WeatherPrefs.getInstance(context);
		settings.setAddress(weather.getShortAddress());
		settings.setTemp(weather.getTemp());
		settings.setCode(weather.getCode());
		settings.setText(weather.getText());
		settings.setLow(weather.getLow());
		settings.setHigh(weather.getHigh());
		settings.setLastUpdateTime(settings.formatCurrentTime());
		showWeather(context, weather);
	}

	private void scheduleClockUpdate(Context context) {
		// Cancels first so only one clock alarm exists. The RTC type does not wake the device; the
		// alarm is delivered once the device is awake.
		cancelClockUpdate(context);
		Intent intent = new Intent("net.sylavel.shake.kia.clockwidget.UPDATE_CLOCK");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(),
				refreshIntervalMs, pendingIntent);
	}

	private void cancelClockUpdate(Context context) {
		// Same action and request code 0 as in scheduleClockUpdate, so the PendingIntent matches
		// the scheduled one and cancel can remove it.
		Intent intent = new Intent("net.sylavel.shake.kia.clockwidget.UPDATE_CLOCK");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
	}

	private void scheduleReload(Context context) {
		// The old reload alarm is canceled before the interval is read. Returning on 0 therefore
		// stops automatic reloads entirely.
		cancelReload(context);

		WeatherPrefs settings = WeatherPrefs.getInstance(context);
		int intervalHours = settings.getUpdateInterval();
		Logger.debug(intervalHours + " 시간 후 자동 리로드가 될 예정입니다.");
		if (intervalHours == 0) {
			return;
		}

		// The product is computed in int and then widened. 12 hours gives 12 * 3,600,000 =
		// 43,200,000 ms, well inside int range for the offered values.
		long timeInterval = intervalHours * 1000 * 60 * 60;
		// The first reload comes one full interval from now, not immediately.
		long startTime = System.currentTimeMillis() + timeInterval;

		Intent intent = new Intent("net.sylavel.shake.kia.clockwidget.UPDATE_RELOAD");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC, startTime, timeInterval,
				pendingIntent);

		// Only used for the log line that follows.
		SimpleDateFormat simple = new SimpleDateFormat("dd일 h시 m분 s초");
		Date date = new Date(System.currentTimeMillis());
		long alarmTimed = System.currentTimeMillis() + timeInterval;
		Date date2 = new Date(alarmTimed);
		Logger.debug("현재 시간은:" + simple.format(date) + "     알람시간은:"
				+ simple.format(date2));
	}

	private void cancelReload(Context context) {
		Intent intent = new Intent("net.sylavel.shake.kia.clockwidget.UPDATE_RELOAD");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
	}

	/**
	 * Redraws from the cache without any network access. The Weather gets the current time, and
	 * showWeather reads the clock itself anyway.
	 */
	protected void showStoredWeather(Context context) {
		WeatherPrefs settings = WeatherPrefs.getInstance(context);
		String address = settings.getAddress();
		String temp = settings.getTemp();
		String code = settings.getCode();
		String text = settings.getText();
		String low = settings.getLow();
		String high = settings.getHigh();
		String updateTime = settings.formatCurrentTime();
		showWeather(context, new Weather(address, temp, code, text, low, high,
				updateTime));
	}

	/**
	 * Switches to the error layout and hides the icon. Network and GPS errors leave the reload
	 * button visible, the area error hides both the button and the progress bar, and type 3 shows
	 * the progress bar.
	 */
	protected void showError(Context context, int errorType) {
		RemoteViews view = new RemoteViews(context.getPackageName(), layoutId);

		Logger.debug("에러타입은 " + errorType);
		int errorMsgId = 0;
		int loadingState = 0;

		// 0: GPS 오류, 1: 네트워크 오류, 2: 지역 오류, 3: 날씨 가져오는 중
		switch (errorType) {
		case 1:
			errorMsgId = R.string.err_network;
			loadingState = 1;
			break;
		case 0:
			errorMsgId = R.string.err_gps;
			loadingState = 1;
			break;
		case 2:
			errorMsgId = R.string.err_area;
			loadingState = 3;
			break;
		case 3:
			loadingState = 2;
			errorMsgId = R.string.getting_weather;
			break;
		}
		view.setViewVisibility(R.id.layout_info_err, View.VISIBLE);
		view.setViewVisibility(R.id.layout_info_weather, View.GONE);
		view.setTextViewText(R.id.text_err_msg, context.getString(errorMsgId));
		view.setViewVisibility(R.id.img_ic, View.INVISIBLE);

		pushViews(context, view);
		// Must come after pushViews, because the full update replaces the widget's views and would
		// undo an earlier partial change to the button and progress bar.
		setLoadingState(context, loadingState);
	}

	/**
	 * Click handlers are attached on every push: the border opens ActivityMain and the reload
	 * button sends UPDATE_RELOAD. They must be re-attached each time because updateAppWidget
	 * replaces the previous RemoteViews along with their click intents.
	 */
	protected void pushViews(Context context, RemoteViews view) {
		Intent launchIntent = new Intent(context, ActivityMain.class);
		PendingIntent launchPendingIntent = PendingIntent.getActivity(context,
				0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		view.setOnClickPendingIntent(R.id.widget_border, launchPendingIntent);

		Intent reloadIntent = new Intent("net.sylavel.shake.kia.clockwidget.UPDATE_RELOAD");
		PendingIntent reloadPendingIntent = PendingIntent.getBroadcast(context,
				0, reloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		view.setOnClickPendingIntent(R.id.btn_reload, reloadPendingIntent);

		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		ComponentName widgetProvider = new ComponentName(context, WidgetClock.class);
		// Updates every instance of this provider, not only the ids carried by the triggering
		// broadcast.
		int[] widgetIds = manager.getAppWidgetIds(widgetProvider);
		manager.updateAppWidget(widgetIds, view);
	}

	protected void showWeather(Context context, Weather weatherInfo) {
		RemoteViews view = new RemoteViews(context.getPackageName(),
				layoutId);

		view.setViewVisibility(R.id.layout_info_err, View.GONE);
		view.setViewVisibility(R.id.layout_info_weather, View.VISIBLE);

		int iconRes = WeatherFetcher.getIconRes(Integer.parseInt(weatherInfo
				.getCode()));
		view.setViewVisibility(R.id.img_ic, View.VISIBLE);
		view.setImageViewResource(R.id.img_ic, iconRes);
		view.setTextViewText(R.id.tempe, String.format(
				context.getString(R.string.str_temperature_fmt),
				weatherInfo.getTemp()));
		// Showing the reload button and hiding the progress bar here ends any loading state on
		// each weather redraw.
		view.setViewVisibility(R.id.btn_reload, View.VISIBLE);
		view.setViewVisibility(R.id.progressBar1, View.INVISIBLE);
		
		SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a",
				Locale.ENGLISH);
		String time = timeFormat.format(new Date());
		view.setTextViewText(R.id.txt_clock, time);
		// Produces the weekday name, month name and day of month in English.
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE MMMM d",
				Locale.ENGLISH);
		String date = dateFormat.format(new Date());
		
		view.setTextViewText(R.id.text_date, date);
		// Uses the default locale and gives 0 to 23.
		SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
		String hour = hourFormat.format(new Date());
		
		// 밤(18시~5시)과 낮에 다른 아날로그 시계를 보여준다
		if (Integer.parseInt(hour) > 17 || Integer.parseInt(hour) < 6) {
			// With hour 18 through 23 or 0 through 5 analogClock1 is shown. Hour 17, for example,
			// falls into the else branch and shows analogClock2.
			view.setViewVisibility(R.id.analogClock1, View.VISIBLE);
			view.setViewVisibility(R.id.analogClock2, View.GONE);
		} else {
			view.setViewVisibility(R.id.analogClock1, View.GONE);
			view.setViewVisibility(R.id.analogClock2, View.VISIBLE);

		}
		pushViews(context, view);
	}

	protected void setLoadingState(Context context, int state) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
				layoutId);
		// 1: 로딩 아님, 2: 날씨 로딩 중, 3: 버튼과 진행바 모두 숨김
		switch (state) {
		// Any other state value sends an empty partial update and leaves the widget unchanged.
		case 2:
			views.setViewVisibility(R.id.btn_reload, View.INVISIBLE);
			views.setViewVisibility(R.id.progressBar1, View.VISIBLE);
			break;
		case 1:
			views.setViewVisibility(R.id.btn_reload, View.VISIBLE);
			views.setViewVisibility(R.id.progressBar1, View.INVISIBLE);
			break;
		case 3:
			views.setViewVisibility(R.id.btn_reload, View.INVISIBLE);
			views.setViewVisibility(R.id.progressBar1, View.INVISIBLE);
			break;
		}
		// 버튼과 진행바만 바꾸고, 보이는 날씨나 에러는 그대로 둔다
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(new ComponentName(
				context, WidgetClock.class)), views);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		// Called when the last instance is removed. Both repeating alarms are stopped so no
		// further broadcasts arrive.
		cancelClockUpdate(context);
		cancelReload(context);
	}

	@Override
	public void onEnabled(Context context) {
		// when widget is enabled.
		Intent intent = new Intent(context, ActivityDialog.class);
		// NEW_TASK is needed because this context is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		
		// when any update occurs.
		if (context == null || intent == null || intent.getAction() == null) {
			return;
		}
		String action = intent.getAction();
		// Standard updates, option changes and the extra resize action all re-run the start flow.
		if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE
				) || action.equals("com.sec.android.widgetapp.APPWIDGET_RESIZE")
				|| action.equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) {	

			// Only on API level 15 does every such broadcast reopen ActivityDialog instead of
			// reusing the stored mode.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				//ICS
				Intent dialogIntent = new Intent(context, ActivityDialog.class);
				dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(dialogIntent);
			} else {
				// Reuses the stored mode, so each update broadcast starts a fetch and reschedules
				// both alarms.
				setAutoLocation(context, WeatherPrefs.getInstance(context)
						.isAutoLocation());
			}

		} else if (action.equals("net.sylavel.shake.kia.clockwidget.UPDATE_WEATHER")) {
			Bundle extras = intent.getExtras();
			// A missing result_success reads as false and goes to the failure branch.
			boolean success = extras.getBoolean("result_success");
			if (success) {
				String address = extras.getString("address");
				String temp = extras.getString("temp");
				String code = extras.getString("code");
				String text = extras.getString("text");
				String low = extras.getString("low");
				String high = extras.getString("high");
				String lastUpdateTime = extras
						.getString("last_update_time");
				storeWeather(context, new Weather(address, temp, code, text,
						low, high, lastUpdateTime));
			} else {
				Logger.debug("날씨 정보 수령 실패");
				Toast.makeText(context, R.string.err_network, Toast.LENGTH_SHORT).show();
				// showError calls setLoadingState again with its own state afterward, and that
				// later call decides what is shown. A missing error extra reads as 0, which is the
				// GPS error.
				setLoadingState(context, 1);
				showError(
						context,
						intent.getExtras().getInt(
								"net.sylavel.shake.kia.clockwidget.UPDATE_ERROR"));
			}
		} else if (action.equals("net.sylavel.shake.kia.clockwidget.UPDATE_CLOCK")) {
			Logger.debug("시계 업데이트");
			// A clock tick only redraws from the cache.
			showStoredWeather(context);
		} else if (action.equals("net.sylavel.shake.kia.clockwidget.UPDATE_RELOAD")) {
			Logger.debug("날씨 리로드");
			reloadWeather(context);
		} else if (action.equals("net.sylavel.shake.kia.clockwidget.UPDATE_START")) {
			Logger.debug("클래스이름은 " + getClass().toString());
			Logger.debug("날씨 위젯 시작 - 초기팝업에서 예 또는 아니오 눌렀을때");
			// A missing auto_location extra reads as false, meaning manual location.
			setAutoLocation(context, intent.getExtras().getBoolean(
					"auto_location"));
		} else if (action.equals("net.sylavel.shake.kia.clockwidget.UPDATE_ERROR")) {
			Logger.debug("에러발생");
			showError(
					context,
					intent.getExtras().getInt(
							"net.sylavel.shake.kia.clockwidget.UPDATE_ERROR"));
        } else if (action.equals("net.sylavel.shake.kia.clockwidget.UPDATE_INTERVAL")) {
            // A missing extra gives 0, and scheduleReload then cancels automatic reloads.
            int timeInterval = intent.getExtras().getInt("update_interval");
            WeatherPrefs.getInstance(context).setUpdateInterval(timeInterval);
            scheduleReload(context);
        } 
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Only logs. super.onReceive has already dispatched ACTION_APPWIDGET_UPDATE here before
		// onReceive does the real work for that action.
		Logger.debug("onEnabled onUpdate");
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
