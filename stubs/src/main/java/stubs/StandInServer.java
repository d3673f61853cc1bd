/*
 * A stand-in for the outside hosts the app calls, for the tests and the start command. It is a
 * local HTTP proxy on 127.0.0.1: it answers absolute-form requests (GET http://host/path) and ends
 * CONNECT tunnels with TLS itself (a certificate made at run time, see Tls), then hands each request
 * to the handler registered for its host. It never connects out; unknown hosts get 502.
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.SSLSocket;

/**
 * The start method builds the host map, has Tls make or reuse the certificate, binds the socket
 * and starts the accept thread, which hands each socket to a daemon worker running serve. The open
 * set, shared by the workers and close, lets close shut live connections after the accept thread
 * stops. Each worker serves either one CONNECT tunnel or plain proxy requests; both paths go
 * through exchange, which picks the handler by lower-cased host and writes its Response.
 */
public final class StandInServer implements AutoCloseable {
    /** The app's local_proxy_port setting (src/main/res/values/settings.xml). */
    public static final int DEFAULT_PORT = 8899;
    private static final int IDLE_MILLIS = 30_000;
    private static final int MAX_REQUESTS_PER_CONNECTION = 1000;
    private static final int MAX_LINE = 16 * 1024;
    private static final int MAX_BODY = 1024 * 1024;

    /** Answers one request to one host. */
    public interface Handler {
        Response handle(Request request) throws IOException;
    }

    /** Writes a streamed body. */
    public interface BodyWriter {
        void writeTo(OutputStream out) throws IOException;
    }

    /**
     * The hosts served and their handlers, fresh for each server. Later issues add their hosts
     * here; the certificate names every host of this map.
     */
    static Map<String, Handler> defaultHosts() {
        Map<String, Handler> hosts = new LinkedHashMap<>();
        List<Map<String, Object>> stations = RadioBrowser.loadStations();
        Handler radioBrowser = new RadioBrowser(stations);
        hosts.put("de1.api.radio-browser.info", radioBrowser);
        hosts.put("all.api.radio-browser.info", radioBrowser);
        Streams.addHosts(hosts, stations);
        hosts.put(Catalog.HOST, new Catalog(hosts));
        hosts.put(AppUpdates.HOST, new AppUpdates());
        MusicPlatforms.addHosts(hosts);
        hosts.put(ITunes.HOST, new ITunes());
        hosts.put(Backend.HOST, new Backend());
        return hosts;
    }

