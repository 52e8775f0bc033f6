// Stands in for the framework's backend: a small HTTP server on 127.0.0.1 (free port) answering
// GET /cop with a COP JSON file it is given ("{}" without one) and recording POST /accountTask bodies.
package cn.norrovia.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {
    private final HttpServer server;
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private volatile String cop = "{}";

    public BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public BackendServer(File copFile) throws IOException {
        this();
        setCop(copFile);
    }

    /** The COP JSON answered by GET /cop: the file's content, or "{}" for null. */
    public void setCop(File copFile) throws IOException {
        setCopJson(copFile == null ? null : new String(Files.readAllBytes(copFile.toPath()), StandardCharsets.UTF_8));
    }

    public void setCopJson(String json) {
        cop = json == null ? "{}" : json;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The bodies of POST /accountTask received so far (JSON arrays of strings), oldest first. */
    public List<String> reports() {
        return new ArrayList<>(reports);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String call = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
        String answer = null;
        if (call.equals("GET /cop")) {
            answer = cop;
        } else if (call.equals("POST /accountTask")) {
            reports.add(read(ex.getRequestBody()));
            answer = "{}";
        }
        byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        return buf.toString("UTF-8");
    }
}
