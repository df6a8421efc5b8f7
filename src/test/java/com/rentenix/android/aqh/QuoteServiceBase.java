package com.rentenix.android.aqh;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Test base: answers one route of the quote service with a given body, any other with 404, at
 * rentenix.url.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class QuoteServiceBase {
	HttpServer server;

	void serve(String route, String body) throws Exception {
		stopServer();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			boolean found = exchange.getRequestURI().toString().equals(route);
			exchange.sendResponseHeaders(found ? 200 : 404, found ? bytes.length : -1);
			exchange.getResponseBody().write(found ? bytes : new byte[0]);
			exchange.close();
		});
		server.start();
		System.setProperty("rentenix.url", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}
}
