/*
 * Gives the internal AdEventTracker's tracking calls report-prefixed names for the loading
 * pipeline. These cover load start, the configuration request and its outcome, waterfall start and
 * failure, each instance's load start, success and failure, and the show. Each method passes its
 * arguments through unchanged and in the same order. The naming runs opposite to
 * mediation.sdk.core.tracking.AdEventTracker, whose track methods call report methods.
 */
package mediation.sdk.core.tracking

import com.unity3d.mediation.instantiationservice.v1.proto.Enums
import com.unity3d.mediation.mediationadapter.AdNetwork

import mediation.sdk.internal.tracking.AdEventTracker
import mediation.sdk.internal.tracking.EventSender

class AnalyticsReporter(sender: EventSender) : AdEventTracker(sender) {
    /**
     * requestId may be null, while mediationId, adUnitId and installationId are non-null in every
     * method here.
     */
    fun reportLoadStarted(mediationId: String, adUnitId: String, requestId: String?, installationId: String) =
        trackLoadRequested(mediationId, adUnitId, requestId, installationId)

    fun reportConfigurationRequested(mediationId: String, adUnitId: String, requestId: String?, installationId: String) =
        trackConfigurationRequest(mediationId, adUnitId, requestId, installationId)

    fun reportConfigurationReceived(mediationId: String, adUnitId: String, requestId: String?, installationId: String) =
        trackConfigurationReceived(mediationId, adUnitId, requestId, installationId)

    fun reportConfigurationFailed(mediationId: String, adUnitId: String, requestId: String?, installationId: String) =
        trackConfigurationFailed(mediationId, adUnitId, requestId, installationId)

    /**
     * The waterfall methods add the ad unit configuration, which may be null, ahead of the ids.
     */
    fun reportWaterfallStarted(adUnit: AdUnitConfig?, mediationId: String, adUnitId: String, requestId: String?,
                               installationId: String) =
        trackWaterfallStarted(adUnit, mediationId, adUnitId, requestId, installationId)

    fun reportWaterfallFailed(adUnit: AdUnitConfig?, mediationId: String, adUnitId: String, requestId: String?,
                              installationId: String) =
        trackWaterfallFailed(adUnit, mediationId, adUnitId, requestId, installationId)

    /**
     * The instance methods also carry the network instance id, network, ad unit configuration and
     * usage type, any of which may be null.
     */
    fun reportInstanceLoadStarted(instanceId: String?, network: AdNetwork?, adUnit: AdUnitConfig?, mediationId: String,
                                  adUnitId: String, requestId: String?, usageType: Enums.UsageType?,
                                  installationId: String) =
        trackAdapterLoadStarted(instanceId, network, adUnit, mediationId, adUnitId, requestId, usageType, installationId)

    fun reportInstanceLoaded(instanceId: String?, network: AdNetwork?, adUnit: AdUnitConfig?, mediationId: String,
                             adUnitId: String, requestId: String?, usageType: Enums.UsageType?,
                             installationId: String) =
        trackAdapterLoaded(instanceId, network, adUnit, mediationId, adUnitId, requestId, usageType, installationId)

    fun reportInstanceLoadFailed(instanceId: String?, network: AdNetwork?, adUnit: AdUnitConfig?, mediationId: String,
                                 adUnitId: String, requestId: String?, usageType: Enums.UsageType?,
                                 installationId: String) =
        trackAdapterLoadFailed(instanceId, network, adUnit, mediationId, adUnitId, requestId, usageType, installationId)

    /**
     * reportShowStarted maps to trackShow, which takes no configuration, network or instance.
     */
    fun reportShowStarted(mediationId: String, adUnitId: String, requestId: String?, installationId: String) =
        trackShow(mediationId, adUnitId, requestId, installationId)
}
