/*
 * Binds one InterstitialAd and the app's IInterstitialAdShowListener to the shared show logic in
 * AdShowListenerAdapter, fixing the tracking format to interstitial. The base class decides
 * whether impression data is built, reports failed shows and switches to the UI thread. This class
 * only picks the app callback each step lands on, always passing the app's InterstitialAd rather
 * than the network ad.
 */
package mediation.sdk.core

import android.app.Activity

import com.unity3d.mediation.IInterstitialAdShowListener
import com.unity3d.mediation.ImpressionData
import com.unity3d.mediation.InterstitialAd
import com.unity3d.mediation.errors.ShowError
import com.unity3d.mediation.instantiationservice.v1.proto.Enums
import com.unity3d.mediation.mediationadapter.AdNetwork

import mediation.sdk.core.tracking.AdEventTracker
import mediation.sdk.core.tracking.AdUnitConfig
import mediation.sdk.core.tracking.AnalyticsReporter
import mediation.sdk.internal.AdShowListenerAdapter
import mediation.sdk.internal.tracking.events.proto.model.DiagnosticAdUnitFormat

/**
 * The interstitial network ad's show listener, passing its calls on to the app's listener.
 */
class InterstitialShowHandler(
    private val ad: InterstitialAd,
    private val listener: IInterstitialAdShowListener,
    analyticsReporter: AnalyticsReporter,
    adEventTracker: AdEventTracker,
    networkInstanceId: String?,
    adNetwork: AdNetwork?,
    adUnitId: String,
    mediationId: String,
    impressionBuilder: ImpressionData.Builder,
    adUnit: AdUnitConfig?,
    impressionReportingEnabled: Boolean,
    requestId: String?,
    usageType: Enums.UsageType?,
    installationId: String,
    activity: Activity
) : AdShowListenerAdapter(adEventTracker, DiagnosticAdUnitFormat.AD_UNIT_FORMAT_INTERSTITIAL, networkInstanceId,
    adNetwork, adUnitId, mediationId, impressionBuilder, adUnit, impressionReportingEnabled, usageType, activity) {
    /**
     * Runs on the UI thread, since the base class posts each hook through runOnUiThread.
     */
    override fun showed(impressionData: ImpressionData?) = listener.onInterstitialShowed(ad, impressionData)

    override fun closed() = listener.onInterstitialClosed(ad)

    override fun failed(error: ShowError, message: String) = listener.onInterstitialFailedShow(ad, error, message)
}
