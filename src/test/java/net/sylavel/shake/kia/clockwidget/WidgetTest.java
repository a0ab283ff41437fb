/*
 * Checks the widget on a simulated home screen: the first-run choices, weather from the device
 * location or a chosen place, the errors for no area, no location, no network and unknown places,
 * reloads, the clock alarm and alarm removal. Each test arranges preferences or location, triggers
 * the app by broadcast, click or alarm, waits for worker threads when a fetch runs, then reads
 * views, preferences, toasts and alarms.
 */
package net.sylavel.shake.kia.clockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.sylavel.shake.kia.clockwidget.weather.WeatherUpdater;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

public class WidgetTest extends WidgetHost {

	@Test
	public void placedWidgetAsksAndYesStartsTheAutomaticUpdate() {
		// Automatic location starts off so that the yes answer is what turns it on.
		prefs.setAutoLocation(false);
		place();
		answerFirstRunDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(prefs.isAutoLocation());
		// Checked before any wait: the update is still running and the widget shows its progress
		// state.
		assertTrue(WeatherUpdater.getInstance(app).isRunning());
		assertEquals(app.getString(R.string.getting_weather), text(widget(), R.id.text_err_msg));
		assertTrue(shown(widget(), R.id.progressBar1));
	}

	@Test
	public void noChoosesManualLocationAndWithoutAPlaceShowsTheAreaError() {
		place();
		answerFirstRunDialog(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(prefs.isAutoLocation());
		// With manual location and no place stored, the widget shows err_area, with neither reload
		// button nor progress bar.
		assertTrue(shown(widget(), R.id.layout_info_err));
		assertEquals(app.getString(R.string.err_area), text(widget(), R.id.text_err_msg));
		assertFalse(shown(widget(), R.id.btn_reload));
		assertFalse(shown(widget(), R.id.progressBar1));
	}

	@Test
	public void deviceLocationBringsItsWeatherToTheWidget() throws Exception {
		locate(37.5636, 126.9826);
		place();
		// setUp's geocoder answer shortens to " 중구 명동"; WebServiceStub's weather for that place
		// gives code 30, whose icon is ic_cloudy, and low -2.
		awaitUpdate();
		assertTrue(shown(widget(), R.id.layout_info_weather));
		assertFalse(shown(widget(), R.id.layout_info_err));
		assertTrue(shown(widget(), R.id.img_ic));
		assertEquals("3°C", text(widget(), R.id.tempe));
		assertEquals(" 중구 명동", prefs.getAddress());
		assertEquals("30", prefs.getCode());
		assertEquals("-2", prefs.getLow());
	}

	@Test
	public void noLocationShowsTheGpsErrorAndAGeocoderFailureTheNetworkError() throws Exception {
		place();
		// LocationUpdateListener turns a disabled provider into a null location; here that ends in
		// err_gps.
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER,
				false);
		idle();
		assertEquals(app.getString(R.string.err_gps), text(widget(), R.id.text_err_msg));

		locate(37.5636, 126.9826);
		DeviceGeocoder.offline = true;
		// With a location but a failing geocoder, a reload ends in err_network and leaves the
		// updater stopped.
		send(new Intent(ACTION + "UPDATE_RELOAD"));
		assertEquals(app.getString(R.string.err_network), text(widget(), R.id.text_err_msg));
		assertTrue(shown(widget(), R.id.layout_info_err));
		assertFalse(WeatherUpdater.getInstance(app).isRunning());
	}

	@Test
	public void chosenPlaceBringsItsWeather() throws Exception {
		prefs.setAutoLocation(false);
		prefs.setManualLocation("부산광역시 해운대구 우동");
		place();
		// The manual address is matched against WebServiceStub's Korean names, and its weather is
		// stored with the address shortened.
		awaitUpdate();
		assertEquals("8°C", text(widget(), R.id.tempe));
		assertEquals(" 해운대구 우동", prefs.getAddress());
		assertEquals("Sunny", prefs.getText());
	}

