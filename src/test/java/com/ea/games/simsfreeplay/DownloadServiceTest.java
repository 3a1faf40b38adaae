/*
 * Runs the DownloadService that a started GameActivity binds against an HTTP server on loopback,
 * and checks the files it writes, the ranges it asks for, the event statuses, its queueing, how it
 * reacts to network changes and its progress notification. setUp starts the server with a handler
 * that records each request, then starts the game, sets Wi-Fi and takes the service. Each test
 * issues downloads, then polls getDownloadEvents through awaitEvents, which gathers statuses into
 * the shared events map by request id. Requests to /hold park server threads on the release latch,
 * so a test can see requests in flight and change the network or cancel before any bytes arrive.
 * tearDown counts the latch down so no thread stays blocked.
 */
package com.ea.games.simsfreeplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.renverel.android.tools.AndroidTools;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The DownloadService that the started game binds, against an HTTP server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest
{
	/**
	 * Each byte depends on its index. Because 31*256 is a multiple of 256, the pattern repeats
	 * every 256 bytes, so a range copied from an offset that is wrong by anything other than a
	 * multiple of 256 fails the array comparisons.
	 */
	private static final byte[] BODY = new byte[20000];
	static
	{
		for (int i = 0; i < BODY.length; i++)
			BODY[i] = (byte) (i * 31 + 7);
	}

	/**
	 * Bound to port 0, so the system picks a free port, which url() reads back.
	 */
	private HttpServer server;
	/** "path Range-header" of each request the server got. */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	/** Requests to /hold wait for this latch before any reply. */
	private volatile CountDownLatch release = new CountDownLatch(1);
	/**
	 * Counts /hold requests that reached the latch; tests wait on it to know how many streams are
	 * active at the server.
	 */
	private final AtomicInteger held = new AtomicInteger();
	private ActivityController<GameActivity> game;
	private DownloadService service;
	/**
	 * Request id to latest status. It is never cleared within a test, so the counts passed to
	 * awaitEvents are cumulative across calls.
	 */
	private final Map<Long, Integer> events = new HashMap<Long, Integer>();

	@Before
	public void setUp() throws Exception
	{
		// /missing is 404, /norange ignores Range, /hold waits for release; all others serve BODY.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool gives each request its own thread, so ten held requests can block at once
		// without stalling later ones.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String range = exchange.getRequestHeaders().getFirst("Range");
			// Recorded before any reply, so 404s and requests later cancelled still count in
			// requests.
			requests.add(path + " " + range);
			if (path.equals("/missing"))
			{
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			if (path.equals("/hold"))
			{
				// The latch is read once on arrival. If a test later replaces release, only
				// requests that arrive afterwards wait on the new latch.
				CountDownLatch latch = release;
				held.incrementAndGet();
				// Waits at most 5 s and ignores interruption, then replies as for any other path.
				try { latch.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { }
			}
			byte[] body = BODY;
			int code = 200;
			// /norange answers 200 with the whole body even when a Range header was sent, which
			// the service must treat as range requests being unavailable.
			if (range != null && !path.equals("/norange"))
			{
				// The end in the header is inclusive. For example, "bytes=1000-4999" gives
				// copyOfRange(BODY, 1000, 5000), which is 4000 bytes, with Content-Range "bytes
				// 1000-4999/20000" and status 206.
				String[] ends = range.substring("bytes=".length()).split("-");
				int from = Integer.parseInt(ends[0]), to = Integer.parseInt(ends[1]);
				body = Arrays.copyOfRange(BODY, from, to + 1);
				exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + BODY.length);
				code = 206;
			}
			exchange.sendResponseHeaders(code, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		game = StartedApp.start(null);
		// Wi-Fi is set before the service is taken, so downloads start with a connection present.
		network(ConnectivityManager.TYPE_WIFI);
		service = game.get().getDownloadService();
	}

	@After
	public void tearDown()
	{
		// Frees any server threads still parked on /hold before the server stops.
		release.countDown();
		server.stop(0);
	}

	private String url(String path)
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static String file(String name)
	{
		// Every download target lies under dl/ in the app's files directory.
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl/" + name).getPath();
	}

	private static byte[] read(String path) throws Exception
	{
		return Files.readAllBytes(new File(path).toPath());
	}

	/** Sets the active network (TYPE_WIFI, TYPE_MOBILE, or -1 for none) and broadcasts the change. */
	private static void network(int type)
	{
		// A negative type sets a null active network, meaning no connection. The broadcast is
		// delivered when the main looper idles, so getStatus reflects the change as soon as this
		// returns.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
			: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// Polls every 10 ms for up to 5 s, and fails the test with "timed out" when the time runs
		// out.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Collects events until there are count in all; returns them by request id. */
	private Map<Long, Integer> awaitEvents(int count) throws Exception
	{
		waitFor(() -> {
			// Each call hands over only events not yet returned, and null when there are none (as
			// the null check after draining shows), so they are merged into events rather than
			// replacing it.
			DownloadService.DownloadEvent[] got = service.getDownloadEvents();
			if (got != null)
				for (DownloadService.DownloadEvent event : got)
					events.put(event.requestId, event.status);
			return events.size() >= count;
		});
		// Equality, not just reaching the count, catches extra events.
		assertEquals(count, events.size());
		return events;
	}

	@Test
	public void downloadsWholeFileAndRangeToDisk() throws Exception
	{
		EngineLog.clear();
		// Offsets 0, 0 fetch the whole file with no Range header, recorded as "/asset null".
		// Offsets 1000, 5000 are end-exclusive and are sent as bytes=1000-4999.
		long whole = service.download(file("whole"), url("/asset"), 0, 0);
		long range = service.download(file("range"), url("/asset"), 1000, 5000);
		awaitEvents(2);
		assertEquals(service.EVENT_COMPLETED, (int) events.get(whole));
		assertEquals(service.EVENT_COMPLETED, (int) events.get(range));
		assertArrayEquals(BODY, read(file("whole")));
		assertArrayEquals(Arrays.copyOfRange(BODY, 1000, 5000), read(file("range")));
		assertTrue(requests.contains("/asset null") && requests.contains("/asset bytes=1000-4999"));
		// The ranged download opens an engine profile event that names its target path and closes
		// it with a duration end.
		assertTrue(EngineLog.has("EventRecorder.recordEvent(1, 1, null, runRequest, " + file("range")));
		assertTrue(EngineLog.has("EventRecorder.recordEventDurationEnd(1)"));

		// Destroying the activity clears AndroidTools' activity and unbinds the service connection
		// exactly once.
		game.pause().stop().destroy();
		assertNull(AndroidTools.getActivity());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void resumesPartialFileAndSkipsCompleteOne() throws Exception
	{
		// Pre-writes 1500 bytes of the 1000..5000 range. The service resumes at 1000 + 1500 =
		// 2500, so the only request is bytes=2500-4999, and the file ends up holding all 4000
		// bytes.
		new File(file("part")).getParentFile().mkdirs();
		Files.write(new File(file("part")).toPath(), Arrays.copyOfRange(BODY, 1000, 2500));
		long resumed = service.download(file("part"), url("/asset"), 1000, 5000);
		awaitEvents(1);
		assertEquals(service.EVENT_COMPLETED, (int) events.get(resumed));
		assertEquals(Arrays.asList("/asset bytes=2500-4999"), requests);
		assertArrayEquals(Arrays.copyOfRange(BODY, 1000, 5000), read(file("part")));
		// Bytes found on disk count with those read, and each call drains the tally.
		assertEquals(4000, service.getAndResetDownloadedBytes());
		assertEquals(0, service.getAndResetDownloadedBytes());

		// The same request again finds the file complete: no new HTTP request, a completed event,
		// and the 4000 bytes on disk counted once more.
		long again = service.download(file("part"), url("/asset"), 1000, 5000);
		awaitEvents(2);
		assertEquals(service.EVENT_COMPLETED, (int) events.get(again));
		assertEquals(1, requests.size());
		assertEquals(4000, service.getAndResetDownloadedBytes());
		// awaitEvents has already drained every event, so nothing is left.
		assertNull(service.getDownloadEvents());
	}

	@Test
	public void reportsMissingAssetAndIgnoredRange() throws Exception
	{
		long missing = service.download(file("missing"), url("/missing"), 0, 0);
		long ignored = service.download(file("ignored"), url("/norange"), 100, 200);
		awaitEvents(2);
		// A 404 maps to not-found. A 200 reply to a ranged request maps to range-unavailable, and
		// no file is left behind.
		assertEquals(service.EVENT_FAILED_NOT_FOUND, (int) events.get(missing));
		assertEquals(service.EVENT_FAILED_RANGE_REQUESTS_UNAVAILABLE, (int) events.get(ignored));
		assertFalse(new File(file("ignored")).exists());
	}

	/** Profile begins less ends that reached the engine since the log was cleared. */
	private static int openProfileEvents() throws Exception
	{
		// Adds one for each engine begin with arguments "1, 1," and subtracts one for each
		// duration end. For example, two begins and one end give 1, and 0 means every begun event
		// was ended.
		int open = 0;
		for (String line : EngineLog.lines())
			open += line.startsWith("engine: EventRecorder.recordEvent(1, 1,") ? 1 : line.startsWith("engine: EventRecorder.recordEventDurationEnd(") ? -1 : 0;
		return open;
	}

	@Test
	public void queuesPastTenAndCancelsActiveOrQueued() throws Exception
	{
		EngineLog.clear();
		long[] ids = new long[12];
		for (int i = 0; i < ids.length; i++)
			ids[i] = service.download(file("q" + i), url("/hold"), 0, 100);
		waitFor(() -> held.get() == 10);
		assertEquals(2, service.getQueuedStreams());
		DownloadService.StreamStats[] stats = service.getStreamDiagnostics();
		assertEquals(10, stats.length);
		// Stats cover active streams only: 100 bytes expected from the 0..100 range, and none
		// received while held.
		assertEquals(100, stats[0].bytesExpected);
		assertEquals(0, stats[0].bytesReceived);

		// Cancelling queued id 11 drops it from the queue with no event at all. Cancelling active
		// id 0 drops the active count to 9, leaves its file empty and gives it a cancelled event.
		// Its freed slot lets queued id 10 start, so ids 1 to 10 complete after release, making 11
		// events.
		service.cancel(ids[11]);
		assertEquals(1, service.getQueuedStreams());
		service.cancel(ids[0]);
		assertEquals(9, service.getStreamDiagnostics().length);
		release.countDown();
		awaitEvents(11);
		assertEquals(service.EVENT_CANCELLED, (int) events.get(ids[0]));
		for (int i = 1; i < 11; i++)
		{
			assertEquals(service.EVENT_COMPLETED, (int) events.get(ids[i]));
			assertArrayEquals(Arrays.copyOfRange(BODY, 0, 100), read(file("q" + i)));
		}
		assertFalse(events.containsKey(ids[11]));
		assertEquals(0, read(file("q0")).length);
		assertEquals(0, service.getQueuedStreams());
		// The cancelled request's copyStream ends early but still closes its profile event.
		waitFor(() -> openProfileEvents() == 0);
	}

	@Test
	public void networkLossOrMobileWithoutPermissionCancelsActive() throws Exception
	{
		long lost = service.download(file("lost"), url("/hold"), 0, 100);
		waitFor(() -> held.get() == 1);
		// Losing the network sets NetworkUnavailable at once, and the held request reports network
		// unavailable once its reply comes.
		network(-1);
		assertEquals(DownloadService.ServiceState.NetworkUnavailable, service.getStatus());
		release.countDown();
		assertEquals(service.EVENT_NETWORK_UNAVAILABLE, (int) awaitEvents(1).get(lost));

		// A fresh latch for the next held request, since the old one is already counted down.
		release = new CountDownLatch(1);
		network(ConnectivityManager.TYPE_WIFI);
		long mobile = service.download(file("mobile"), url("/hold"), 0, 100);
		waitFor(() -> held.get() == 2);
		// Mobile without permission sets NetworkPermissionRequired and ends the active stream.
		// After setMobileDataAllowed(true), a download completes on mobile and the status returns
		// to Running.
		network(ConnectivityManager.TYPE_MOBILE);
		assertEquals(DownloadService.ServiceState.NetworkPermissionRequired, service.getStatus());
		release.countDown();
		assertEquals(service.EVENT_NETWORK_PERMISSION_REQUIRED, (int) awaitEvents(2).get(mobile));

		service.setMobileDataAllowed(true);
		long allowed = service.download(file("allowed"), url("/asset"), 0, 100);
		assertEquals(service.EVENT_COMPLETED, (int) awaitEvents(3).get(allowed));
		assertEquals(DownloadService.ServiceState.Running, service.getStatus());
	}

	@Test
	public void queuedRequestsWaitOnMobileWithoutPermissionAndStartOnWiFi() throws Exception
	{
		long[] ids = new long[11];
		// Eleven downloads: ten active and one queued.
		for (int i = 0; i < ids.length; i++)
			ids[i] = service.download(file("w" + i), url("/hold"), 0, 100);
		waitFor(() -> held.get() == 10);
		// Switching to mobile ends the ten active ones with permission-required, but leaves the
		// queued one waiting and never requested (10 requests), until Wi-Fi returns and it runs to
		// completion.
		network(ConnectivityManager.TYPE_MOBILE);
		release.countDown();
		awaitEvents(10);
		assertEquals(service.EVENT_NETWORK_PERMISSION_REQUIRED, (int) events.get(ids[0]));
		assertEquals(1, service.getQueuedStreams());
		assertEquals(10, requests.size());

		network(ConnectivityManager.TYPE_WIFI);
		assertEquals(service.EVENT_COMPLETED, (int) awaitEvents(11).get(ids[10]));
		assertArrayEquals(Arrays.copyOfRange(BODY, 0, 100), read(file("w10")));
	}

	@Test
	public void showsProgressNotificationUntilHidden() throws Exception
	{
		NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		// With this template, 1048576 of 4194304 bytes is 1 MiB of 4 MiB, which renders as "1.00
		// of 4.00 MB (25%)".
		service.setupNotification("en", "{0} of {1} MB ({2}%)", "Stopped", "Done");
		service.UpdateDownloadBytes(1048576, 4194304);
		service.download(file("shown"), url("/hold"), 0, 100);
		// Notification id 31 on channel "downloads" shows progress while the download is active,
		// switches to the done text when it finishes, and is removed by hideNotification.
		waitFor(() -> shadowOf(manager).getNotification(31) != null);
		Notification shown = shadowOf(manager).getNotification(31);
		assertEquals("downloads", shown.getChannelId());
		assertEquals("1.00 of 4.00 MB (25%)", shown.extras.getString(Notification.EXTRA_TEXT));
		release.countDown();
		waitFor(() -> "Done".equals(shadowOf(manager).getNotification(31).extras.getString(Notification.EXTRA_TEXT)));
		service.hideNotification();
		assertNull(shadowOf(manager).getNotification(31));
	}
}
