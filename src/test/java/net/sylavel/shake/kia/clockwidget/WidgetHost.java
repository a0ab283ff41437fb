/*
 * Base for the Robolectric widget tests: setUp gives each test a new web service stub, a reset
 * WeatherPrefs, a cancelled WeatherUpdater, a default geocoder answer and widget id 1 bound to
 * WidgetClock. Tests act as home screen and user through place, send, answerFirstRunDialog and
 * locate, run main-looper work with idle, wait on worker threads with await, and read results
 * through widget, text, shown and alarm.
 */
package net.sylavel.shake.kia.clockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import net.sylavel.shake.kia.clockwidget.util.WeatherPrefs;
import net.sylavel.shake.kia.clockwidget.weather.WeatherUpdater;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import webstub.WebServiceStub;

/**
 * What the tests share: the stand-in web services, a home screen holding the widget (id 1), the
 * device's location and geocoder, and fresh app singletons for each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { DeviceGeocoder.class, WidgetHost.HomeScreen.class })
public abstract class WidgetHost {
	/** Builds the widget anew from each full update, and changes it in place on a later partial one. */
	@Implements(AppWidgetManager.class)
	public static class HomeScreen extends ShadowAppWidgetManager {
		@Implementation
		protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
			for (int id : ids) {
				// Ids with no view yet are skipped, so a partial update before the first full one
				// changes nothing.
				if (getViewFor(id) != null) views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
			}
		}
	}

	// App actions are this prefix plus a name such as UPDATE_CLOCK; alarm and the tests build them
	// the same way.
	static final String ACTION = "net.sylavel.shake.kia.clockwidget.";

	Application app;
	WebServiceStub services;
	WeatherPrefs prefs;
	AppWidgetManager widgets;
	ComponentName provider;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		services = new WebServiceStub();
		// WeatherPrefs keeps its singleton in a static field named instance; clearing it makes
		// getInstance build a new one on this test's application.
		Field prefsInstance = WeatherPrefs.class.getDeclaredField("instance");
		prefsInstance.setAccessible(true);
		prefsInstance.set(null, null);
		prefs = WeatherPrefs.getInstance(app);
		// WeatherUpdater's singleton is kept across tests; only cancel is called on it.
		WeatherUpdater.getInstance(app).cancel();
		DeviceGeocoder.answer("서울특별시 중구 명동");
		widgets = AppWidgetManager.getInstance(app);
		provider = new ComponentName(app, WidgetClock.class);
		shadowOf(widgets).bindAppWidgetId(1, provider);
		// Each full update then inflates fresh views, which HomeScreen's partial updates change in
		// place.
		shadowOf(widgets).setAlwaysRecreateViewsDuringUpdate(true);
	}

	@After
	public void tearDown() {
		services.stop();
	}

	/** Adds the widget as a home screen does. */
	void place() {
		// ENABLED then UPDATE for id 1, in a host's order; send idles after each so the receiver's
		// work has run.
		send(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider));
		send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 1 }));
	}

	/** Answers the first-run dialog that the placed widget opened. */
	void answerFirstRunDialog(int button) {
		// Consumes the next activity the app started; the assertion fails if the widget opened
		// anything but ActivityDialog first.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityDialog.class.getName(), started.getComponent().getClassName());
		ActivityDialog dialog = Robolectric.buildActivity(ActivityDialog.class, started).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
		assertTrue(dialog.isFinishing());
	}

	/** Gives the phone a last known position. */
	void locate(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		shadowOf(app.getSystemService(LocationManager.class))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}

	void send(Intent intent) {
		app.sendBroadcast(intent);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits, bounded, for replies from worker threads until the condition holds. */
	static void await(Callable<Boolean> condition) throws Exception {
		// At most 200 rounds of 50 ms, about 10 seconds; each round idles the main looper so
		// messages posted from worker threads get handled.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue("timed out", condition.call());
	}

	void awaitUpdate() throws Exception {
		await(() -> !WeatherUpdater.getInstance(app).isRunning());
		idle();
	}

	View widget() {
		return shadowOf(widgets).getViewFor(1);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Visible, and so are all its parents up to the root. */
	static boolean shown(View root, int id) {
		// Walks from the view up to root; a missing id or a root that is not an ancestor ends in
		// NullPointerException.
		for (View view = root.findViewById(id);; view = (View) view.getParent()) {
			if (view.getVisibility() != View.VISIBLE) {
				return false;
			} else if (view == root) {
				return true;
			}
		}
	}

	ShadowAlarmManager.ScheduledAlarm alarm(String action) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class))
				.getScheduledAlarms()) {
			// Matches the full action of each scheduled PendingIntent and returns the first; null
			// means none is scheduled, which tests use to check cancellation.
			if (shadowOf(alarm.operation).getSavedIntent().getAction().equals(ACTION + action)) {
				return alarm;
			}
		}
		return null;
	}
}
