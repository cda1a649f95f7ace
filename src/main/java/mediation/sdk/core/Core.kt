/*
 * Gives internal SDK classes second names: aliases for two types, and thin subclasses or wrappers
 * whose methods only call an internal method under another name.
 */
package mediation.sdk.core

import com.unity3d.mediation.IInitializationListener
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk

import mediation.sdk.internal.AdActivityHolder
import mediation.sdk.internal.AdapterInfoProvider
import mediation.sdk.internal.LoadException
import mediation.sdk.internal.SdkCore
import mediation.sdk.internal.WaterfallBuilder

// The interstitial's names for the SDK's internal parts.

typealias AdUnitLoadException = LoadException

typealias PrivacyManager = AdActivityHolder

class MetadataProvider : AdapterInfoProvider() {
    fun collect() = getAdapterInfos()
}

/**
 * The configuration response goes straight to WaterfallBuilder, and create returns whatever its
 * build returns.
 */
class LoadRequestFactory(response: Sdk.ConfigurationResponse) : WaterfallBuilder(response) {
    fun create() = build()
}

class SdkManager(private val sdk: SdkCore) {
    fun getMediationId() = sdk.getGameId()

    fun getInstallationId() = sdk.getInstallationId()

    /**
     * Only awaits the core's initialization, passing the app's listener through.
     */
    fun initialize(listener: IInitializationListener) = sdk.awaitInitialization(listener)
}
