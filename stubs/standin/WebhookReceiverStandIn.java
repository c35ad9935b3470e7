// Stand-in for a chat webhook service: an HTTP server on loopback that records the body of every post it gets; the
// tests and the example point the team webhooks at it.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WebhookReceiverStandIn implements AutoCloseable {
    private final HttpServer server;
    private final List<String> received = new CopyOnWriteArrayList<>();

    private WebhookReceiverStandIn(HttpServer server) {
        this.server = server;
    }

    /** Starts on a free loopback port; each post is recorded before it is answered with 204. */
    public static WebhookReceiverStandIn start() throws IOException {
        return start(0);
    }

    /** Starts on the given loopback port. */
    public static WebhookReceiverStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        WebhookReceiverStandIn receiver = new WebhookReceiverStandIn(server);
        server.createContext("/", exchange -> {
            receiver.received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        return receiver;
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/webhook";
    }

    public List<String> received() {
        return received;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
