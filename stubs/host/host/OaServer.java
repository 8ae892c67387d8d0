package host;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the company's OA server, the one on port 55555 that every http://<ip>:55555/... URL of the app
 * names (JDK com.sun.net.httpserver on 127.0.0.1:55555). It answers each request path with the document stored
 * for that path in the data folder it was started on (JSON documents as JSON, any other file as its bytes, with
 * "Range: bytes=N-" answered 206 with the rest); an unknown path gets 404. Every reply carries a new session cookie
 * (Set-Cookie: JSESSIONID=...). Every request is recorded (method, path, query, form fields, headers, body) so
 * that tests can check what the app sent. It holds no OA logic: what the app gets is what the test wrote.
 */
public final class OaServer {

    public static final int PORT = 55555;

    /** One request as the app sent it. Header names are matched ignoring case. */
    public static final class Request {
        public final String method;
        public final String path;
        /** The raw query string, or null. */
        public final String query;
        /** Fields of the query string and of a url-encoded body, URL-decoded (UTF-8). */
        public final Map<String, String> form;
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String method, String path, String query, Map<String, String> form, Map<String, String> headers,
                byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.form = form;
            this.headers = headers;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " " + form;
        }
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final SecureRandom random = new SecureRandom();

    private final File dataDir;
    private final HttpServer http;
    private final ExecutorService workers;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    private OaServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        dataDir.mkdirs();
        http = HttpServer.create();
        bind(http);
        workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "oa-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(workers);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Several test runs on one machine share the port: each test holds it only while it runs, so wait (up to
     * two minutes) for another run's test to let it go.
     */
    private static void bind(HttpServer http) throws IOException {
        long end = System.currentTimeMillis() + 120_000;
        while (true) {
            try {
                http.bind(new InetSocketAddress("127.0.0.1", PORT), 50);
                return;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                try {
                    Thread.sleep(20 + random.nextInt(40));
                } catch (InterruptedException ie) {
                    throw new IOException(ie);
                }
            }
        }
    }

    /** Starts serving the documents under dataDir on 127.0.0.1:55555. */
    public static OaServer start(File dataDir) throws IOException {
        return new OaServer(dataDir);
    }

    /** Stores the document served for a URL path such as "/dramero_restapi/app/loginExt.action". */
    public void put(String path, String text) {
        put(path, text.getBytes(StandardCharsets.UTF_8));
    }

    public void put(String path, byte[] bytes) {
        File f = file(path);
        f.getParentFile().mkdirs();
        try {
            Files.write(f.toPath(), bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** All requests so far, in order. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The last request to that path, or null. */
    public Request last(String path) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).path.equals(path)) {
                    return requests.get(i);
                }
            }
        }
        return null;
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    private File file(String path) {
        return new File(dataDir, path.startsWith("/") ? path.substring(1) : path);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                headers.put(h.getKey(), String.join(", ", h.getValue()));
            }
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(query, form);
            String type = headers.get("Content-Type");
            if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), form);
            }
            requests.add(new Request(ex.getRequestMethod(), path, query, Collections.unmodifiableMap(form),
                    Collections.unmodifiableMap(headers), body));

            Headers reply = ex.getResponseHeaders();
            reply.add("Set-Cookie", "JSESSIONID=" + session() + "; Path=/");
            // A new connection per request: a kept-alive one would outlive a stopped server between tests.
            reply.add("Connection", "close");
            File f = file(path);
            if (!f.isFile()) {
                send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] doc = Files.readAllBytes(f.toPath());
            String ctype = isJson(doc) ? "application/json; charset=UTF-8" : "application/octet-stream";
            Matcher m = RANGE.matcher(headers.getOrDefault("Range", ""));
            if (m.matches()) {
                long from = Long.parseLong(m.group(1));
                long to = m.group(2).isEmpty() ? doc.length - 1 : Math.min(Long.parseLong(m.group(2)), doc.length - 1);
                if (from >= doc.length || from > to) {
                    reply.add("Content-Range", "bytes */" + doc.length);
                    send(ex, 416, ctype, new byte[0]);
                    return;
                }
                reply.add("Content-Range", "bytes " + from + "-" + to + "/" + doc.length);
                send(ex, 206, ctype, Arrays.copyOfRange(doc, (int) from, (int) to + 1));
                return;
            }
            reply.add("Accept-Ranges", "bytes");
            send(ex, 200, ctype, doc);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static boolean isJson(byte[] doc) {
        for (byte b : doc) {
            if (!Character.isWhitespace(b)) {
                return b == '{' || b == '[';
            }
        }
        return false;
    }

    private static void parseForm(String text, Map<String, String> form) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String session() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
