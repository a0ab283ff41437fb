/*
 * Shows a yes/no dialog when the widget is first set up and turns the answer into an UPDATE_START
 * broadcast, which WidgetClock receives to start the first weather load. The auto_location extra
 * is true for the positive button and false for any other. The activity finishes right after
 * sending, so it only hosts the dialog.
 */
package net.sylavel.shake.kia.clockwidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import net.sylavel.shake.kia.clockwidget.util.Logger;

/**
 * 가장 처음 위젯 위치 설정(자동위치파악 or 지역선택)시, 
 * 
 * 사용자가 선택하도록 하는 다이얼로그
 *
 */
public class ActivityDialog extends Activity implements DialogInterface.OnClickListener {

	/**
	 * Sends through the application context because this activity is finished on the next line.
	 */
	private void sendUpdateStart(boolean autoLocation) {
		Logger.debug("클래스이름은 " + getClass().toString());
		Intent intent = new Intent("net.sylavel.shake.kia.clockwidget.UPDATE_START");
		intent.putExtra("auto_location", autoLocation);
		getApplicationContext().sendBroadcast(intent);
		ActivityDialog.this.finish();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Every non-positive button means manual location. Because setCancelable(false) is set,
		// the dialog cannot be closed with back, so one of the two branches always runs.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			sendUpdateStart(true);
		} else {
			sendUpdateStart(false);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.first_msg));
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.yes), this);
		builder.setNegativeButton(getString(R.string.no), this);
		AlertDialog dialog = builder.create();
		dialog.setTitle(getString(R.string.first_msg_title));
		dialog.show();
	}
}
