package mediation.sdk.internal.tracking

import com.unity3d.mediation.logger.Logger

import mediation.sdk.internal.Server

import org.json.JSONArray
import org.json.JSONObject

import java.io.IOException
import java.util.concurrent.ExecutorService

/**
 * Posts each event, as JSON with its name and arguments, to the server's events path, off the
 * caller's thread. A failed post is logged.
 */
class EventSender(private val executor: ExecutorService) {
    fun send(event: String, vararg args: Any?) {
        val arguments = JSONArray()
        args.forEach { arguments.put(if (it is AdUnitConfiguration) it.getId() else it?.toString() ?: JSONObject.NULL) }
        val body = JSONObject().put("event", event).put("arguments", arguments).toString().toByteArray()
        executor.execute {
            try {
                Server.post(PATH, "application/json", body)
            } catch (e: IOException) {
                Logger.severe("Failed to send the event $event: $e")
            }
        }
    }

    companion object {
        const val PATH = "/events"
    }
}
