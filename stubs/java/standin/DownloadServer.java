/*
 * Stand-in for the game's download server, which can't be had here: a small HTTP file server
 * (the JDK's com.sun.net.httpserver) that serves the files of one folder (stubs/download) on a
 * loopback port. The launcher and the tests start it and point the avg.download.url setting at it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class DownloadServer
{
    private final HttpServer server;

    /** Serves folder on a free loopback port. */
    public DownloadServer(final File folder) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(folder, exchange.getRequestURI().getPath().substring(1));
                boolean found = file.isFile() && file.getParentFile().equals(folder);
                byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
                exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    /** The base URL that the files are under, ending in "/". */
    public String url()
    {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop()
    {
        server.stop(0);
    }
}
