/*
 * Offers radio buttons for 0, 1, 3, 6 or 12 hours, pre-checks the interval stored in WeatherPrefs,
 * and returns the choice as the "result" extra as soon as a button is checked.
 */
package net.sylavel.shake.kia.clockwidget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import net.sylavel.shake.kia.clockwidget.util.Logger;
import net.sylavel.shake.kia.clockwidget.util.WeatherPrefs;

/**
 * 날씨 자동 업데이트 간격을 선택하는 엑티비티 
 * 
 */
public class ActivityUpdateInterval extends Activity implements
		RadioGroup.OnCheckedChangeListener {
	private RadioGroup intervalGroup;

	@Override
	public void onBackPressed() {
		// ActivityMain ignores a canceled result, so the stored interval stays unchanged.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An unrecognised id falls through and returns 0, meaning no automatic reload.
		int interval = 0;

		switch (checkedId) {
		case R.id.rb_hour_no:
			interval = 0;
			break;
		case R.id.rb_hour_1:
			interval = 1;
			break;
		case R.id.rb_hour_3:
			interval = 3;
			break;
		case R.id.rb_hour_6:
			interval = 6;
			break;
		case R.id.rb_hour_12:
			interval = 12;
			break;
		}
		Logger.debug("save time interval= " + interval);
		Intent intent = new Intent();
		intent.putExtra("result", interval);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_interval);
		intervalGroup = (RadioGroup) findViewById(R.id.radioGroup);
		WeatherPrefs settings = WeatherPrefs.getInstance(getApplicationContext());
		int timeInterval = settings.getUpdateInterval();
		// A stored value other than the five offered leaves no button checked.
		switch (timeInterval) {
		case 0:
			intervalGroup.check(R.id.rb_hour_no);
			break;
		case 1:
			intervalGroup.check(R.id.rb_hour_1);
			break;
		case 3:
			intervalGroup.check(R.id.rb_hour_3);
			break;
		case 6:
			intervalGroup.check(R.id.rb_hour_6);
			break;
		case 12:
			intervalGroup.check(R.id.rb_hour_12);
			break;
		}
		// The listener is attached only after check(), so pre-selecting the stored value does not
		// fire onCheckedChanged and close the screen at once.
		intervalGroup.setOnCheckedChangeListener(this);
	}
}
