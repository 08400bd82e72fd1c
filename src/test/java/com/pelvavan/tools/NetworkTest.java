/*
 * Exercises the network helpers against a local HttpServer, started fresh for each test on a free
 * port. The server counts hits per path and holds /slow responses open until the release latch
 * opens, which lets tests observe partial progress. Helpers that report through callbacks are
 * driven by await, which idles the main looper until a condition over the shared events list
 * holds. rawServer answers with hand-written HTTP for replies HttpServer cannot produce, and
 * deadUrl gives a port with no listener for failure paths.
 */
package com.pelvavan.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.pelvavan.tools.framework.BaseSimpleHttpRequest;
import com.pelvavan.tools.framework.FileDownloadManager;
import com.pelvavan.tools.framework.HttpRequestImpl;
import com.pelvavan.tools.framework.NetworkNotAvaliableException;
import com.pelvavan.tools.supermoney.utils.CacheUtils;
import com.pelvavan.tools.supermoney.utils.DownloadManager;
import com.pelvavan.tools.supermoney.utils.ExchangeUtils;
import com.pelvavan.tools.supermoney.utils.FileUploadUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	/**
	 * Byte i is i cut to 8 bits, so the values repeat every 256: byte 300 is 44.
	 */
	private static final byte[] FILE = new byte[5000];
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Request count per path, written from server threads; a count of 1 proves a second fetch came
	 * from cache.
	 */
	private final Map<String, Integer> hits = new ConcurrentHashMap<String, Integer>();
	/**
	 * /slow handlers wait on it for up to 10 s. Tests open it to let the rest of a body through,
	 * and stopServer opens it so no handler stays stuck.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	/**
	 * Shared with callback and server threads; last iterates it inside a synchronized block, as a
	 * synchronized list needs for iteration.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;
	private String root;

	static {
		for (int i = 0; i < FILE.length; i++) {
			FILE[i] = (byte) i;
		}
	}

	/** Echoes method, query, X-Token and body on /echo, serves FILE under /files/, on /slow FILE twice with a stall between, on /slow/big 1 MiB slowly, else 404. */
	@Before
	public void startServer() throws IOException {
		// Port 0 takes a free port; root is built from the one actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A pool lets other requests proceed while a /slow handler stalls.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			hits.merge(path, 1, Integer::sum);
			byte[] body = exchange.getRequestBody().readAllBytes();
			byte[] out = new byte[0];
			int status = 200;
			if (path.equals("/echo")) {
				out = (exchange.getRequestMethod() + "\n" + exchange.getRequestURI().getRawQuery() + "\n"
						+ exchange.getRequestHeaders().getFirst("X-Token") + "\n" + new String(body, "UTF-8")).getBytes("UTF-8");
			} else if (path.startsWith("/files/")) {
				out = FILE;
			} else if (path.startsWith("/slow")) {
				boolean big = path.equals("/slow/big");
				// /slow announces 10000 bytes, the two copies it writes. /slow/big announces
				// 1048576 but writes 5000 + 1000 × 1000 + 5000 = 1010000, so a download of it ends
				// only by cancelling or by the connection closing short.
				exchange.sendResponseHeaders(200, big ? 1 << 20 : FILE.length * 2);
				exchange.getResponseBody().write(FILE);
				exchange.getResponseBody().flush();
				try {
					// The JDK's connection can only be closed between two reads, so /slow/big trickles.
					for (int i = 0; big && i < 1000; i++) {
						Thread.sleep(10);
						exchange.getResponseBody().write(FILE, 0, 1000);
						exchange.getResponseBody().flush();
					}
					// The last copy waits for release, at most 10 s; an interrupt skips straight
					// to it.
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				exchange.getResponseBody().write(FILE);
				exchange.close();
				return;
			} else {
				status = 404;
			}
			// A length of -1 tells HttpServer there is no body, so a 404 carries none.
			exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		root = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// Opening the latch first lets stalled handlers finish before the server stops.
		release.countDown();
		server.stop(0);
	}

	/** An address where nothing listens. */
	private static String deadUrl() throws IOException {
		ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		// Closing the just-bound socket frees a port that then refuses connections, unless
		// something else takes it meanwhile.
		socket.close();
		return "http://127.0.0.1:" + socket.getLocalPort() + "/files/x.bin";
	}

	/** Runs the main looper, where the helpers report, until done. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 1000 rounds of 10 ms, about 10 s, idling the main looper so posted callbacks run
		// on this thread.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	private boolean has(String prefix) {
		return last(prefix) != null;
	}

	/**
	 * Returns the newest event with the prefix, or null when there is none.
	 */
	private String last(String prefix) {
		String found = null;
		synchronized (events) {
			for (String event : events) {
				if (event.startsWith(prefix)) {
					found = event;
				}
			}
		}
		return found;
	}

	@Test
	public void httpRequestImplGetsAndPosts() throws Exception {
		HttpRequestImpl request = new HttpRequestImpl();
		Map<String, String> params = Collections.singletonMap("ct", "中文");
		Map<String, String> headers = Collections.singletonMap("X-Token", "t1");
		// Parameters are percent-encoded in the given charset. In GBK each of the two characters
		// takes two bytes, hence four escapes.
		String got = request.get(root + "/echo", params, headers, "GBK");
		// The echo gives method, query, token and body, one per line; a GET sends an empty body.
		assertEquals("GET\nct=%D6%D0%CE%C4\nt1\n", got);
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("a", "1 2");
		// A post has no query, and the form body encodes the space as '+'.
		assertEquals("POST\nnull\nt2\na=1+2\n", request.post(root + "/echo", form, Collections.singletonMap("X-Token", "t2")));
		// A 404 and an unreachable host both come back as null rather than as an exception.
		assertNull(request.get(root + "/missing"));
		assertNull(request.post(deadUrl()));
	}

	static class TextRequest extends BaseSimpleHttpRequest<String> {
		TextRequest(Context context) throws NetworkNotAvaliableException {
			super(context);
		}

		@Override
		protected String getResult(HttpEntity entity) {
			try {
				if (entity == null) {
					return null;
				}
				return EntityUtils.toString(entity, "UTF-8");
			} catch (IOException e) {
				// getResult declares no IOException, so it is rethrown unchecked.
				throw new IllegalStateException(e);
			}
		}
	}

	@Test
	public void simpleHttpRequestReturnsTypedResults() throws Exception {
		TextRequest request = new TextRequest(context);
		List<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("X-Token", "t3"));
		assertEquals("GET\nnull\nt3\n", request.get(root + "/echo", null, headers));
		assertNull(request.get(root + "/missing", null, null));
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("b", "值"));
		// The form value is encoded as UTF-8 here: three bytes for the one character.
		assertEquals("POST\nnull\nnull\nb=%E5%80%BC", request.post(root + "/echo", form, null));

		// Callbacks record whether they ran on the test thread. await idles the main looper here,
		// so true shows the results were delivered back to it.
		final Thread caller = Thread.currentThread();
		BaseSimpleHttpRequest.HttpCallback<String> callback = new BaseSimpleHttpRequest.HttpCallback<String>() {
			public void onComplete(HttpResponse response, String entity) {
				events.add("complete " + response.getStatusLine().getStatusCode() + " " + entity + (Thread.currentThread() == caller));
			}

			public void onException(Exception ex) {
				events.add("exception " + (Thread.currentThread() == caller));
			}
		};
		request.get(root + "/echo", null, headers, callback);
		await(() -> has("complete"));
		assertEquals("complete 200 GET\nnull\nt3\ntrue", events.get(0));
		// A refused connection reaches onException, also on the test thread.
		request.post(deadUrl(), form, null, callback);
		await(() -> has("exception"));
		assertEquals("exception true", events.get(1));

		// With the default network inactive, construction itself fails.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		try {
			new TextRequest(context);
			fail();
		} catch (NetworkNotAvaliableException expected) {
		}
	}

	@Test
	public void fileDownloadManagerWritesAndReports() throws Exception {
		FileDownloadManager.DownloadListener listener = new FileDownloadManager.DownloadListener() {
			public void onDownloading(long fileSize, long readSize) {
				events.add("progress " + fileSize + " " + readSize);
			}

			public void onFinish(String filePath, String fileName) {
				events.add("finish " + filePath + " " + fileName);
			}

			public void onError(Exception ex) {
				events.add("error");
			}
		};
		File dir = context.getCacheDir();
		// 10000 is passed as the file size. The first report, 10000 and 5000, comes after the
		// first copy while the server stalls.
		new FileDownloadManager(listener).download(root + "/slow", 10000L, dir.getPath(), "a.bin");
		await(() -> has("progress 10000 5000"));
		// Releasing the server lets the second copy through, so the download can finish.
		release.countDown();
		await(() -> has("finish"));
		assertEquals("finish " + dir.getPath() + " a.bin", last("finish"));
		// The expected content is two copies of FILE, as /slow sends.
		byte[] twice = new byte[10000];
		System.arraycopy(FILE, 0, twice, 0, 5000);
		System.arraycopy(FILE, 0, twice, 5000, 5000);
		assertArrayEquals(twice, Files.readAllBytes(new File(dir, "a.bin").toPath()));
		// The overload taking a File directory reports a refused connection through onError.
		new FileDownloadManager(listener).download(deadUrl(), 1L, dir, "b.bin");
		await(() -> has("error"));
	}

	/**
	 * Records the downloaded size, the start size, the finish path, cancels and failures, so tests
	 * can match them by prefix.
	 */
	private DownloadManager.DownloadListener downloadListener() {
		return new DownloadManager.DownloadListener() {
			public void onDownloading(long speed, long downloadedSize) {
				events.add("progress " + downloadedSize);
			}

			public void onDownloadFinish(String filePath) {
				events.add("finish " + filePath);
			}

			public void onDownloadFailed(Exception e) {
				events.add("failed");
			}

			public void onStartDownload(long downloadSize) {
				events.add("start " + downloadSize);
			}

			public void onCanceled() {
				events.add("canceled");
			}
		};
	}

	@Test
	public void downloadManagerReportsStartProgressFinishCancelAndFailure() throws Exception {
		File dir = context.getCacheDir();
		DownloadManager.getInstance().download(root + "/files/c.bin", dir.getPath(), "c.bin", downloadListener());
		await(() -> has("finish"));
		// The last progress covers the whole 5000-byte file.
		assertEquals("progress 5000", last("progress"));
		// Finish reports the absolute path of the directory plus the name.
		assertEquals("finish " + new File(dir, "c.bin").getAbsolutePath(), last("finish"));
		assertArrayEquals(FILE, Files.readAllBytes(new File(dir, "c.bin").toPath()));

		// Cleared so that the next download's start is events.get(0).
		events.clear();
		DownloadManager slow = DownloadManager.getInstance();
		slow.download(root + "/slow/big", dir.getPath(), "d.bin", downloadListener());
		await(() -> has("start"));
		// Start reports the announced length, 1 << 20.
		assertEquals("start 1048576", events.get(0));
		// Cancelling through the instance stops the trickle and yields canceled but no finish.
		slow.cancel();
		await(() -> has("canceled"));
		assertFalse(has("finish"));

		DownloadManager.getInstance().download(deadUrl(), dir.getPath(), "e.bin", downloadListener());
		await(() -> has("failed"));
	}

	@Test
	public void fileUploadSendsOnePartAndReportsTheOutcome() throws Exception {
		File file = new File(context.getCacheDir(), "photo.txt");
		Files.write(file.toPath(), "hello upload".getBytes("UTF-8"));
		// Sends the file as one multipart part with the given header; the echo returns the request
		// as the server saw it.
		String response = FileUploadUtils.upload(root + "/echo", file.getPath(), Collections.singletonMap("X-Token", "t4"));
		// The part is named myfile, the filename is photo with its extension dropped, and the
		// boundary is fixed.
		assertTrue(response, response.startsWith("POST\nnull\nt4\n-----------------------------7d4a6d158c9\n"));
		assertTrue(response, response.contains("Content-Disposition: form-data; name=\"myfile\"; filename=\"photo\"\n"
				+ "Content-Type: application/octet-stream\n\nhello upload\n-----------------------------7d4a6d158c9--\n"));

		FileUploadUtils.OnUploadListener listener = new FileUploadUtils.OnUploadListener() {
			public void onStartUpload(long uploadFileSize) {
				events.add("start " + uploadFileSize);
			}

			public void onUploading(long uploadedByte) {
				events.add("progress " + uploadedByte);
			}

			public void onEndUpload(boolean success, String output) {
				events.add("end " + success + " " + output);
			}
		};
		FileUploadUtils.uploadAsync(root + "/echo", file.getPath(), "file", listener);
		await(() -> has("end"));
		// "hello upload" is 12 bytes, reported at the start and as the final progress.
		assertEquals("start 12", events.get(0));
		assertEquals("progress 12", last("progress"));
		assertTrue(last("end").startsWith("end true POST"));
		events.clear();
		FileUploadUtils.uploadAsync(deadUrl(), file.getPath(), "file", listener);
		await(() -> has("end"));
		// On failure, success is false and the output starts with the exception's class name.
		assertTrue(last("end"), last("end").startsWith("end false java.net.ConnectException"));
	}

	@Test
	public void cacheFetchesOnceIntoTheCacheFolder() throws Exception {
		// With storage mounted, the cache lives under .supermoney/.cache/images. The file is named
		// after the last path segment without its extension, so logo.png becomes logo.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertArrayEquals(FILE, CacheUtils.getFile(context, root + "/files/logo.png").readAllBytes());
		assertArrayEquals(FILE, CacheUtils.getFile(context, root + "/files/logo.png").readAllBytes());
		// One hit for two fetches shows the second was served from cache.
		assertEquals(Integer.valueOf(1), hits.get("/files/logo.png"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), ".supermoney/.cache/images/logo").isFile());
		assertArrayEquals(FILE, CacheUtils.getCachedFileStream(context, "logo").readAllBytes());
		// A segment without an extension, avatar, is cached the same way.
		assertArrayEquals(FILE, CacheUtils.getFile(context, root + "/files/avatar").readAllBytes());
		assertArrayEquals(FILE, CacheUtils.getFile(context, root + "/files/avatar").readAllBytes());
		assertEquals(Integer.valueOf(1), hits.get("/files/avatar"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With storage removed, the given name is used in the app's cache directory.
		assertArrayEquals(FILE, CacheUtils.getFile(context, root + "/files/icon.png", "icon.png").readAllBytes());
		assertTrue(new File(context.getCacheDir(), "icon.png").isFile());
		assertArrayEquals(FILE, CacheUtils.getCachedFileStream(context, "icon.png").readAllBytes());
		// A name never cached gives null.
		assertNull(CacheUtils.getCachedFileStream(context, "none.png"));
	}

	private static String reply(String status, String body) {
		// Content-Length counts chars, which equal bytes only for ASCII bodies.
		return "HTTP/1.1 " + status + "\r\nContent-Length: " + body.length() + "\r\nConnection: close\r\n\r\n" + body;
	}

	/** Records each request line and answers with answer[0] as it stands, for what HttpServer can't send or read. */
	private ServerSocket rawServer(final String[] answer) throws IOException {
		final ServerSocket raw = new ServerSocket(0, 5, java.net.InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			// Serves one connection at a time until closed; closing makes accept throw, which is
			// caught, and the loop ends.
			while (!raw.isClosed()) {
				try (Socket socket = raw.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
					events.add(in.readLine());
					// Headers are skipped up to the blank line; any request body is left unread.
					while (!in.readLine().isEmpty()) {
					}
					OutputStream out = socket.getOutputStream();
					// answer[0] is read for each connection, so tests can change the reply between
					// calls.
					out.write(answer[0].getBytes("UTF-8"));
					out.flush();
				} catch (IOException e) {
				}
			}
		}).start();
		return raw;
	}

	@Test
	public void cacheKeepsNoDownloadThatBrokeOff() throws Exception {
		// One 5-byte chunk and no closing zero-length chunk, so the body breaks off when the
		// connection closes.
		String[] answer = { "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n" };
		ServerSocket raw = rawServer(answer);
		String url = "http://127.0.0.1:" + raw.getLocalPort() + "/files/part";
		try {
			// The broken download yields null. The next call fetches again and gets the full
			// reply, so nothing partial was kept.
			assertNull(CacheUtils.getFile(context, url));
			answer[0] = reply("200 OK", "hello world");
			assertEquals("hello world", new String(CacheUtils.getFile(context, url).readAllBytes(), "UTF-8"));
		} finally {
			raw.close();
		}
	}

	/** ExchangeUtils' '|' in the request line rules out HttpServer. */
	@Test
	public void exchangeMultipliesTheServersRate() throws Exception {
		final String[] answer = { reply("200 OK", "6.5") };
		ServerSocket proxy = rawServer(answer);
		// The proxy settings send plain HTTP through rawServer, whose request line then holds the
		// absolute address.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
		try {
			// A rate of 6.5 times an amount of 3 gives 19.5.
			assertEquals(19.5, ExchangeUtils.change("USD", "CNY", 3), 1e-9);
			// The request asks for a count of 1 whatever the amount; the multiplying happens
			// locally.
			assertEquals("GET http://api.currency.example/currency/?exchange=USD|CNY&count=1 HTTP/1.1", events.get(0));
			// An amount of 0 gives -1.
			assertEquals(-1, ExchangeUtils.change("USD", "CNY", 0), 0);
			answer[0] = reply("200 OK", "n/a");
			// A body that is not a number also gives -1.
			assertEquals(-1, ExchangeUtils.change("USD", "CNY", 3), 0);
			answer[0] = reply("500 Server Error", "n/a");
			try {
				// A 500 status surfaces as an IOException instead.
				ExchangeUtils.change("USD", "CNY", 3);
				fail();
			} catch (IOException expected) {
			}
		} finally {
			// Cleared so later tests connect directly.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			proxy.close();
		}
	}
}
