/*
 * Shared base for the screen tests. serve starts a local HTTP server on a free port and points the
 * rentenix.url property at it. answer lets held requests through and runs the main looper until a
 * condition holds. Holding the replies lets a test check what a screen shows before the service
 * answers.
 */
package com.rentenix.android.aqh;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Answers one route of the quote service with body, others with 404, once answer is called. */
@RunWith(RobolectricTestRunner.class)
public abstract class QuoteServiceBase {
	HttpServer server;
	/**
	 * The latch is counted down once and never reset, so after the first answer call every later
	 * request in the same test is answered at once.
	 */
	final CountDownLatch held = new CountDownLatch(1);

	void serve(String route, String body) throws Exception {
		stopServer();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				// If answer is never called, the handler replies after 10 s anyway, and an
				// interrupt also lets the reply go.
				held.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			boolean found = exchange.getRequestURI().toString().equals(route);
			exchange.sendResponseHeaders(found ? 200 : 404, found ? bytes.length : -1);
			exchange.getResponseBody().write(found ? bytes : new byte[0]);
			exchange.close();
		});
		server.start();
		System.setProperty("rentenix.url", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Lets the answers go, then runs posted UI work until done, at most 10 s. */
	void answer(BooleanSupplier done) throws InterruptedException {
		held.countDown();
		// Each pass sleeps before idling so that the background request can post its result; after
		// 10 s the loop returns even if done is still false.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}
}
