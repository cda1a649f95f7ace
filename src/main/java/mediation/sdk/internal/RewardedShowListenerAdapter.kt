/*
 * Connects one RewardedAd and the app's IRewardedAdShowListener to the shared show logic, fixing
 * the tracking format to rewarded. The base class handles impression data, failure reporting and
 * the UI thread for shown, closed and failed. This class also implements the reward callback,
 * which it posts to the UI thread itself because the base class has no hook for it. Each app
 * callback receives the app's RewardedAd.
 */
package mediation.sdk.internal

import android.app.Activity

import com.unity3d.mediation.IRewardedAdShowListener
import com.unity3d.mediation.ImpressionData
import com.unity3d.mediation.RewardedAd
import com.unity3d.mediation.errors.ShowError
import com.unity3d.mediation.instantiationservice.v1.proto.Enums
import com.unity3d.mediation.mediationadapter.AdNetwork
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedShowListener

import mediation.sdk.internal.tracking.AdAnalytics
import mediation.sdk.internal.tracking.AdEventTracker
import mediation.sdk.internal.tracking.AdUnitConfiguration
import mediation.sdk.internal.tracking.events.proto.model.DiagnosticAdUnitFormat

/**
 * The rewarded network ad's show listener, passing its calls on to the app's listener.
 */
class RewardedShowListenerAdapter(
    private val ad: RewardedAd,
    private val listener: IRewardedAdShowListener,
    eventTracker: AdEventTracker,
    analytics: AdAnalytics,
    mediationAdName: String?,
    adNetwork: AdNetwork?,
    adUnitId: String,
    gameId: String,
    impressionDataBuilder: ImpressionData.Builder,
    adUnitConfig: AdUnitConfiguration?,
    impressionReportingEnabled: Boolean,
    requestId: String?,
    usageType: Enums.UsageType?,
    installationId: String,
    activity: Activity
) : AdShowListenerAdapter(analytics, DiagnosticAdUnitFormat.AD_UNIT_FORMAT_REWARDED, mediationAdName, adNetwork,
    adUnitId, gameId, impressionDataBuilder, adUnitConfig, impressionReportingEnabled, usageType, activity),
    IMediationRewardedShowListener {
    override fun showed(impressionData: ImpressionData?) = listener.onRewardedShowed(ad, impressionData)

    override fun closed() = listener.onRewardedClosed(ad)

    override fun failed(error: ShowError, message: String) = listener.onRewardedFailedShow(ad, error, message)

    /**
     * No analytics call is made for the reward; the app is told when the UI thread runs the posted
     * call.
     */
    override fun onUserRewarded() = activity.runOnUiThread { listener.onUserRewarded(ad) }
}
