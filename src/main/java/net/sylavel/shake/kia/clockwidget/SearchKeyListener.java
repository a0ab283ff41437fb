/*
 * Key handler for the search view: on key-down, Enter starts a search and Back goes back through
 * ActivitySearch.
 */
package net.sylavel.shake.kia.clockwidget;

import android.view.KeyEvent;
import android.view.View;

class SearchKeyListener implements View.OnKeyListener {
	final ActivitySearch search;

	SearchKeyListener(ActivitySearch search) {
		this.search = search;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				search.startSearch();
				break;
			case KeyEvent.KEYCODE_BACK:
				search.goBack();
				break;
			}
			// Key-down events are never consumed, while every other action, such as key-up,
			// returns true and is consumed here.
			return false;
		}
		return true;
	}
}
