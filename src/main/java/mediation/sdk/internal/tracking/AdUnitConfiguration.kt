/*
 * Gives an ad unit configuration's id; the response version reads configurationId once, at
 * construction.
 */
package mediation.sdk.internal.tracking

import com.unity3d.mediation.instantiationservice.v1.proto.Sdk

interface AdUnitConfiguration {
    fun getId(): String
}

open class ResponseAdUnitConfiguration(response: Sdk.ConfigurationResponse) : AdUnitConfiguration {
    private val id = response.configurationId

    override fun getId(): String = id
}
