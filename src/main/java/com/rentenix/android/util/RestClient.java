/*
 * Fetches one HTTP resource and keeps its whole body as a string. The URL is fixed when the client
 * is built, and execute must finish before getResponse gives anything but null. Each call to
 * execute replaces the stored body.
 */
package com.rentenix.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/** Calls the quote service at the system property rentenix.url. */
public class RestClient {
	private final String url;
	private String response;

	public RestClient(String path) {
		// The property is read here, so it must be set before the client is created, and path is
		// appended exactly as given.
		this.url = System.getProperty("rentenix.url", "http://www.quotes.example") + path;
	}

	/** Percent-encodes non-ASCII characters; an answer that is not 2xx throws. */
	public void execute(RequestMethod method) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(new URI(url).toASCIIString()).openConnection();
		try {
			conn.setRequestMethod(method.name());
			int code = conn.getResponseCode();
			// Integer division maps every code from 200 to 299 to 2, so 204 passes while 301 or
			// 404 throw before any body is read.
			if (code / 100 != 2) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			// The body is always decoded as UTF-8, whatever charset the response declares.
			response = body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	public String getResponse() {
		return response;
	}
}