	@Test
	public void unknownPlaceEndsWithoutWeather() throws Exception {
		prefs.setAutoLocation(false);
		prefs.setManualLocation("Atlantis");
		place();
		awaitUpdate();
		// Keeps the last UPDATE_WEATHER broadcast, the one that ended this update; it throws below
		// if none was sent.
		Intent result = null;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (sent.getAction().equals(ACTION + "UPDATE_WEATHER")) {
				result = sent;
			}
		}
		assertFalse(result.getBooleanExtra("result_success", true));
		assertEquals(app.getString(R.string.err_network), ShadowToast.getTextOfLatestToast());
		assertTrue(shown(widget(), R.id.layout_info_err));
		// Nothing was stored: temp still reads 0, as before the update.
		assertEquals("0", prefs.getTemp());
	}

	@Test
	public void reloadButtonFetchesTheChosenPlaceAndDropsTheCancelledFetch() throws Exception {
		prefs.setAutoLocation(false);
		prefs.setAddress(" 중구 명동");
		prefs.setManualLocation("대구광역시 중구 동인동");
		// Renders stored values without fetching; temp was never set and shows 0°C.
		send(new Intent(ACTION + "UPDATE_CLOCK"));
		assertEquals("0°C", text(widget(), R.id.tempe));
		widget().findViewById(R.id.btn_reload).performClick();
		idle();
		prefs.setManualLocation("부산광역시 해운대구 우동");
		// The second click starts while the first fetch may still be running; only the later
		// place's weather must end up shown and stored.
		widget().findViewById(R.id.btn_reload).performClick();
		idle();
		awaitUpdate();
		assertEquals("8°C", text(widget(), R.id.tempe));
		assertEquals("Sunny", prefs.getText());
	}

	@Test
	public void reloadShowsProgressOverTheWeatherShown() {
		prefs.setTemp("7");
		send(new Intent(ACTION + "UPDATE_CLOCK"));
		send(new Intent(ACTION + "UPDATE_RELOAD"));
		assertTrue(shown(widget(), R.id.progressBar1));
		assertEquals("7°C", text(widget(), R.id.tempe));
	}

	@Test
	public void unreachableServicesEndTheUpdateAsAFailure() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Proxy port 1 makes the app's requests fail to connect, so the whole update fails.
		System.setProperty("http.proxyPort", "1");
		WeatherUpdater.getInstance(app).updateForAddress("부산광역시 해운대구 우동");
		awaitUpdate();

		System.setProperty("http.proxyPort", port);
		WeatherUpdater.getInstance(app).updateForAddress("부산광역시 해운대구 우동");
		// the WOEID is found but not yet handed on when the feed becomes unreachable
		for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(50);
		}
		// Breaking the proxy once main-looper work appears fails only the feed request; the two
		// failed updates give two toasts.
		System.setProperty("http.proxyPort", "1");
		awaitUpdate();
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void clockAlarmShowsTimeDateAndStoredWeather() {
		prefs.setTemp("7");
		prefs.setCode("32");
		place();
		ShadowAlarmManager.ScheduledAlarm clock = alarm("UPDATE_CLOCK");
		assertEquals(30000, clock.getIntervalMs());
		shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(clock);
		idle();
		assertTrue(text(widget(), R.id.txt_clock).matches("\\d\\d:\\d\\d [AP]M"));
		assertEquals(new SimpleDateFormat("EEEE MMMM d", Locale.ENGLISH).format(new Date()),
				text(widget(), R.id.text_date));
		assertEquals("7°C", text(widget(), R.id.tempe));
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Night is 18:00 to 05:59: at 17:59 analogClock2 shows, at 18:00 analogClock1.
		boolean night = hour >= 18 || hour < 6;
		assertEquals(night, shown(widget(), R.id.analogClock1));
		assertEquals(!night, shown(widget(), R.id.analogClock2));
	}

	@Test
	public void removedWidgetCancelsBothAlarms() {
		prefs.setUpdateInterval(1);
		place();
		assertNotNull(alarm("UPDATE_CLOCK"));
		assertEquals(3600000, alarm("UPDATE_RELOAD").getIntervalMs());
		send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(provider));
		assertNull(alarm("UPDATE_CLOCK"));
		assertNull(alarm("UPDATE_RELOAD"));
	}
}
