/*
 * Checks that KcHttpClient follows absolute and relative 302 redirects, gives up on a redirect
 * loop with an empty result, and asks again when the first reply is HTML rather than JSON. start()
 * binds a fresh JDK HttpServer to a free loopback port before each test, and stop() closes it
 * afterwards, so each test gets its own server.
 */
package com.dordeza.tools;

import static org.junit.Assert.assertEquals;

import com.dordeza.testing.AppRunner;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class KcHttpClientTest {
	private HttpServer http;
	private String base;
	/**
	 * JUnit makes a new instance for each test, so this count starts at zero in every test.
	 */
	private final AtomicInteger busyHits = new AtomicInteger();

	private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		// A length of -1 tells HttpServer there is no body, which the empty redirect replies need;
		// 0 would mean a chunked body.
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	@Before
	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		http.createContext("/moved", ex -> {
			ex.getResponseHeaders().set("Location", base + "/json");
			reply(ex, 302, null, "");
		});
		http.createContext("/json", ex -> reply(ex, 200, "application/json", "{\"result\":0}"));
		http.createContext("/relative", ex -> {
			// A path-only Location, which the client must resolve against the request's host and
			// port.
			ex.getResponseHeaders().set("Location", "/json");
			reply(ex, 302, null, "");
		});
		http.createContext("/loop", ex -> {
			ex.getResponseHeaders().set("Location", base + "/loop");
			reply(ex, 302, null, "");
		});
		http.createContext("/busy", ex -> {
			if (busyHits.incrementAndGet() == 1) {
				reply(ex, 200, "text/html", "<html>wait</html>");
			} else {
				reply(ex, 200, "application/json", "{\"result\":1}");
			}
		});
		http.start();
	}

	@After
	public void stop() {
		http.stop(0);
	}

	@Test
	public void followsRedirectToJsonBody() {
		assertEquals("{\"result\":0}", new KcHttpClient(base + "/moved").excute());
	}

	/**
	 * The timeout turns a client that keeps following /loop into a failure instead of a hang.
	 */
	@Test(timeout = 30000)
	public void followsRelativeRedirectAndStopsARedirectLoop() {
		assertEquals("{\"result\":0}", new KcHttpClient(base + "/relative").excute());
		assertEquals("", new KcHttpClient(base + "/loop").excute());
	}

	@Test
	public void retriesOnceOnNonJsonReply() {
		assertEquals("{\"result\":1}", new KcHttpClient(base + "/busy").excute());
		assertEquals(2, busyHits.get());
	}
}
