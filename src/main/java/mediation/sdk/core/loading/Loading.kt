/*
 * Puts a second set of names on the internal waterfall loader. WaterfallAdLoader.load wraps an
 * AdLoadCallback in an anonymous AdLoadListener. It then starts the inherited load with the same
 * privacy manager, waterfall, ids and timeout, so each event the internal loader reports reaches
 * the callback under its new name. LoadResult reads the loaded line item's metadata through bound
 * property delegates, so each read goes to the metadata object.
 */
package mediation.sdk.core.loading

import com.unity3d.mediation.errors.LoadError
import com.unity3d.mediation.instantiationservice.v1.proto.Enums
import com.unity3d.mediation.mediationadapter.AdNetwork
import com.unity3d.mediation.mediationadapter.IMediationAd

import mediation.sdk.core.PrivacyManager
import mediation.sdk.core.tracking.AdEventTracker
import mediation.sdk.internal.Waterfall
import mediation.sdk.internal.loading.AdLoadListener
import mediation.sdk.internal.loading.AdSourceMetadata

import java.util.concurrent.ExecutorService

typealias AdLoader = mediation.sdk.internal.loading.AdLoader

typealias LoadRequest = Waterfall

/**
 * The callback's parameters are non-null, so the listener below asserts each nullable value it
 * gets from the internal loader.
 */
interface AdLoadCallback<T> {
    fun onInstanceLoadStarted(instanceId: String, network: AdNetwork, usageType: Enums.UsageType)

    fun onAdLoaded(mediationAd: T, instanceId: String, network: AdNetwork, result: LoadResult, usageType: Enums.UsageType)

    fun onInstanceLoadFailed(instanceId: String, network: AdNetwork, usageType: Enums.UsageType)

    fun onLoadFailed(error: LoadError, errorMessage: String)
}

/**
 * The loaded line item's values under the interstitial's names.
 */
class LoadResult(metadata: AdSourceMetadata) {
    val encryptedBid by metadata::sourceId
    val adNetwork by metadata::network
    val instanceId by metadata::placementId
    val instanceName by metadata::placementName
    val instanceType by metadata::accuracy
    val auctionType by metadata::currency
    val revenueMicros by metadata::revenueMicros
}

/**
 * The internal loader, telling an [AdLoadCallback] what it tells an [AdLoadListener].
 */
class WaterfallAdLoader(executor: ExecutorService, tracker: AdEventTracker) : AdLoader(executor, tracker) {
    fun <T : IMediationAd> load(callback: AdLoadCallback<T>, privacyManager: PrivacyManager, request: LoadRequest,
                                configurationId: String, mediationId: String, adUnitId: String, timeoutMs: Long) =
        load(object : AdLoadListener<T> {
            // Each !! throws NullPointerException when given null, so a successful load must come
            // with the ad, source, network, metadata and usage type all set.
            override fun onAdLoaded(ad: T?, adSource: String?, adNetwork: AdNetwork?, adMetaData: AdSourceMetadata?,
                                    usageType: Enums.UsageType?) =
                callback.onAdLoaded(ad!!, adSource!!, adNetwork!!, LoadResult(adMetaData!!), usageType!!)

            // The overall failure already has non-null arguments, so it passes through without
            // assertions.
            override fun onAdFailedToLoad(loadError: LoadError, errorMessage: String) =
                callback.onLoadFailed(loadError, errorMessage)

            // An instance load start or failure needs the source, network and usage type to be
            // non-null, or the assertion throws.
            override fun onAdapterLoadStarted(adSource: String?, adNetwork: AdNetwork?, usageType: Enums.UsageType?) =
                callback.onInstanceLoadStarted(adSource!!, adNetwork!!, usageType!!)

            override fun onAdapterLoadFailed(adSource: String?, adNetwork: AdNetwork?, usageType: Enums.UsageType?) =
                callback.onInstanceLoadFailed(adSource!!, adNetwork!!, usageType!!)
        }, privacyManager, request, configurationId, mediationId, adUnitId, timeoutMs)
}
