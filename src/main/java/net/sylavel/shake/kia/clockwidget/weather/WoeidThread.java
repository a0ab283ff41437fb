/*
 * Thread whose run performs a single blocking WoeidFetcher.fetch call.
 */
package net.sylavel.shake.kia.clockwidget.weather;

class WoeidThread extends Thread {
	
	final WoeidFetcher fetcher;
	
	WoeidThread(WoeidFetcher fetcher) {
		this.fetcher = fetcher;
	}
	
	@Override
	public void run() {
		fetcher.fetch();
	}

}
