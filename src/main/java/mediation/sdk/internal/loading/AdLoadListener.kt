/*
 * Callbacks for a waterfall load. AdLoader reports each line item's start and failure by its id,
 * network and usage type, then makes one final call to onAdLoaded or onAdFailedToLoad.
 */
package mediation.sdk.internal.loading

import com.unity3d.mediation.errors.LoadError
import com.unity3d.mediation.instantiationservice.v1.proto.Enums
import com.unity3d.mediation.mediationadapter.AdNetwork

interface AdLoadListener<T> {
    fun onAdLoaded(ad: T?, adSource: String?, adNetwork: AdNetwork?, adMetaData: AdSourceMetadata?, usageType: Enums.UsageType?)

    fun onAdFailedToLoad(loadError: LoadError, errorMessage: String)

    fun onAdapterLoadStarted(adSource: String?, adNetwork: AdNetwork?, usageType: Enums.UsageType?)

    fun onAdapterLoadFailed(adSource: String?, adNetwork: AdNetwork?, usageType: Enums.UsageType?)
}
