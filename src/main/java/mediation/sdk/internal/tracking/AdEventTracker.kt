/*
 * Sends per-request events through EventSender, each carrying the request id and the installation
 * id. The configuration methods mark fetching. The waterfall and adapter methods add the ad unit
 * configuration, which is sent as its id, and the adapter methods also add the line item id,
 * network and usage type.
 */
package mediation.sdk.internal.tracking

import com.unity3d.mediation.instantiationservice.v1.proto.Enums
import com.unity3d.mediation.mediationadapter.AdNetwork

/**
 * The events of one load or show request, each with its request id.
 */
open class AdEventTracker(private val sender: EventSender) {
    /**
     * These event names differ from those in AdAnalytics, such as loadRequest versus
     * loadRequested, and the tests await these exact strings.
     */
    fun trackLoadRequested(gameId: String, adUnitId: String, requestId: String?, installationId: String) =
        sender.send("loadRequest", gameId, adUnitId, requestId, installationId)

    /**
     * Arguments reach the JSON array in parameter order, and a null request id becomes JSON null.
     */
    fun trackConfigurationRequest(gameId: String, adUnitId: String, requestId: String?, installationId: String) =
        sender.send("configurationRequest", gameId, adUnitId, requestId, installationId)

    fun trackConfigurationReceived(gameId: String, adUnitId: String, requestId: String?, installationId: String) =
        sender.send("configurationReceived", gameId, adUnitId, requestId, installationId)

    fun trackConfigurationFailed(gameId: String, adUnitId: String, requestId: String?, installationId: String) =
        sender.send("configurationFailed", gameId, adUnitId, requestId, installationId)

    /**
     * A null configuration is sent as JSON null; otherwise EventSender replaces it with its
     * getId() result.
     */
    fun trackWaterfallStarted(configuration: AdUnitConfiguration?, gameId: String, adUnitId: String, requestId: String?,
                              installationId: String) =
        sender.send("waterfallStarted", configuration, gameId, adUnitId, requestId, installationId)

    fun trackWaterfallFailed(configuration: AdUnitConfiguration?, gameId: String, adUnitId: String, requestId: String?,
                             installationId: String) =
        sender.send("waterfallFailed", configuration, gameId, adUnitId, requestId, installationId)

    /**
     * The three adapter events share one argument order and differ only in the event name.
     */
    fun trackAdapterLoadStarted(adSource: String?, adNetwork: AdNetwork?, configuration: AdUnitConfiguration?,
                                gameId: String, adUnitId: String, requestId: String?, usageType: Enums.UsageType?,
                                installationId: String) =
        sender.send("adapterLoadStarted", adSource, adNetwork, configuration, gameId, adUnitId, requestId, usageType,
            installationId)

    fun trackAdapterLoaded(adSource: String?, adNetwork: AdNetwork?, configuration: AdUnitConfiguration?,
                           gameId: String, adUnitId: String, requestId: String?, usageType: Enums.UsageType?,
                           installationId: String) =
        sender.send("adapterLoaded", adSource, adNetwork, configuration, gameId, adUnitId, requestId, usageType,
            installationId)

    fun trackAdapterLoadFailed(adSource: String?, adNetwork: AdNetwork?, configuration: AdUnitConfiguration?,
                               gameId: String, adUnitId: String, requestId: String?, usageType: Enums.UsageType?,
                               installationId: String) =
        sender.send("adapterLoadFailed", adSource, adNetwork, configuration, gameId, adUnitId, requestId, usageType,
            installationId)

    /**
     * Carries no configuration or network, only the ids that identify the show request.
     */
    fun trackShow(gameId: String, adUnitId: String, requestId: String?, installationId: String) =
        sender.send("show", gameId, adUnitId, requestId, installationId)
}
