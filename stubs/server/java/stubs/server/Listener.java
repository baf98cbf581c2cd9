package stubs.server;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Part of the stub servers: http on port 80 and https on 443 of one address, every request to one handler. */
public class Listener {

    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;

    public synchronized boolean isStarted() {
        return http != null;
    }

    public synchronized void start(String address, HttpHandler handler) throws Exception {
        try {
            http = HttpServer.create(new InetSocketAddress(address, 80), 0);
            https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        } catch (BindException e) {
            stop();
            throw new BindException(address + ":80 or :443 is taken; a server started earlier was not stopped");
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ContentServer.sslContext()));
        executor = Executors.newCachedThreadPool();
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", handler);
            server.setExecutor(executor);
            server.start();
        }
    }

    public synchronized void stop() {
        for (HttpServer server : new HttpServer[]{http, https}) {
            if (server != null) {
                server.stop(0);
            }
        }
        if (executor != null) {
            executor.shutdownNow();
        }
        http = null;
        https = null;
        executor = null;
    }
}
