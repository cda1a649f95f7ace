/*
 * Turns a network ad's show callbacks into calls on abstract hooks that a format subclass maps to
 * the app's listener. Each hook runs through activity.runOnUiThread. Failed shows are reported to
 * analytics before the app is told, always with AD_NETWORK_ERROR.
 */
package mediation.sdk.internal

import android.app.Activity

import com.unity3d.mediation.ImpressionData
import com.unity3d.mediation.errors.ShowError
import com.unity3d.mediation.instantiationservice.v1.proto.Enums
import com.unity3d.mediation.mediationadapter.AdNetwork
import com.unity3d.mediation.mediationadapter.IMediationShowListener

import mediation.sdk.internal.tracking.AdAnalytics
import mediation.sdk.internal.tracking.AdUnitConfiguration
import mediation.sdk.internal.tracking.events.proto.model.DiagnosticAdUnitFormat

/**
 * What a network's show listener does for either ad format: tells the app on the UI thread, with the
 * impression data when the configuration turns reporting on, and reports a failed show.
 */
abstract class AdShowListenerAdapter(
    private val analytics: AdAnalytics,
    private val format: DiagnosticAdUnitFormat,
    private val mediationAdName: String?,
    private val adNetwork: AdNetwork?,
    private val adUnitId: String,
    private val gameId: String,
    private val impressionDataBuilder: ImpressionData.Builder,
    private val adUnitConfig: AdUnitConfiguration?,
    private val impressionReportingEnabled: Boolean,
    private val usageType: Enums.UsageType?,
    protected val activity: Activity
) : IMediationShowListener {
    override fun onShown() {
        // Impression data is built when the ad shows, from whatever the builder holds at that
        // moment; with reporting off, the app gets null.
        val impressionData = if (impressionReportingEnabled) impressionDataBuilder.build() else null
        activity.runOnUiThread { showed(impressionData) }
    }

    override fun onClosed() = activity.runOnUiThread { closed() }

    override fun onFailedShow(message: String) {
        // The network's message goes only to the app; analytics gets the fixed error and the
        // configuration id, or null when there is no configuration.
        analytics.reportShowFailed(gameId, format, adUnitId, adUnitConfig?.getId(), mediationAdName, adNetwork,
            usageType, ShowError.AD_NETWORK_ERROR)
        activity.runOnUiThread { failed(ShowError.AD_NETWORK_ERROR, message) }
    }

    protected abstract fun showed(impressionData: ImpressionData?)

    protected abstract fun closed()

    protected abstract fun failed(error: ShowError, message: String)
}
