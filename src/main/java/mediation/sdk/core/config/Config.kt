/*
 * Forwards configuration requests to the internal requester and looks up an installed adapter's
 * version by network.
 */
package mediation.sdk.core.config

import com.unity3d.mediation.ConsentStatus
import com.unity3d.mediation.DataPrivacyLaw
import com.unity3d.mediation.mediationadapter.AdNetwork

import mediation.sdk.internal.AdapterInfoProvider
import mediation.sdk.internal.config.AdapterInfo
import mediation.sdk.internal.config.ConfigurationRequester

typealias MetadataEntry = AdapterInfo

class ConfigService(private val requester: ConfigurationRequester) {
    /**
     * All six values go through unchanged and in order; the result is whatever
     * requestConfiguration returns.
     */
    fun fetchConfiguration(
            mediationId: String,
            adUnitId: String,
            packageName: String,
            metaDataList: List<MetadataEntry>,
            consentStatuses: Map<DataPrivacyLaw, ConsentStatus>,
            installationId: String) =
        requester.requestConfiguration(mediationId, adUnitId, packageName, metaDataList, consentStatuses, installationId)
}

/**
 * With several adapters for one network, the first one ServiceLoader listed wins; a null network
 * matches only an adapter whose network is null.
 */
object AdapterVersions {
    /**
     * The version of the installed adapter for the network, or null when none is installed.
     */
    fun versionOf(network: AdNetwork?): String? = AdapterInfoProvider.adapterFor(network)?.adapterVersion
}
