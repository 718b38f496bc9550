package com.torrerix.h5;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The H5 game URL lookup, pointed at a loopback server in place of its fixed host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpRequestTest {
    private HttpServer server;
    private int status;
    private String body;
    private String asked;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked = exchange.getRequestURI().toString();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // For HttpServer, a length of -1 means no body and 0 means chunked, so an empty body
            // must be sent as -1.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String lookUp(int status, String body) throws Exception {
        this.status = status;
        this.body = body;
        List<String> calls = new ArrayList<>();
        HttpRequest task = new HttpRequest("77", new HttpRequest.HttpRequestCallBack() {
            @Override
            public void onSuccess(String url) {
                calls.add(url);
            }

            @Override
            public void onFail() {
                calls.add("fail");
            }
        });
        Field url = HttpRequest.class.getDeclaredField("requestURL");
        url.setAccessible(true);
        // Only the scheme and host are swapped for the loopback server. The path and query stay,
        // so asked reads "/sdkv2/h5game?game_id=77".
        url.set(task, ((String) url.get(task)).replaceFirst("^https://[^/]+", "http://127.0.0.1:" + server.getAddress().getPort()));
        // The background work gets up to 10 seconds. Idling the main looper afterwards runs the
        // callback posted there.
        task.execute().get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // Every lookup ends in exactly one callback, whether it succeeds or fails.
        assertEquals(1, calls.size());
        return calls.get(0);
    }

    @Test
    public void resultZeroGivesTheUrlAndEverythingElseFails() throws Exception {
        // Only result 0 yields the url. Result 1, a body that is not JSON, and a 404 with an empty
        // body all fail.
        assertEquals("https://game.test/play", lookUp(200, "{\"result\":0,\"data\":{\"url\":\"https://game.test/play\"}}"));
        assertEquals("/sdkv2/h5game?game_id=77", asked);
        assertEquals("fail", lookUp(200, "{\"result\":1,\"data\":{\"url\":\"https://game.test/old\"}}"));
        assertEquals("fail", lookUp(200, "not json"));
        assertEquals("fail", lookUp(404, ""));
    }
}
