package com.unity3d.mediation.stubs

import com.google.protobuf.TextFormat
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk

import org.json.JSONObject

import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the configuration and event server, run in-process on a free loopback port. A
 * configuration request is answered with <data>/<gameId>/<adUnitId>.textproto (a ConfigurationResponse
 * in protobuf text format), or with a response without an ad unit when there is no such file. Every
 * request and event is kept, and each event is printed.
 */
class StandInServer(private val dataFolder: File) : AutoCloseable {
    val configurationRequests = CopyOnWriteArrayList<Sdk.ConfigurationRequest>()
    val events = CopyOnWriteArrayList<JSONObject>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val address: String
        get() = "http://${server.address.address.hostAddress}:${server.address.port}"

    init {
        server.createContext("/configuration") { exchange ->
            val request = Sdk.ConfigurationRequest.parseFrom(exchange.requestBody.readBytes())
            configurationRequests += request
            val response = Sdk.ConfigurationResponse.newBuilder()
            val file = File(dataFolder, "${request.gameId}/${request.adUnitId}.textproto")
            if (file.isFile) {
                TextFormat.merge(file.readText(), response)
            }
            reply(exchange, response.build().toByteArray())
        }
        server.createContext("/events") { exchange ->
            val event = JSONObject(exchange.requestBody.readBytes().decodeToString())
            events += event
            println("server got event: $event")
            reply(exchange, ByteArray(0))
        }
        server.start()
    }

    fun eventNames() = events.map { it.getString("event") }

    private fun reply(exchange: HttpExchange, body: ByteArray) {
        exchange.sendResponseHeaders(200, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    override fun close() = server.stop(0)
}
