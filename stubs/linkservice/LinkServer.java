/*
 * Local replacement for the link service at https://linkservice.example, which can't be had.
 * An HTTPS server on port 443 of this machine that keeps each user's links in memory, fetches the
 * linked page for its title, description, site name, images and icons, and counts visits of the
 * short addresses. The JVM reaches it through -Djdk.net.hosts.file and trusts it through a
 * truststore; the build makes both and the key (target/linkservice.jks) with keytool.
 * Run by itself: java -cp target/classes:<gson jar> linkservice.LinkServer [port] [keystore]
 */
package linkservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LinkServer {

    /** Header the app sends its hash in (R.string.accept), and the package whose MD5 it carries. */
    static final String HASH_HEADER = "X-App-Hash";
    static final String PACKAGE = "it.mirko.sh_ort";
    static final char[] PASSWORD = "linkservice".toCharArray();
    private static final String CODE_CHARS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private static HttpsServer running;

    /** One stored link, in the JSON form the app reads. */
    static class Link {
        @SerializedName("short") String code;
        String url, siteName, title, description, user;
        List<Long> clicks = new ArrayList<>();
        List<Map<String, Object>> countries = new ArrayList<>();
        List<String> images = new ArrayList<>();
        List<String> favicons = new ArrayList<>();
        long date;
        boolean starred;
    }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, Map<String, Link>> users = new HashMap<>();
    private final Map<String, Link> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final String appHash = md5(PACKAGE);

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        String keystore = args.length > 1 ? args[1] : System.getProperty("linkservice.keystore", "target/linkservice.jks");
        serve(port, keystore);
        System.out.println("link service on https://linkservice.example:" + port);
    }

    /**
     * Starts the server on port 443 with the key named by -Dlinkservice.keystore, once per JVM:
     * later calls, and calls while another process serves the port, do nothing.
     */
    public static synchronized void start() throws Exception {
        if (running != null) return;
        try {
            serve(443, System.getProperty("linkservice.keystore", "target/linkservice.jks"));
        } catch (BindException alreadyServed) {
            // another class loader of this JVM, or a server started by itself, holds the port
            System.err.println("linkservice: port 443 is taken, using the server that holds it");
        }
    }

    static void serve(int port, String keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // listens where the hosts file puts linkservice.example, else on every address
        InetAddress host = null;
        try {
            host = InetAddress.getByName("linkservice.example");
        } catch (UnknownHostException e) {
            // no hosts entry: every address
        }
        HttpsServer server = HttpsServer.create(new InetSocketAddress(host, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        LinkServer service = new LinkServer();
        server.createContext("/", service::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "linkservice");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        running = server;
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            boolean api = path.startsWith("/user/") || (method.equals("POST")
                    && (path.equals("/url") || path.equals("/delete") || path.equals("/edit") || path.equals("/title")));
            if (!api && method.equals("GET") && path.length() > 1 && path.indexOf('/', 1) < 0) {
                visit(ex, path.substring(1));
            } else if (!api) {
                send(ex, 404, error("no such endpoint"));
            } else if (!appHash.equals(ex.getRequestHeaders().getFirst(HASH_HEADER))) {
                send(ex, 405, error("client not allowed"));
            } else if (path.startsWith("/user/")) {
                send(ex, 200, gson.toJson(list(path.substring(6))));
            } else {
                JsonObject body = gson.fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
                if (body == null) body = new JsonObject();
                switch (path) {
                    case "/url": create(ex, text(body, "user"), text(body, "url")); break;
                    case "/delete": delete(ex, text(body, "user"), text(body, "url")); break;
                    default: edit(ex, path, body);
                }
            }
        } catch (RuntimeException e) {
            send(ex, 400, error(String.valueOf(e.getMessage())));
        }
    }

    private synchronized List<Link> list(String user) {
        Map<String, Link> links = users.get(user);
        return links == null ? new ArrayList<>() : new ArrayList<>(links.values());
    }

    private void create(HttpExchange ex, String user, String url) throws IOException {
        if (user == null || url == null) {
            send(ex, 400, error("user and url are required"));
            return;
        }
        synchronized (this) {
            Link known = users.computeIfAbsent(user, u -> new LinkedHashMap<>()).get(url);
            if (known != null) {
                send(ex, 200, gson.toJson(known));
                return;
            }
        }
        Link link = new Link();
        try {
            describe(link, url);
        } catch (IOException | RuntimeException e) {
            send(ex, 500, error("unreachable web site: " + e.getMessage()));
            return;
        }
        link.user = user;
        link.url = url;
        link.date = System.currentTimeMillis();
        synchronized (this) {
            Map<String, Link> links = users.get(user);
            Link known = links.get(url);
            if (known == null) {
                do {
                    StringBuilder code = new StringBuilder();
                    for (int i = 0; i < 7; i++) code.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
                    link.code = code.toString();
                } while (codes.containsKey(link.code));
                codes.put(link.code, link);
                links.put(url, link);
                known = link;
            }
            send(ex, 200, gson.toJson(known));
        }
    }

    private synchronized void delete(HttpExchange ex, String user, String url) throws IOException {
        Map<String, Link> links = users.get(user);
        Link link = links == null ? null : links.remove(url);
        if (link != null) codes.remove(link.code);
        JsonObject answer = new JsonObject();
        answer.addProperty("url", url);
        answer.addProperty("deleted", link != null);
        send(ex, 200, answer.toString());
    }

    private synchronized void edit(HttpExchange ex, String path, JsonObject body) throws IOException {
        Link link = codes.get(text(body, "short"));
        if (link == null) {
            send(ex, 404, error("unknown short link"));
            return;
        }
        if (path.equals("/edit")) {
            link.starred = body.has("starred") && body.get("starred").getAsBoolean();
        } else {
            link.title = text(body, "title");
        }
        send(ex, 200, gson.toJson(link));
    }

    /** A visit of a short address: counts the click and the visitor's region, then redirects. */
    private void visit(HttpExchange ex, String code) throws IOException {
        Link link;
        synchronized (this) {
            link = codes.get(code);
            if (link != null) {
                long now = System.currentTimeMillis();
                link.clicks.add(now);
                Map<String, Object> country = new LinkedHashMap<>();
                country.put("country", region(ex.getRequestHeaders().getFirst("Accept-Language")));
                country.put("date", now);
                link.countries.add(country);
            }
        }
        if (link == null) {
            send(ex, 404, error("unknown short link"));
            return;
        }
        ex.getResponseHeaders().set("Location", link.url);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    static String region(String acceptLanguage) {
        if (acceptLanguage != null) {
            try {
                for (Locale.LanguageRange range : Locale.LanguageRange.parse(acceptLanguage)) {
                    String country = Locale.forLanguageTag(range.getRange()).getCountry();
                    if (country.length() == 2) return country.toUpperCase(Locale.ROOT);
                }
            } catch (IllegalArgumentException ignored) {
                // a malformed header names no region
            }
        }
        return "ZZ";
    }

    /** Fetches the page at url and fills the link's page fields from its HTML. */
    static void describe(Link link, String url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(5000);
        con.setReadTimeout(5000);
        con.setRequestProperty("User-Agent", "linkservice");
        String html;
        URI base;
        try {
            int code = con.getResponseCode();
            if (code >= 400) throw new IOException("HTTP " + code);
            Matcher cs = Pattern.compile("charset=([\\w-]+)").matcher(String.valueOf(con.getContentType()));
            Charset charset = cs.find() && Charset.isSupported(cs.group(1)) ? Charset.forName(cs.group(1)) : StandardCharsets.UTF_8;
            try (InputStream in = con.getInputStream()) {
                html = new String(in.readNBytes(1 << 20), charset);
            }
            base = URI.create(con.getURL().toString());
        } finally {
            con.disconnect();
        }
        Map<String, String> meta = new HashMap<>();
        Matcher tags = Pattern.compile("<(meta|link)\\s([^>]*)>", Pattern.CASE_INSENSITIVE).matcher(html);
        while (tags.find()) {
            Map<String, String> attrs = attributes(tags.group(2));
            String key = attrs.containsKey("property") ? attrs.get("property") : attrs.get("name");
            if (tags.group(1).equalsIgnoreCase("meta") && key != null && attrs.get("content") != null) {
                key = key.toLowerCase(Locale.ROOT);
                if (key.equals("og:image") || key.equals("og:image:url")) {
                    addResolved(link.images, base, attrs.get("content"));
                } else {
                    meta.putIfAbsent(key, attrs.get("content"));
                }
            } else if (tags.group(1).equalsIgnoreCase("link") && attrs.get("href") != null
                    && String.valueOf(attrs.get("rel")).toLowerCase(Locale.ROOT).contains("icon")) {
                addResolved(link.favicons, base, attrs.get("href"));
            }
        }
        Matcher title = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(html);
        link.title = meta.containsKey("og:title") ? meta.get("og:title") : title.find() ? unescape(title.group(1).trim()) : null;
        link.description = meta.containsKey("og:description") ? meta.get("og:description") : meta.get("description");
        link.siteName = meta.get("og:site_name");
    }

    private static void addResolved(List<String> into, URI base, String address) {
        try {
            String absolute = base.resolve(address.trim()).toString();
            if (!into.contains(absolute)) into.add(absolute);
        } catch (IllegalArgumentException ignored) {
            // an address that is no URI is left out
        }
    }

    private static Map<String, String> attributes(String tag) {
        Map<String, String> attrs = new HashMap<>();
        Matcher m = Pattern.compile("([\\w:-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))").matcher(tag);
        while (m.find()) {
            String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
            attrs.put(m.group(1).toLowerCase(Locale.ROOT), unescape(value));
        }
        return attrs;
    }

    private static String unescape(String s) {
        return s.replace("&quot;", "\"").replace("&#39;", "'").replace("&apos;", "'")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
    }

    private static String error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o.toString();
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
