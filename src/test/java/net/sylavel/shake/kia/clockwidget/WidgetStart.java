/*
 * Runs the widget once end to end and prints what a user would see: it sets a position and
 * geocoder answer, adds the widget, accepts the first-run dialog, waits for the update, prints the
 * widget's views, then opens the settings screen by clicking the widget and prints its fields.
 */
package net.sylavel.shake.kia.clockwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The start that the README describes: plays the host's part for one run of the widget. Not a test.
 */
@Config(qualifiers = "ko-rKR")
public class WidgetStart extends WidgetHost {

	@Test
	public void start() throws Exception {
		// Position and address come from system properties; the defaults are the coordinates the
		// tests use and column 2, the Korean address, of the first place WebServiceStub loaded.
		locate(Double.parseDouble(System.getProperty("latitude", "37.5636")),
				Double.parseDouble(System.getProperty("longitude", "126.9826")));
		DeviceGeocoder.answer(System.getProperty("address", services.places.get(0)[2]));
		place();
		answerFirstRunDialog(AlertDialog.BUTTON_POSITIVE);
		awaitUpdate();

		View widget = widget();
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
				.setup().get().getWindow().getDecorView();
		System.out.println("== settings screen ==");
		print(main, "place", R.id.btn_address);
		print(main, "temperature", R.id.txt_temp);
		print(main, "condition", R.id.txt_text);
		print(main, "high/low", R.id.txt_temp_low_high);
		print(main, "updated", R.id.txt_last_update);
		print(main, "location", R.id.txt_set_auto);
		print(main, "reload interval", R.id.txt_set_update_interval);
	}

	private static void print(View root, String name, int id) {
		View view = root.findViewById(id);
		// Each line reads name, shown or hidden, then the text for text views only.
		System.out.println(name + (shown(root, id) ? " (shown)" : " (hidden)")
				+ (view instanceof TextView ? ": " + ((TextView) view).getText() : ""));
	}
}
