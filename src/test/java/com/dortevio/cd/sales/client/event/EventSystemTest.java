/*
 * Tests the AndroidEventManager singleton under Robolectric: the thread an event runs on, the
 * thread its listeners hear it on, one-shot versus kept listeners, and delayed posts. A shared
 * recorder listener stores the thread of each notification. The HTTP tests post to a local com.sun
 * HttpServer or to a closed port and pump the main looper with idleUntilHeard. The callback tests
 * check delivery inside postEvent and timed delivery with idleFor.
 */
package com.dortevio.cd.sales.client.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dortevio.cd.sales.client.AndroidEventManager;
import com.dortevio.cd.sales.client.core.EventManager;
import com.dortevio.cd.sales.client.event.httpevent.HttpGetEvent;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventSystemTest {

	/**
	 * JUnit 4 makes a new test instance for each test method, so this list starts empty in every
	 * test.
	 */
	private final List<Thread> heardOn = new ArrayList<>();

	private final EventManager.OnEventListener recorder = new EventManager.OnEventListener() {
		@Override
		public void onEventRunEnd(Event event) {
			heardOn.add(Thread.currentThread());
		}
	};

	/** Drives the main looper until the listener has heard count events (10 s at most). */
	private void idleUntilHeard(int count) throws InterruptedException {
		// 500 rounds of 20 ms give the 10 s cap. idle runs messages posted to the main thread, and
		// sleep gives the worker thread time to finish its request. A timeout does not fail the
		// test here; the assertions that follow do.
		for (int i = 0; i < 500 && heardOn.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void postedHttpEventRunsOnWorkerAndListenerHearsOnMainThread() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through
		// getAddress().getPort() when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/data", exchange -> {
			// Every request to /data gets status 200 with this JSON body, sent with a fixed
			// length.
			byte[] body = "{\"msgCode\":302}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		final Thread[] ranOn = new Thread[1];
		// Records the thread that run executes on, then calls the inherited run so the real
		// request still goes out.
		HttpGetEvent event = new HttpGetEvent(EventCode.HTTPPUT_GetSalesCollect) {
			@Override
			public void run(Object... objs) throws Exception {
				ranOn[0] = Thread.currentThread();
				super.run(objs);
			}
		};
		try {
			// This event is registered first and then posted by its code. The failure test instead
			// posts the event object directly.
			AndroidEventManager.getInstance().addEvent(event);
			AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_GetSalesCollect, recorder, true);
			AndroidEventManager.getInstance().postEvent(EventCode.HTTPPUT_GetSalesCollect, 0,
					"http://127.0.0.1:" + server.getAddress().getPort() + "/data");
			idleUntilHeard(1);
		} finally {
			// The server is stopped even if posting or waiting throws.
			server.stop(0);
		}
		assertEquals(1, heardOn.size());
		assertSame(Looper.getMainLooper().getThread(), heardOn.get(0));
		// The request ran on a thread other than the main one, while the listener above was called
		// on the main looper thread.
		assertNotSame(Looper.getMainLooper().getThread(), ranOn[0]);
		assertTrue(event.isOk());
		assertEquals("{\"msgCode\":302}", event.getStrHttpResult());
	}

	@Test
	public void failedRequestIsHeardAsNetworkFailure() throws Exception {
		int closedPort;
		// Binding and then closing a socket yields a port with nothing listening, so the request
		// is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		HttpGetEvent event = new HttpGetEvent(EventCode.HTTPPUT_SalesProceList);
		AndroidEventManager.getInstance().addEventListener(EventCode.HTTPPUT_SalesProceList, recorder, true);
		AndroidEventManager.getInstance().postEvent(event, 0, "http://127.0.0.1:" + closedPort + "/data");
		idleUntilHeard(1);
		// The listener is still told once when the request fails; the event then reports no
		// network success.
		assertEquals(1, heardOn.size());
		assertFalse(event.isNetSuccess());
		assertFalse(event.isOk());
	}

	@Test
	public void callbackEventRunsInlineAndOneShotListenerHearsOnce() {
		final List<Event> kept = new ArrayList<>();
		EventManager.OnEventListener keptListener = new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				kept.add(event);
			}
		};
		AndroidEventManager manager = AndroidEventManager.getInstance();
		manager.addEventListener(EventCode.MSG_UPDATE_EXIT, recorder, true);
		// recorder is added with true and keptListener with false; the counts below show that the
		// first is dropped after one delivery.
		manager.addEventListener(EventCode.MSG_UPDATE_EXIT, keptListener, false);
		try {
			manager.postEvent(new CallbackEvent(EventCode.MSG_UPDATE_EXIT), 0);
			// Heard before postEvent returns, without running the looper.
			assertEquals(1, heardOn.size());
			// By the second post recorder has already been dropped, so heardOn stays at 1 while
			// kept reaches 2.
			manager.postEvent(new CallbackEvent(EventCode.MSG_UPDATE_EXIT), 0);
		} finally {
			// Removing keptListener in finally keeps it from staying registered on the shared
			// manager after this test.
			manager.removeEventListener(EventCode.MSG_UPDATE_EXIT, keptListener);
		}
		assertEquals(1, heardOn.size());
		assertEquals(2, kept.size());
	}

	@Test
	public void delayedPostWaitsForItsDelay() {
		AndroidEventManager.getInstance().addEventListener(EventCode.MSG_SearAccountList, recorder, true);
		AndroidEventManager.getInstance().postEvent(new CallbackEvent(EventCode.MSG_SearAccountList), 200);
		// 199 ms of looper time leaves the 200 ms post pending; one more millisecond reaches its
		// due time and delivers it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
		assertEquals(0, heardOn.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(1, heardOn.size());
	}
}
