/*
 * Gives AdAnalytics' reporting calls track-prefixed names, one per ad lifecycle event: unit
 * created, load requested, failed and succeeded, and show requested and failed. Each method passes
 * its arguments through unchanged and in order and returns what the AdAnalytics method returns.
 */
package mediation.sdk.core.tracking

import com.unity3d.mediation.errors.LoadError
import com.unity3d.mediation.errors.ShowError
import com.unity3d.mediation.instantiationservice.v1.proto.Enums
import com.unity3d.mediation.mediationadapter.AdNetwork

import mediation.sdk.core.tracking.proto.event.model.TrackedAdUnitFormat
import mediation.sdk.internal.tracking.AdAnalytics
import mediation.sdk.internal.tracking.EventSender

class AdEventTracker(sender: EventSender) : AdAnalytics(sender) {
    fun trackAdUnitCreated(mediationId: String, format: TrackedAdUnitFormat, adUnitId: String) =
        reportAdUnitCreated(mediationId, format, adUnitId)

    /**
     * The names differ from the report calls: load started maps to reportLoadRequested, load
     * succeeded to reportAdLoaded, and show started to reportShowRequested.
     */
    fun trackLoadStarted(mediationId: String, format: TrackedAdUnitFormat, adUnitId: String) =
        reportLoadRequested(mediationId, format, adUnitId)

    fun trackLoadFailed(mediationId: String, format: TrackedAdUnitFormat, adUnitId: String, configurationId: String?,
                        error: LoadError, loadStartTime: Long) =
        reportLoadFailed(mediationId, format, adUnitId, configurationId, error, loadStartTime)

    fun trackLoadSucceeded(mediationId: String, format: TrackedAdUnitFormat, adUnitId: String, configurationId: String?,
                           network: AdNetwork?, usageType: Enums.UsageType?, loadStartTime: Long) =
        reportAdLoaded(mediationId, format, adUnitId, configurationId, network, usageType, loadStartTime)

    /**
     * Takes the time the load completed, not the time the show began, and passes it on as given.
     */
    fun trackShowStarted(mediationId: String, format: TrackedAdUnitFormat, adUnitId: String, configurationId: String?,
                         network: AdNetwork?, usageType: Enums.UsageType?, loadCompletedTime: Long) =
        reportShowRequested(mediationId, format, adUnitId, configurationId, network, usageType, loadCompletedTime)

    /**
     * instanceId, network and usageType may be null and pass through as null.
     */
    fun trackShowFailed(mediationId: String, format: TrackedAdUnitFormat, adUnitId: String, configurationId: String?,
                        instanceId: String?, network: AdNetwork?, usageType: Enums.UsageType?, error: ShowError) =
        reportShowFailed(mediationId, format, adUnitId, configurationId, instanceId, network, usageType, error)
}
