/*
 * Sends an ad unit's diagnostic events through EventSender, each tagged with game id, format and
 * ad unit id in that argument order. Methods for later stages add the configuration id, network,
 * usage type, error or an elapsed time, and the post itself runs on the executor.
 */
package mediation.sdk.internal.tracking

import android.os.SystemClock

import com.unity3d.mediation.errors.LoadError
import com.unity3d.mediation.errors.ShowError
import com.unity3d.mediation.instantiationservice.v1.proto.Enums
import com.unity3d.mediation.mediationadapter.AdNetwork

import mediation.sdk.internal.tracking.events.proto.model.DiagnosticAdUnitFormat

/**
 * Diagnostic events of an ad unit. A start time (SystemClock.elapsedRealtime(), 0 when none is
 * pending) is sent as the milliseconds elapsed since it.
 */
open class AdAnalytics(private val sender: EventSender) {
    /**
     * These two events send only the three identifying values.
     */
    fun reportAdUnitCreated(gameId: String, format: DiagnosticAdUnitFormat, adUnitId: String) =
        sender.send("adUnitCreated", gameId, format, adUnitId)

    fun reportLoadRequested(gameId: String, format: DiagnosticAdUnitFormat, adUnitId: String) =
        sender.send("loadRequested", gameId, format, adUnitId)

    /**
     * loadStartTime is the elapsedRealtime reading taken when the load began, and the event gets
     * the milliseconds since then.
     */
    fun reportLoadFailed(gameId: String, format: DiagnosticAdUnitFormat, adUnitId: String, configurationId: String?,
                         error: LoadError, loadStartTime: Long) =
        sender.send("loadFailed", gameId, format, adUnitId, configurationId, error, elapsedSince(loadStartTime))

    fun reportAdLoaded(gameId: String, format: DiagnosticAdUnitFormat, adUnitId: String, configurationId: String?,
                       adNetwork: AdNetwork?, usageType: Enums.UsageType?, loadStartTime: Long) =
        sender.send("adLoaded", gameId, format, adUnitId, configurationId, adNetwork, usageType, elapsedSince(loadStartTime))

    /**
     * Measured from the time the ad loaded, so it gives how long the ad waited before the show
     * request.
     */
    fun reportShowRequested(gameId: String, format: DiagnosticAdUnitFormat, adUnitId: String, configurationId: String?,
                            adNetwork: AdNetwork?, usageType: Enums.UsageType?, loadedTime: Long) =
        sender.send("showRequested", gameId, format, adUnitId, configurationId, adNetwork, usageType, elapsedSince(loadedTime))

    fun reportShowFailed(gameId: String, format: DiagnosticAdUnitFormat, adUnitId: String, configurationId: String?,
                         adSource: String?, adNetwork: AdNetwork?, usageType: Enums.UsageType?, error: ShowError) =
        sender.send("showFailed", gameId, format, adUnitId, configurationId, adSource, adNetwork, usageType, error)

    /**
     * For example, a start of 5000 with the clock at 7300 gives 2300, while a start of 0 gives 0
     * instead of the whole uptime.
     */
    private fun elapsedSince(startTime: Long) = if (startTime == 0L) 0L else SystemClock.elapsedRealtime() - startTime
}
