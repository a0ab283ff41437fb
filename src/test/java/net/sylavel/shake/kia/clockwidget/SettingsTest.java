/*
 * Drives the settings screen, ActivityMain, and the screens it starts: a test opens it, clicks a
 * row, builds the started child from the recorded intent, acts on the child and hands its result
 * back, with WidgetHost supplying preferences, location, geocoder and web services. Searches and
 * weather updates finish on worker threads, so waits go through await and awaitUpdate before views
 * are read.
 */
package net.sylavel.shake.kia.clockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends WidgetHost {
	/**
	 * Written by startForResult and read by handBack, so each handBack must follow the
	 * startForResult whose child it returns.
	 */
	private ShadowActivity.IntentForResult request;

	private void storeWeather() {
		prefs.setAddress(" 해운대구 우동");
		prefs.setTemp("8");
		prefs.setCode("32");
		prefs.setText("Sunny");
		prefs.setLow("4");
		prefs.setHigh("11");
		prefs.setLastUpdateTime("12/15 09:00 AM");
	}

	private ActivityMain openSettings() {
		return Robolectric.buildActivity(ActivityMain.class).setup().get();
	}

	/** Clicks the row, then hands back what the started activity returns as Android does. */
	private Activity startForResult(ActivityMain main, View row, Class<? extends Activity> type) {
		row.performClick();
		request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(type.getName(), request.intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, request.intent).setup().get();
	}

	private void handBack(ActivityMain main, Activity child) {
		// The child must have called finish; its result code and data then reach main's
		// onActivityResult through the original request intent.
		assertTrue(child.isFinishing());
		shadowOf(main).receiveResult(request.intent, shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		// Runs whatever main-looper work the result handling posted before the caller reads views.
		idle();
	}

	private void enter(ActivitySearch search, String place) throws Exception {
		EditText input = search.findViewById(R.id.et_find_address);
		input.setText(place);
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// The progress dialog hiding marks the search's end, within await's bound of about 10
		// seconds.
		await(() -> !search.progressDialog.isShowing());
	}

	@Test
	public void settingsShowStoredWeatherAndTheAutoToggleUpdatesThemLive() throws Exception {
		storeWeather();
		prefs.setAutoLocation(false);
		ActivityMain main = openSettings();
		View screen = main.getWindow().getDecorView();
		assertEquals(" 해운대구 우동", text(screen, R.id.btn_address));
		assertEquals("8°C", text(screen, R.id.txt_temp));
		assertEquals("Sunny", text(screen, R.id.txt_text));
		assertEquals("최고 11°C / 최저 4°C", text(screen, R.id.txt_temp_low_high));
		assertEquals("업데이트: 12/15 09:00 AM", text(screen, R.id.txt_last_update));

		// The location is given before the toggle so the automatic path finds it at once; setUp's
		// geocoder turns it into the address checked below.
		locate(37.5636, 126.9826);
		((View) main.findViewById(R.id.radio_checkBox).getParent()).performClick();
		assertTrue(prefs.isAutoLocation());
		assertTrue(main.progressDialog.isShowing());
		awaitUpdate();
		assertEquals(" 중구 명동", text(screen, R.id.btn_address));
		assertEquals("3°C", text(screen, R.id.txt_temp));
		assertFalse(main.progressDialog.isShowing());
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void koreanPhoneShowsTheConditionInKorean() {
		storeWeather();
		// The stored text is Sunny, yet under ko-rKR the screen shows 화창함, so the Korean wording
		// does not come from the stored text.
		assertEquals("화창함", text(openSettings().getWindow().getDecorView(), R.id.txt_text));
	}

	@Test
	public void searchedPlaceIsHandedBackAndItsWeatherFetched() throws Exception {
		prefs.setAutoLocation(false);
		ActivityMain main = openSettings();
		ActivitySearch search = (ActivitySearch) startForResult(main, main.findViewById(R.id.rl_manual_search),
				ActivitySearch.class);
		enter(search, "명동");
		assertTrue(shown(search.getWindow().getDecorView(), R.id.result_btn_rl));
		// The Korean query matched a place, and its English address is what the result row shows
		// and later hands back.
		assertEquals("Seoul Jung-gu Myeong-dong", text(search.getWindow().getDecorView(), R.id.result_tv));

		search.findViewById(R.id.result_btn_rl).performClick();
		handBack(main, search);
		assertEquals("Seoul Jung-gu Myeong-dong", prefs.getManualLocation());
		assertEquals("Seoul Jung-gu Myeong-dong", text(main.getWindow().getDecorView(), R.id.txt_set_auto));
		awaitUpdate();
		assertEquals("3°C", text(main.getWindow().getDecorView(), R.id.txt_temp));
	}

	@Test
	public void searchWithoutResultShortInputDeleteAndBack() throws Exception {
		ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
		View screen = search.getWindow().getDecorView();
		enter(search, "Atlantis");
		assertTrue(shown(screen, R.id.noResultTv));
		assertFalse(shown(screen, R.id.result_btn_rl));

		enter(search, "명");
		// A one-character entry is refused with a toast instead of a search.
		assertEquals("도시이름을 입력해주세요.", ShadowToast.getTextOfLatestToast());

		EditText input = search.findViewById(R.id.et_find_address);
		((ViewGroup) input.getParent()).getChildAt(1).performClick();
		// The click above hit the second child of the input's parent, found by position, not id;
		// it empties the field.
		assertEquals("", input.getText().toString());

		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
	}

	@Test
	public void reloadIntervalIsShownStoredAndScheduledAndNoneCancelsIt() {
		ActivityMain main = openSettings();
		View row = (View) main.findViewById(R.id.txt_set_update_interval).getParent();

		Activity interval = startForResult(main, row, ActivityUpdateInterval.class);
		interval.findViewById(R.id.rb_hour_3).performClick();
		handBack(main, interval);
		assertEquals("3시간", text(main.getWindow().getDecorView(), R.id.txt_set_update_interval));
		assertEquals(3, prefs.getUpdateInterval());
		// Three hours in milliseconds: 3 × 3,600,000 = 10,800,000, the repeat interval of the
		// UPDATE_RELOAD alarm.
		assertEquals(3 * 3600000, alarm("UPDATE_RELOAD").getIntervalMs());

		interval = startForResult(main, row, ActivityUpdateInterval.class);
		interval.findViewById(R.id.rb_hour_no).performClick();
		handBack(main, interval);
		assertEquals(app.getString(R.string.no_hour), text(main.getWindow().getDecorView(),
				R.id.txt_set_update_interval));
		assertEquals(0, prefs.getUpdateInterval());
		// Choosing no_hour stores 0 and leaves no UPDATE_RELOAD alarm scheduled at all.
		assertNull(alarm("UPDATE_RELOAD"));
	}
}
