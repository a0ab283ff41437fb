/*
 * Resolves a free-text place name to a Yahoo WOEID by querying YQL geo.places off the calling
 * thread and reports the outcome to registered listeners. start stores the place, interrupts any
 * earlier worker and launches a new thread that calls fetch. fetch URL-encodes the place, loads
 * the XML and takes the text of the first woeid element, then posts a success or failure message.
 * WoeidHandler turns those messages into notifyListeners calls on the thread that built this
 * object, which therefore needs a Looper.
 */
package net.sylavel.shake.kia.clockwidget.weather;

import android.os.Handler;
import android.os.Message;

import java.net.URLEncoder;
import java.util.ArrayList;

import net.sylavel.shake.kia.clockwidget.util.Logger;
import net.sylavel.shake.kia.clockwidget.util.XmlLoader;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class WoeidFetcher {
	private ArrayList<WoeidListener> listeners;
	
	/**
	 * Message codes; WoeidHandler treats 0 as success and 1 as failure.
	 */
	private final int msgSuccess = 0;
	private final int msgFailure = 1;

	private final String yqlUrlPrefix = "http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20geo.places%20where%20text%3D%22";
	private final String yqlUrlSuffix = "%22&format=xml";
	private final String woeidTag = "woeid";

	private Thread worker = null;
	
	private String place;
	private XmlLoader xmlFetcher;

	private Handler handler = new WoeidHandler(this);

	public WoeidFetcher() {
		init();
	}

	final void fetch() {
		try {
			// Encodes in UTF-8 for the query string, so a space becomes a plus sign.
			place = URLEncoder.encode(place, "utf-8");
            String requestUrl = yqlUrlPrefix+place+yqlUrlSuffix;
			Document doc= xmlFetcher.fetchDocument(requestUrl);
			
		    Logger.debug(doc);

		    // A null document is reported as failure.
		    if (doc != null) {
				doc.getDocumentElement().normalize();
	
				NodeList woeidNode = doc.getDocumentElement().getElementsByTagName(woeidTag);
				// With no woeid element, item(0) is null and the resulting exception reaches the
				// catch below, which reports failure.
				String woeid = woeidNode.item(0).getFirstChild().getNodeValue();

				Message msg = handler.obtainMessage(msgSuccess, woeid);
				handler.sendMessage(msg);
		    } else {
				handler.sendMessage(handler.obtainMessage(msgFailure));
		    }
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage(msgFailure);
			handler.sendMessage(msg);
		}
	}

	public void init() {
		listeners = new ArrayList<>();
		xmlFetcher = new XmlLoader();

		worker = new WoeidThread(this);
	}
	
	public void start(String place) {
		Logger.debug("WOEID 받아오기 시작!!!");
		this.place = place;

		stop();
		
		worker = new WoeidRefreshThread(this);
		worker.start();
	}

	public void addListener(WoeidListener l) {
		listeners.add(l);
	}

	public void removeListener(WoeidListener l) {
		listeners.remove(l);
	}

	public void notifyListeners(boolean result, String woeid) {
		for (int i = 0; i < listeners.size(); i++) {
			WoeidListener l = listeners.get(i);
			l.onResult(result, woeid);
		}
	}

	public void stop() {
		if (worker != null) worker.interrupt();
	 	worker = null;
	}
}
