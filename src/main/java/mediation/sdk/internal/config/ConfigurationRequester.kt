/*
 * Encodes an ad unit's configuration request as protobuf, posts it to the configuration path and
 * parses the reply. Transport errors, replies other than 200 and bytes that fail to parse all
 * reach the caller as an IOException.
 */
package mediation.sdk.internal.config

import com.unity3d.mediation.ConsentStatus
import com.unity3d.mediation.DataPrivacyLaw
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk

import mediation.sdk.internal.Server

import java.io.IOException

/**
 * Asks the configuration server for an ad unit's configuration.
 */
class ConfigurationRequester {
    @Throws(IOException::class)
    fun requestConfiguration(
            gameId: String,
            adUnitId: String,
            packageName: String,
            adapters: List<AdapterInfo>,
            consent: Map<DataPrivacyLaw, ConsentStatus>,
            installationId: String): Sdk.ConfigurationResponse {
        val request = Sdk.ConfigurationRequest.newBuilder()
            .setGameId(gameId)
            .setAdUnitId(adUnitId)
            .setPackageName(packageName)
            .setInstallationId(installationId)
            .addAllAdapters(adapters.map {
                // Each adapter becomes its enum name and its version string, for example STANDIN
                // with the adapter's version.
                Sdk.ConfigurationRequest.Adapter.newBuilder().setNetwork(it.network.name).setVersion(it.version).build()
            })
            .putAllConsent(consent.entries.associate { it.key.name to it.value.name })
            .build()
        return Sdk.ConfigurationResponse.parseFrom(Server.post(PATH, "application/x-protobuf", request.toByteArray()))
    }

    companion object {
        const val PATH = "/configuration"
    }
}
