/*
 * Delivers WoeidFetcher results on the handler's thread: code 0 reports success with the message
 * object's text, code 1 reports failure with an empty string.
 */
package net.sylavel.shake.kia.clockwidget.weather;

import android.os.Handler;
import android.os.Message;

class WoeidHandler extends Handler {
	final WoeidFetcher fetcher;
	
	WoeidHandler(WoeidFetcher fetcher) {
		this.fetcher = fetcher;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: // 정상
			fetcher.notifyListeners(true, msg.obj.toString());
			break;
		case 1: // 비정상
			fetcher.notifyListeners(false, "");
			break;
		}
	}
}
