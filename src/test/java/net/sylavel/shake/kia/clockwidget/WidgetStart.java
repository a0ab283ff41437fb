package net.sylavel.shake.kia.clockwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import net.sylavel.shake.kia.clockwidget.weather.WeatherUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import webstub.WebServiceStub;

/**
 * The start: plays the host's part for one run of the widget. It starts the stand-in web services,
 * gives the device a location and the geocoder's address lines, places the widget as a home screen
 * does, presses Yes in the first-run dialog, and prints what the widget and then the settings
 * screen show. Not a test: run it with
 * mvn -q test -Dtest=WidgetStart [-Dlatitude=35.16 -Dlongitude=129.16 -Daddress="부산광역시 해운대구 우동"]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class, qualifiers = "ko-rKR")
public class WidgetStart {

	@Test
	public void start() throws Exception {
		WebServiceStub services = new WebServiceStub();
		Application app = RuntimeEnvironment.getApplication();

		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(Double.parseDouble(System.getProperty("latitude", "37.5636")));
		location.setLongitude(Double.parseDouble(System.getProperty("longitude", "126.9826")));
		shadowOf(app.getSystemService(LocationManager.class))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
		DeviceGeocoder.answer(System.getProperty("address", services.places.get(0)[2]));

		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		ComponentName provider = new ComponentName(app, WidgetClock.class);
		shadowOf(widgets).bindAppWidgetId(1, provider);
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider));
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 1 }));
		shadowOf(Looper.getMainLooper()).idle();

		Robolectric.buildActivity(ActivityDialog.class, shadowOf(app).getNextStartedActivity()).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 100 && WeatherUpdater.getInstance(app).isRunning(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();

		View widget = shadowOf(widgets).getViewFor(1);
		System.out.println("== widget ==");
		print(widget, "clock", R.id.txt_clock);
		print(widget, "date", R.id.text_date);
		print(widget, "temperature", R.id.tempe);
		print(widget, "error", R.id.text_err_msg);
		print(widget, "weather icon", R.id.img_ic);
		print(widget, "night clock", R.id.analogClock1);
		print(widget, "day clock", R.id.analogClock2);

		widget.findViewById(R.id.widget_border).performClick();
		View main = Robolectric.buildActivity(ActivityMain.class, shadowOf(app).getNextStartedActivity())
				.setup().get().findViewById(android.R.id.content);
		System.out.println("== settings screen ==");
		print(main, "place", R.id.btn_address);
		print(main, "temperature", R.id.txt_temp);
		print(main, "condition", R.id.txt_text);
		print(main, "high/low", R.id.txt_temp_low_high);
		print(main, "updated", R.id.txt_last_update);
		print(main, "location", R.id.txt_set_auto);
		print(main, "reload interval", R.id.txt_set_update_interval);
		services.stop();
	}

	private static void print(View root, String name, int id) {
		View view = root.findViewById(id);
		String shown = "shown";
		for (View v = view; v != root.getParent(); v = (View) v.getParent()) {
			if (v.getVisibility() != View.VISIBLE) {
				shown = "hidden";
			}
		}
		String text = view instanceof TextView ? ": " + ((TextView) view).getText() : "";
		System.out.println(name + " (" + shown + ")" + text);
	}
}
