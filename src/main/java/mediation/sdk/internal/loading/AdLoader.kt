/*
 * Runs a waterfall on the executor. Each line item, in order, gets an ad from its network's
 * adapter, and the first item that reports a load wins. One deadline covers the whole waterfall
 * rather than each item, and every listener call runs on the executor thread.
 */
package mediation.sdk.internal.loading

import com.unity3d.mediation.errors.LoadError
import com.unity3d.mediation.instantiationservice.v1.proto.Enums
import com.unity3d.mediation.mediationadapter.AdNetwork
import com.unity3d.mediation.mediationadapter.IMediationAd
import com.unity3d.mediation.mediationadapter.IMediationLoadListener

import mediation.sdk.internal.AdActivityHolder
import mediation.sdk.internal.AdapterInfoProvider
import mediation.sdk.internal.Waterfall
import mediation.sdk.internal.tracking.AdAnalytics

import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Tries a waterfall's line items in order, on the executor, until one network fills.
 */
open class AdLoader(private val executor: ExecutorService, analytics: AdAnalytics) {
    fun <T : IMediationAd> load(
            listener: AdLoadListener<T>,
            holder: AdActivityHolder,
            waterfall: Waterfall,
            configurationId: String,
            gameId: String,
            adUnitId: String,
            timeoutMs: Long) {
        // The deadline is fixed once. With timeoutMs 5000, an item that fails after 3000 ms leaves
        // the next item 2000 ms.
        val deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs)
        executor.execute {
            for (lineItem in waterfall.lineItems) {
                val network = AdNetwork.valueOf(lineItem.network)
                listener.onAdapterLoadStarted(lineItem.id, network, lineItem.usageType)
                // This is null when no adapter is installed for the network, and that item then
                // fails at once.
                val ad = create<T>(network, waterfall.format, holder, lineItem.placementId)
                val filled = CompletableFuture<Boolean>()
                ad?.load(object : IMediationLoadListener {
                    override fun onLoaded() {
                        filled.complete(true)
                    }

                    override fun onFailedLoad(message: String) {
                        filled.complete(false)
                    }
                }) ?: filled.complete(false)
                try {
                    // The remaining time can be zero or negative. An unfinished future then throws
                    // TimeoutException at once, while a finished one still returns its result.
                    if (filled.get(deadline - System.nanoTime(), TimeUnit.NANOSECONDS)) {
                        listener.onAdLoaded(ad, lineItem.id, network, AdSourceMetadata(lineItem, network), lineItem.usageType)
                        // Stops at the first fill; later line items are never asked.
                        return@execute
                    }
                } catch (e: TimeoutException) {
                    // A timeout ends the whole load without trying the remaining items.
                    listener.onAdFailedToLoad(LoadError.TIMEOUT, "Loading $adUnitId took more than $timeoutMs ms.")
                    return@execute
                }
                listener.onAdapterLoadFailed(lineItem.id, network, lineItem.usageType)
            }
            // Reached only when every item failed or the waterfall is empty.
            listener.onAdFailedToLoad(LoadError.NO_FILL, "No ad network filled $adUnitId.")
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : IMediationAd> create(network: AdNetwork, format: Enums.AdUnitFormat, holder: AdActivityHolder,
                                          placementId: String): T? {
        val adapter = AdapterInfoProvider.adapterFor(network) ?: return null
        // REWARDED gets a rewarded ad and any other format gets an interstitial one; the unchecked
        // cast relies on the caller's T matching that type.
        return (if (format == Enums.AdUnitFormat.REWARDED) adapter.createRewardedAd(holder.activity, placementId)
                else adapter.createInterstitialAd(holder.activity, placementId)) as T
    }
}