    private final Map<String, Handler> hosts;
    private final ServerSocket serverSocket;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "stand-in-connection");
        thread.setDaemon(true);
        return thread;
    });
    private final Thread acceptThread;

    private StandInServer(Map<String, Handler> hosts, ServerSocket serverSocket) {
        this.hosts = hosts;
        this.serverSocket = serverSocket;
        this.acceptThread = new Thread(this::acceptLoop, "stand-in-accept");
        this.acceptThread.setDaemon(true);
    }

    /**
     * Binds 127.0.0.1:port (0 = any free port), makes the certificate once per JVM and sets the
     * javax.net.ssl.trustStore* properties so that this JVM trusts it.
     */
    public static StandInServer start(int port) throws IOException {
        Map<String, Handler> hosts = defaultHosts();
        Tls.install(hosts.keySet());
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        StandInServer server = new StandInServer(hosts, socket);
        server.acceptThread.start();
        return server;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** The handler serving a host (null if none), e.g. to publish a new app version. */
    public Handler handler(String host) {
        return hosts.get(lower(host));
    }

    @Override
    public void close() {
        try {
            serverSocket.close();
            // The port is free only once the accept thread has left accept (the socket's close
            // completes then); the next server may bind it right away.
            acceptThread.join(5000);
        } catch (IOException ignored) {
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (Socket socket : open) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        workers.shutdownNow();
    }

    /** Starts the stand-in on the given port (default 8899) and runs until the process ends. */
    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Stand-in for the outside hosts: proxy on 127.0.0.1:" + server.port());
        System.out.println("Trust store: " + Tls.trustStore() + " (password " + Tls.PASSWORD + "), PEM: " + Tls.pem());
        server.acceptThread.join();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                open.add(socket);
                workers.execute(() -> serve(socket));
            } catch (IOException | java.util.concurrent.RejectedExecutionException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket raw = socket) {
            raw.setSoTimeout(IDLE_MILLIS);
            InputStream in = new BufferedInputStream(raw.getInputStream());
            OutputStream out = new BufferedOutputStream(raw.getOutputStream());
            String line = readLine(in);
            if (line == null) {
                return;
            }
            String[] parts = line.split(" ");
            if (parts.length == 3 && parts[0].equalsIgnoreCase("CONNECT")) {
                readHeaders(in);
                URI authority = URI.create("//" + parts[1]);
                String host = lower(authority.getHost());
                if (!hosts.containsKey(host)) {
                    write(out, Response.text(502, "stand-in: unknown host " + host), false);
                    return;
                }
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket tls = (SSLSocket) Tls.context().getSocketFactory()
                        .createSocket(raw, host, authority.getPort(), true);
                tls.setUseClientMode(false);
                exchange(new BufferedInputStream(tls.getInputStream()),
                        new BufferedOutputStream(tls.getOutputStream()), host, null);
                tls.close();
            } else {
                exchange(in, out, null, line);
            }
        } catch (IOException | RuntimeException e) {
            // the client went away, timed out, sent garbage, or the server closed
        } finally {
            open.remove(socket);
        }
    }

    /** Reads requests on one connection; tunnelHost is set inside a CONNECT tunnel. */
    private void exchange(InputStream in, OutputStream out, String tunnelHost, String firstLine)
            throws IOException {
        String line = firstLine;
        for (int n = 0; n < MAX_REQUESTS_PER_CONNECTION; n++) {
            if (line == null && (line = readLine(in)) == null) {
                return;
            }
            String[] parts = line.split(" ");
            if (parts.length != 3) {
                write(out, Response.text(400, "stand-in: bad request line"), false);
                return;
            }
            Map<String, String> headers = readHeaders(in);
            // Only Content-Length frames a request body here, read up to 1 MiB; a
            // Transfer-Encoding: chunked body is not decoded, unlike an HTTP/1.1 server, which
            // must accept chunked request bodies.
            byte[] body = in.readNBytes(Math.min(MAX_BODY, Integer.parseInt(headers.getOrDefault("content-length", "0"))));
            String target = parts[1];
            String host = tunnelHost;
            if (host == null && target.startsWith("http://")) {
                URI uri = URI.create(target);
                host = uri.getHost();
                target = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            } else if (host == null) {
                host = URI.create("//" + headers.getOrDefault("host", "")).getHost();
            }
            host = lower(host);
            // Only an HTTP/1.1 request keeps the connection open; an HTTP/1.0 request sending
            // Connection: keep-alive is still answered with Connection: close.
            boolean keepAlive = parts[2].equals("HTTP/1.1") && !"close".equalsIgnoreCase(headers.get("connection"));
            Handler handler = hosts.get(host);
            Response response;
            if (handler == null) {
                response = Response.text(502, "stand-in: unknown host " + host);
            } else {
                try {
                    response = handler.handle(new Request(parts[0], host, target, headers, body));
                } catch (IllegalArgumentException e) {
                    response = Response.text(400, "stand-in: " + e.getMessage());
                } catch (RuntimeException e) {
                    response = Response.text(500, "stand-in: " + e);
                }
            }
            // A streamed body of unknown length (-1) is neither chunked nor given a
            // Content-Length: the connection closes after it to mark its end, where an HTTP/1.1
            // server could send it chunked and keep the connection.
            keepAlive &= response.writer == null || response.length >= 0;
            write(out, response, keepAlive);
            if (!keepAlive) {
                return;
            }
            line = null;
        }
    }

    private static void write(OutputStream out, Response response, boolean keepAlive) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.status).append(' ')
                .append(reason(response.status)).append("\r\n");
        head.append("Content-Type: ").append(response.type).append("\r\n");
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        long length = response.writer == null ? response.body.length : response.length;
        if (length >= 0) {
            head.append("Content-Length: ").append(length).append("\r\n");
        }
        head.append("Connection: ").append(keepAlive ? "keep-alive" : "close").append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (response.writer == null) {
            out.write(response.body);
        } else {
            response.writer.writeTo(out);
        }
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 206: return "Partial Content";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            case 416: return "Range Not Satisfiable";
            case 502: return "Bad Gateway";
            default: return status < 400 ? "OK" : "Error";
        }
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        for (int n = 0; n < 200; n++) {
            String line = readLine(in);
            if (line == null || line.isEmpty()) {
                return headers;
            }
            int colon = line.indexOf(':');
            if (colon > 0) {
                // A repeated header name keeps only its last value, where HTTP lets repeated
                // fields be joined with commas.
                headers.put(lower(line.substring(0, colon).trim()), line.substring(colon + 1).trim());
            }
        }
        throw new IOException("too many headers");
    }

    /** One CRLF-ended line as ISO-8859-1, or null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (line.size() >= MAX_LINE) {
                throw new IOException("line too long");
            }
            line.write(c);
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        String text = line.toString(StandardCharsets.ISO_8859_1);
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    /** A request as a handler sees it: path without the query, query decoded, header names lower case. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String method, String host, String target, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.host = host;
            int mark = target.indexOf('?');
            this.path = mark < 0 ? target : target.substring(0, mark);
            if (mark >= 0) {
                for (String pair : target.substring(mark + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    if (!pair.isEmpty()) {
                        query.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)),
                                eq < 0 ? "" : decode(pair.substring(eq + 1)));
                    }
                }
            }
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            return headers.get(lower(name));
        }

        /** Form decoding ('+' is a space), as in a query. */
        public static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        /** Percent decoding only ('+' stays), as in a path segment. */
        public static String decodePath(String s) {
            return decode(s.replace("+", "%2B"));
        }
    }

    /** An answer: a body of known bytes, or a writer (length -1 = until the connection closes). */
    public static final class Response {
        final int status;
        final String type;
        final byte[] body;
        final BodyWriter writer;
        final long length;
        final Map<String, String> headers = new LinkedHashMap<>();

        private Response(int status, String type, byte[] body, BodyWriter writer, long length) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.writer = writer;
            this.length = length;
        }

        public static Response bytes(int status, String type, byte[] body) {
            return new Response(status, type, body, null, body.length);
        }

        public static Response text(int status, String text) {
            return bytes(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response json(int status, Object value) {
            return bytes(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Response stream(int status, String type, long length, BodyWriter writer) {
            return new Response(status, type, null, writer, length);
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
