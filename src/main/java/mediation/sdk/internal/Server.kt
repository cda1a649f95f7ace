/*
 * Posts a byte body to the address in a system property plus a path and returns the reply body. An
 * unset address, a transport failure, a timeout or any status other than 200 all reach the caller
 * as an IOException, and the finally block always disconnects.
 */
package mediation.sdk.internal

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * The configuration and event server. Its address is the system property [ADDRESS_PROPERTY],
 * read at each request.
 */
object Server {
    const val ADDRESS_PROPERTY = "mediation.server.address"
    private const val TIMEOUT_MS = 10000

    @Throws(IOException::class)
    fun post(path: String, contentType: String, body: ByteArray): ByteArray {
        // The property is read on every call, so a changed value takes effect on the next post.
        val address = System.getProperty(ADDRESS_PROPERTY) ?: throw IOException("$ADDRESS_PROPERTY is not set")
        val connection = URL(address + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.setRequestProperty("Content-Type", contentType)
            connection.outputStream.use { it.write(body) }
            // A 204 or any other code that is not 200 also fails.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("The server answered ${connection.responseCode}")
            }
            return connection.inputStream.use { it.readBytes() }
        } finally {
            connection.disconnect()
        }
    }
}
