/*
 * Runs on the handler's thread and passes the address text of a message with what 0 to
 * LocationFinder's listeners; other codes are ignored.
 */
package net.sylavel.shake.kia.clockwidget.weather;

import android.os.Handler;
import android.os.Message;

class LocationHandler extends Handler {
	final LocationFinder finder;

	LocationHandler(LocationFinder finder) {
		this.finder = finder;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			finder.notifyListeners(msg.obj.toString());
			break;
		}
	}
}
