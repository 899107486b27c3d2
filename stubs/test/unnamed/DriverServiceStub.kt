// Stand-in for the driver-service's behaviours endpoint, for the tests only: an HTTP server on a
// loopback port that keeps each POST it receives (path and body). While it runs, every https URL
// is sent to it, so the URL that buildServerUrl makes reaches this machine and nothing else.
package unnamed

import com.sun.net.httpserver.HttpServer

import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.util.concurrent.LinkedBlockingQueue

object DriverServiceStub {

    // Each POST received, as path to body.
    val received = LinkedBlockingQueue<Pair<String, String>>()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    init {
        server.createContext("/api/v1/users/") { exchange ->
            if (exchange.requestMethod == "POST" && exchange.requestURI.path.endsWith("/behaviours")) {
                received.add(exchange.requestURI.path to exchange.requestBody.readBytes().decodeToString())
                exchange.sendResponseHeaders(201, -1)
            } else {
                exchange.sendResponseHeaders(404, -1)
            }
            exchange.close()
        }
        server.start()
        val port = server.address.port
        URL.setURLStreamHandlerFactory { protocol ->
            if (protocol != "https") null else object : URLStreamHandler() {
                override fun openConnection(url: URL): URLConnection =
                        URL("http", server.address.hostString, port, url.file).openConnection()
            }
        }
    }
}
