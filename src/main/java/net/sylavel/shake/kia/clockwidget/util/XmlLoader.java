/*
 * Performs a blocking GET and parses the reply body with a default DocumentBuilder; a malformed
 * URL, an HTTP error status or unparsable XML is logged and yields null.
 */
package net.sylavel.shake.kia.clockwidget.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Fetches a URL with an HTTP GET and parses the reply as an XML document.
 */
public class XmlLoader {

	/**
	 * Returns null when the page cannot be fetched or is not XML.
	 */
	public Document fetchDocument(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = connection.getInputStream();
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(in);
		} catch (Exception e) {
			Logger.error("XML 가져오기 실패 " + url, e);
			return null;
		} finally {
			// Still null if the URL was malformed or never opened, so only an opened connection is
			// disconnected.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
