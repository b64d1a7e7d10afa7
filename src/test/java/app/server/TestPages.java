package app.server;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import android.os.Looper;

import linkservice.LinkServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts the link service replacement (stubs/linkservice) and a plain page server at
 * http://pages.example:8089/ (the build's hosts file points that name here). Reusable from any test.
 */
public final class TestPages {
    private static HttpServer pages;

    private TestPages() {
    }

    /** Starts both servers once per JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        LinkServer.start();
        // Only the page server is guarded here.
        if (pages != null) return;
        try {
            pages = HttpServer.create(new InetSocketAddress(InetAddress.getByName("pages.example"), 8089), 0);
        } catch (BindException servedByAnotherSandbox) {
            return;
        }
        pages.createContext("/", ex -> {
            // The path minus its leading slash: "/img/alpha.png" gives "img/alpha.png".
            String name = ex.getRequestURI().getPath().substring(1);
            byte[] html = ("<html><head><title>" + name + "</title><meta property=\"og:site_name\" content=\"Test Pages\">"
                    + "<meta name=\"description\" content=\"About " + name + "\"><meta property=\"og:image\" content=\"img/"
                    + name + ".png\"><link rel=\"icon\" href=\"/favicon.ico\"></head><body></body></html>").getBytes(StandardCharsets.UTF_8);
            // The length is given in bytes, not characters, since a name may hold multi-byte
            // UTF-8.
            ex.sendResponseHeaders(200, html.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(html);
            }
        });
        pages.start();
    }

    /** Address of a test page whose title is name. */
    public static String page(String name) {
        return "http://pages.example:8089/" + name;
    }

    /** Idles the main looper until done holds (background tasks post their results there). */
    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s, matching the failure message. A condition that
        // already holds returns without sleeping.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) throw new AssertionError("no answer within 10 s");
    }
}
