/*
 * Drives AMHttpRequest against a local JDK HttpServer under Robolectric. From request(), each
 * Request subclass runs a given send call, and it turns every callback into a string in its own
 * queue, which the test reads with a ten-second timeout. The server counts hits and records the
 * method, X-Token header and body of each call. It answers hello, with image/png on /file,
 * text/plain elsewhere, and status 500 on /broken. The tests cover GET, POST bodies and headers,
 * downloads filtered by content type, retries up to the limit, and refusals before anything is
 * sent.
 */
package com.am.analytics.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class AMHttpRequestTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled on the server's thread and read by the test, so polling waits for the call to arrive.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * Atomic because the handler runs on the server's thread. It counts every call, retries
     * included.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private HttpServer server;
    private String base;

    /**
     * A caller's subclass: request() sends, and every outcome is queued for the test to read.
     */
    private static class Request extends AMHttpRequest {
        /**
         * Callbacks may run on another thread; the blocking queue hands their outcomes to the
         * test.
         */
        final BlockingQueue<String> outcomes = new LinkedBlockingQueue<>();
        private final Consumer<Request> send;

        Request(Context context, String url, Consumer<Request> send) {
            super(context, url);
            this.send = send;
            setDelay(10);
        }

        @Override
        protected void onError(Error code, Exception ex) {
            // Recorded by enum name, such as UNKNOWN, so assertions compare plain strings.
            outcomes.add(code.name());
        }

        @Override
        protected void onRetryAttemptsFinished() {
            outcomes.add("finished");
        }

        @Override
        protected void onSuccess(String response) {
            outcomes.add("success " + response);
        }

        @Override
        protected void request() {
            send.accept(this);
        }

        String next() throws InterruptedException {
            // Returns null after ten seconds, so a missing callback fails an assertion instead of
            // hanging.
            return outcomes.poll(10, TimeUnit.SECONDS);
        }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the bound port after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            // A POST with body a=1 and X-Token t1 records POST t1 a=1. getFirst gives null for an
            // absent header.
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Token") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "hello\n".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", path.equals("/file") ? "image/png" : "text/plain");
            // The headers, with the body's length, must go out before the body is written to the
            // exchange.
            exchange.sendResponseHeaders(path.equals("/broken") ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getDeliversTheBody() throws Exception {
        Request get = new Request(context, base + "/", Request::sendGet);
        get.request();
        assertEquals("success hello", get.next());
    }

    @Test
    public void postSendsItsBodyAndHeaders() throws Exception {
        Request post = new Request(context, base + "/", r -> r.sendPost("a=1", Map.of("X-Token", "t1")));
        post.request();
        assertEquals("success hello", post.next());
        assertEquals("POST t1 a=1", received.poll(10, TimeUnit.SECONDS));

        // A Cyrillic body checks that the text reaches the server as UTF-8, which the handler
        // decodes.
        Request cyrillic = new Request(context, base + "/", r -> r.sendPost("слово", Map.of("X-Token", "t2")));
        cyrillic.request();
        assertEquals("success hello", cyrillic.next());
        assertEquals("POST t2 слово", received.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void downloadWritesTheFileOnlyForAnAcceptedContentType() throws Exception {
        File accepted = File.createTempFile("accepted", ".png");
        accepted.deleteOnExit();
        File refused = File.createTempFile("refused", ".png");
        // Deleted at once, so its absence afterwards shows that nothing was written.
        refused.delete();
        Request png = new Request(context, base + "/file", r -> r.downloadFile(accepted.getPath(), "image/jpeg", "image/png"));
        png.request();
        assertEquals("success downloaded", png.next());
        assertEquals("hello\n", new String(Files.readAllBytes(accepted.toPath()), StandardCharsets.UTF_8));

        Request text = new Request(context, base + "/", r -> r.downloadFile(refused.getPath(), "image/png"));
        text.request();
        // A refused content type still ends in success, but the file stays absent.
        assertEquals("success downloaded", text.next());
        assertFalse(refused.exists());
    }

    @Test
    public void aFailedStatusIsRetriedUpToTheAttemptLimit() throws Exception {
        Request broken = new Request(context, base + "/broken", Request::sendGet);
        broken.request();
        // The first request and each retry fail with UNKNOWN. After
        // DEFAULT_MAX_RETRY_ATTEMPT_COUNT + 1 failed sends, the next retry sends nothing and
        // reports finished, as the hit count confirms.
        for (int attempt = 1; attempt <= AMHttpRequest.DEFAULT_MAX_RETRY_ATTEMPT_COUNT + 1; attempt++) {
            assertEquals("UNKNOWN", broken.next());
            broken.retry();
        }
        assertEquals("finished", broken.next());
        assertEquals(AMHttpRequest.DEFAULT_MAX_RETRY_ATTEMPT_COUNT + 1, hits.get());
    }

    @Test
    public void noUrlOrNoNetworkIsRefusedBeforeSending() throws Exception {
        // An empty URL is refused with INVALID_PARAMS, and a retry after it ends at once with
        // finished.
        Request empty = new Request(context, "", Request::sendGet);
        empty.request();
        assertEquals("INVALID_PARAMS", empty.next());
        empty.retry();
        assertEquals("finished", empty.next());

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removes the active network, which Connectivity.isConnected reads as not connected.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Request offline = new Request(context, base + "/", Request::sendGet);
        offline.request();
        assertEquals("NO_INTERNET_CONNECTION", offline.next());
        // Zero hits across both requests: neither refused request reached the server.
        assertEquals(0, hits.get());
    }
}
