/*
 * Lets the user type a city name, looks it up through LocationFinder and returns the found address
 * to the caller as the "result" extra. startSearch starts the lookup and shows a progress dialog.
 * LocationFinder reports back through onAddressFound, which switches between the result button
 * layout and the no-result text. Pressing back while searching stops the lookup and keeps the
 * screen open. Otherwise back returns RESULT_CANCELED.
 */
package net.sylavel.shake.kia.clockwidget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.sylavel.shake.kia.clockwidget.util.Logger;
import net.sylavel.shake.kia.clockwidget.weather.AddressListener;
import net.sylavel.shake.kia.clockwidget.weather.LocationFinder;

/**
 * 위치 선택시 매뉴얼 검색을 위한 엑티비티 
 * 결과 버튼 레이아웃, 입력창, 키 리스너 등으로 구성된다. 
 * 
 */
public class ActivitySearch extends Activity implements
		AddressListener {
	EditText addressInput;
	LocationFinder addressSearcher;
	ProgressDialog progressDialog;
	TextView resultText;
	TextView noResultText;
	private RelativeLayout resultButtonLayout;

	/**
	 * stop is called in both cases. If the progress dialog is showing, only the search is
	 * abandoned and the screen resets to the no-result state. Otherwise the activity closes as
	 * canceled.
	 */
	final void goBack() {
		addressSearcher.stop();
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
			resultButtonLayout.setVisibility(View.GONE);
			noResultText.setVisibility(View.VISIBLE);
		} else {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	public void startSearch() {
		String input = addressInput.getText().toString();
		// Input shorter than two characters, such as a single letter, only shows a toast and
		// starts no lookup.
		if (input.length() < 2) {
			Toast.makeText(getApplicationContext(), "도시이름을 입력해주세요.", Toast.LENGTH_SHORT).show();
		} else {
			addressSearcher.startLookup(input);
			progressDialog.show();
		}
	}

	@Override
	public void onAddressFound(String address) {
		Logger.debug(address);
		
		// The "no result" marker hides the select layout and shows the no-result text. Any other
		// address is written into resultText, which onSelectAddress later returns.
		if (address == "no result") {
			resultButtonLayout.setVisibility(View.GONE);
			noResultText.setVisibility(View.VISIBLE);
		} else {
			resultButtonLayout.setVisibility(View.VISIBLE);
			noResultText.setVisibility(View.GONE);
		
		resultText.setText(address);
		}
		

		// The dialog is closed in both branches once an answer arrives.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		resultText = (TextView) findViewById(R.id.result_tv);
		addressInput = (EditText) findViewById(R.id.et_find_address);
		resultButtonLayout = (RelativeLayout) findViewById(R.id.result_btn_rl);

		noResultText = (TextView) findViewById(R.id.noResultTv);

		addressInput.setOnKeyListener(new SearchKeyListener(this));

		resultButtonLayout.setVisibility(View.GONE);
		noResultText.setVisibility(View.VISIBLE);

		// The listener added here is removed in onDestroy, so the finder stops calling back into
		// this activity after it is destroyed.
		addressSearcher = new LocationFinder(getApplicationContext());
		addressSearcher.addListener(this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.getting_address));
	}

	public void onDeleteButtonClicked(View v) {
		addressInput.setText(R.string.nothing);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		addressSearcher.removeListener(this);
	}

	public void onSelectAddress(View v) {
		Intent intent = new Intent();
		// Returns whatever resultText shows at the moment of the click.
		intent.putExtra("result", resultText.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
	}
}
