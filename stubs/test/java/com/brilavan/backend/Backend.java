/*
 * The backend replacement: ONE small program standing in for every server the SDK calls (the SDK maker's
 * pay, statistics, config and login servers, WeChat's OAuth and pay APIs, the IP-location service and the
 * NTP servers). Tests and examples start it in-process with Backend.start(): HTTPS on 127.0.0.1:443 (the key
 * pair the build makes, trusted by the test JVM), HTTP on 127.0.0.1:80 and SNTP on UDP 127.0.0.1:123; stubs/hosts
 * maps every server name to 127.0.0.1. It does the real work of each endpoint with no canned answers.
 */
package com.brilavan.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    private static Backend instance;
    /** what the SNTP server's clock is ahead of this machine's, in ms */
    public volatile long clockOffsetMillis;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private Runnable stop;
    /** the statistics servers: uploads, white/black lists and their cfg, IP location */
    public final Stats stats = new Stats(this);
    /** WeChat: the app config server and WeChat's OAuth API */
    public final WeChat weChat = new WeChat(this);
    /** the SDK maker's pay and login servers: game apps and their keys, orders, Alipay sign-in */
    public final Pay pay = new Pay(this);

    /** one request as the endpoints see it */
    public static class Request {
        public String method;
        public String host;
        public String path;
        public String contentType;
        public String remoteAddress;
        public final Map<String, String> query = new LinkedHashMap<>();
        public byte[] body;

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** an endpoint: the answer's status and bytes */
    public interface Route {
        Answer handle(Request request) throws Exception;
    }

    public static class Answer {
        final int code;
        final byte[] bytes;

        public Answer(int code, byte[] bytes) {
            this.code = code;
            this.bytes = bytes;
        }

        public Answer(int code, String text) {
            this(code, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Starts the backend once per Robolectric sandbox. A backend that another sandbox (another class loader)
     * started is stopped first, through the stopper it left in the system properties.
     */
    public static synchronized Backend start() throws Exception {
        Object previous = System.getProperties().get(STOPPER);
        if (instance == null || previous != instance.stop) {
            if (previous instanceof Runnable) {
                ((Runnable) previous).run();
            }
            instance = new Backend();
            instance.listen();
            System.getProperties().put(STOPPER, instance.stop);
        }
        return instance;
    }

    private static final String STOPPER = "brilavan.backend.stop";

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    private Backend() {
        // echoes what it received: lets a caller check what reached the server
        route("/echo", request -> {
            String delay = request.query.get("delay");
            if (delay != null) {
                Thread.sleep(Long.parseLong(delay));
            }
            return new Answer(200, request.method + " " + request.host + request.path + " " + request.query
                    + " " + request.contentType + " " + request.bodyText());
        });
    }

    /** the value of name in a k=v&k=v string, "" when absent */
    static String field(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

    private void listen() throws Exception {
        String store = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        // the JDK's TLS server initialises its EC groups once per JVM: with the JDK's providers, not the Conscrypt
        // provider Robolectric puts first (which can't handle them)
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt != null) {
            Security.removeProvider("Conscrypt");
        }
        SSLContext ssl = SSLContext.getInstance("TLS");
        try {
            ssl.init(keys.getKeyManagers(), null, null);
            ssl.createSSLEngine();
        } finally {
            if (conscrypt != null) {
                Security.insertProviderAt(conscrypt, 1);
            }
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");

        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", this::serve);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        DatagramSocket ntp = new DatagramSocket(new InetSocketAddress(loopback, 123));
        stop = () -> {
            https.stop(0);
            http.stop(0);
            ntp.close();
        };
        Thread sntp = new Thread(() -> serveNtp(ntp), "backend-sntp");
        sntp.setDaemon(true);
        sntp.start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.host = exchange.getRequestHeaders().getFirst("Host");
        request.path = exchange.getRequestURI().getPath();
        request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        request.remoteAddress = exchange.getRemoteAddress().getAddress().getHostAddress();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                request.query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        request.body = exchange.getRequestBody().readAllBytes();
        Answer answer;
        Route route = routes.get(request.path);
        try {
            answer = route == null ? new Answer(404, "no endpoint " + request.path) : route.handle(request);
        } catch (Exception e) {
            answer = new Answer(500, String.valueOf(e));
        }
        exchange.sendResponseHeaders(answer.code, answer.bytes.length == 0 ? -1 : answer.bytes.length);
        exchange.getResponseBody().write(answer.bytes);
        exchange.close();
    }

    /** SNTP (RFC 4330) server mode answers, from this machine's clock plus clockOffsetMillis */
    private void serveNtp(DatagramSocket socket) {
        byte[] buffer = new byte[48];
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                long received = System.currentTimeMillis() + clockOffsetMillis;
                byte[] answer = new byte[48];
                answer[0] = 0x1c; // LI 0, version 3, mode 4 (server)
                answer[1] = 1;    // stratum
                System.arraycopy(buffer, 40, answer, 24, 8); // originate = client's transmit
                writeNtpTime(answer, 32, received);
                writeNtpTime(answer, 40, System.currentTimeMillis() + clockOffsetMillis);
                socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void writeNtpTime(byte[] buffer, int offset, long millis) {
        long seconds = millis / 1000 + 2208988800L;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) (seconds >> (24 - 8 * i));
            buffer[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }
}
