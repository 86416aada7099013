// Stands for the remote graph server that reports are posted to: a small HTTP receiver on 127.0.0.1
// that keeps each request's path and JSON body and answers {"success":true}.
package graphserver

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

class GraphReceiver : AutoCloseable {
    val received: MutableList<Pair<String, JSONObject>> = CopyOnWriteArrayList()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            received += ex.requestURI.path to JSONObject(ex.requestBody.readBytes().decodeToString())
            val out = """{"success":true}""".toByteArray()
            ex.sendResponseHeaders(200, out.size.toLong())
            ex.responseBody.use { it.write(out) }
        }
        start()
    }

    /** The address to set as the graph server's. */
    val url = "http://127.0.0.1:${server.address.port}"

    override fun close() = server.stop(0)
}
