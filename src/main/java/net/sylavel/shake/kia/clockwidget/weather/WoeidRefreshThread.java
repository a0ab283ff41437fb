/*
 * Worker thread that WoeidFetcher.start launches to run one blocking fetch off the caller's
 * thread.
 */
package net.sylavel.shake.kia.clockwidget.weather;

class WoeidRefreshThread extends Thread {
	
	final WoeidFetcher fetcher;
	
	WoeidRefreshThread(WoeidFetcher fetcher) {
		this.fetcher = fetcher;
	}
	
	@Override
	public void run() {
		fetcher.fetch();
	}

}
