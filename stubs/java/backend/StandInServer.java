package backend;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's REST backend (BuildConfig.API_BASE_URL, the driving school's server,
 * which is not reachable here) and for the Qiniu upload host and CDN that serve its pictures.
 * A small HTTP/1.1 server on 127.0.0.1, in memory, seeded from /seed.json on the class path;
 * Backend answers every endpoint the app calls. The app finds it through the system property
 * "student.api.base.url" (set it to baseUrl()), the Qiniu stand-in through "qiniu.upload.url"
 * (default: the same base + "/upload").
 *
 * It speaks HTTP over a plain ServerSocket rather than com.sun.net.httpserver, because that server
 * rewrites header names ("Set-cookie") and the app looks for a header named exactly "Set-Cookie".
 * Each connection carries one request and is closed after the reply.
 */
public class StandInServer {

    /** a reply body with its HTTP status and content type */
    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final ServerSocket socket;
    private final Backend backend;
    private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "stand-in-server-worker");
        thread.setDaemon(true);
        return thread;
    });

    private StandInServer(ServerSocket socket) {
        this.socket = socket;
        this.backend = new Backend(baseUrl());
    }

    /**
     * Starts a server with fresh seed data on 127.0.0.1:port (0 = any free port).
     */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
        Thread acceptor = new Thread(server::accept, "stand-in-server");
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** the last SMS code made for the mobile and not used yet, or null */
    public String smsCode(String mobile) {
        return backend.smsCode(mobile);
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        workers.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket connection = socket.accept();
                workers.execute(() -> serve(connection));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket connection) {
        try (Socket c = connection) {
            Request request = Request.read(new BufferedInputStream(c.getInputStream()));
            if (request == null) return;
            Reply reply;
            try {
                reply = backend.handle(request);
            } catch (RuntimeException e) {
                e.printStackTrace();
                String envelope = "{\"status\":\"error\",\"code\":500,\"msg\":\"服务器出错了\",\"total\":0}";
                reply = new Reply(200, "application/json; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
            }
            System.out.println("[stand-in server] " + request.method + " " + request.path + " -> " + reply.status);
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply.status)
                    .append(reply.status == 200 ? " OK" : " Error").append("\r\n");
            head.append("Content-Type: ").append(reply.type).append("\r\n");
            head.append("Content-Length: ").append(reply.body.length).append("\r\n");
            head.append("Connection: close\r\n");
            for (Map.Entry<String, String> header : request.replyHeaders.entrySet()) {
                head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            head.append("\r\n");
            OutputStream out = c.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            out.write(reply.body);
            out.flush();
        } catch (IOException e) {
            System.out.println("[stand-in server] connection failed: " + e);
        }
    }
}
