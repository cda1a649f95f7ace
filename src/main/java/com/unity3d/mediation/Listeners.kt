/*
 * Defines the callbacks the app implements: one interface for SDK initialization and, for each of
 * the two formats, one for loading and one for showing. Load failures may carry a null message,
 * while show and initialization failures pass a non-null one.
 */
package com.unity3d.mediation

import com.unity3d.mediation.errors.LoadError
import com.unity3d.mediation.errors.SdkInitializationError
import com.unity3d.mediation.errors.ShowError

interface IInitializationListener {
    fun onInitializationComplete()

    fun onInitializationFailed(error: SdkInitializationError, errorMessage: String)
}

interface IRewardedAdLoadListener {
    fun onRewardedLoaded(ad: RewardedAd)

    fun onRewardedFailedLoad(ad: RewardedAd, error: LoadError, msg: String?)
}

interface IInterstitialAdLoadListener {
    fun onInterstitialLoaded(ad: InterstitialAd)

    fun onInterstitialFailedLoad(ad: InterstitialAd, error: LoadError, msg: String?)
}

/**
 * impressionData is null when the ad unit's configuration turns impression reporting off.
 */
interface IRewardedAdShowListener {
    fun onRewardedShowed(ad: RewardedAd, impressionData: ImpressionData?)

    fun onRewardedClosed(ad: RewardedAd)

    fun onRewardedFailedShow(ad: RewardedAd, error: ShowError, msg: String)

    /**
     * Only the rewarded format has a reward callback; RewardedShowListenerAdapter delivers it on
     * the UI thread.
     */
    fun onUserRewarded(ad: RewardedAd)
}

interface IInterstitialAdShowListener {
    fun onInterstitialShowed(ad: InterstitialAd, impressionData: ImpressionData?)

    fun onInterstitialClosed(ad: InterstitialAd)

    fun onInterstitialFailedShow(ad: InterstitialAd, error: ShowError, msg: String)
}
