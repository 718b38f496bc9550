package app.talralor;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** HttpPoster and HttpUtil against a loopback server: /ok answers 200 with a body, /err 500. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoopbackHttpTest {
    private HttpServer server;
    private String base;
    private String received;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Keeps the method and body of the latest request only, so each assertion checks the
            // request just made.
            received = exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean ok = exchange.getRequestURI().getPath().equals("/ok");
            // The blank line and trailing newline let the tests tell line-joining readers from
            // ones that return the raw body.
            byte[] body = (ok ? "line1\nline2\n\nafter\n" : "boom").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(ok ? 200 : 500, body.length);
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
    public void posterCallsOnSuccessFor200AndOnErrorWithTheCodeOrMinusOne() {
        List<String> calls = new ArrayList<>();
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onError(ErrorResult error) {
                calls.add("error " + error.code);
            }

            @Override
            public void onSuccess(String response) {
                calls.add("ok " + response);
            }
        };
        // post must finish before it returns, since received and calls are checked straight after
        // with no waiting.
        new HttpPoster().post(base + "/ok", "{\"a\":1}", callback);
        assertEquals("POST {\"a\":1}", received);
        new HttpPoster().post(base + "/err", "{}", callback);
        // A URL that cannot be parsed never reaches the server and is reported as code -1.
        new HttpPoster().post("not a url", "{}", callback);
        // HttpPoster drops line breaks and blank lines, so the four lines come back as
        // line1line2after.
        assertEquals(Arrays.asList("ok line1line2after", "error 500", "error -1"), calls);
    }

    @Test
    public void httpUtilReturnsTheBodyFor200AndEmptyOtherwise() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("line1line2after", HttpUtil.doGet(app, base + "/ok", null));
        assertEquals("GET ", received);
        // A non-200 answer gives an empty string, not null and not the error body.
        assertEquals("", HttpUtil.doGet(app, base + "/err", null));
        // Unlike doGet, doPost returns the body byte for byte, with its newlines kept.
        assertEquals("line1\nline2\n\nafter\n", HttpUtil.doPost(app, base + "/ok", "p=1", null));
        assertEquals("POST p=1", received);
        assertEquals("", HttpUtil.doPost(app, base + "/err", "p=1", null));
    }
}
