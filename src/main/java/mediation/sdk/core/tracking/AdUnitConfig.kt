/*
 * Adds getConfigurationId as another name for getId, and a response-backed class that gets both
 * from ResponseAdUnitConfiguration.
 */
package mediation.sdk.core.tracking

import com.unity3d.mediation.instantiationservice.v1.proto.Sdk

import mediation.sdk.internal.tracking.AdUnitConfiguration
import mediation.sdk.internal.tracking.ResponseAdUnitConfiguration

interface AdUnitConfig : AdUnitConfiguration {
    fun getConfigurationId() = getId()
}

class ResponseAdUnitConfig(response: Sdk.ConfigurationResponse) : ResponseAdUnitConfiguration(response), AdUnitConfig
