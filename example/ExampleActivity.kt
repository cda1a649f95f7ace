/*
 * Runs the SDK's public flow in one activity. onCreate starts initialization, records GDPR consent
 * and requests a rewarded and an interstitial ad. The load calls are made right after initialize
 * returns, not from onInitializationComplete. Each load listener shows its ad as soon as it loads,
 * handing it the matching show listener field. Every callback is logged under TAG. Each final
 * outcome (load failure, show failure or close) also goes through done, so adsDone reaching 2
 * means both ads have finished one way or the other.
 */
package com.unity3d.mediation.example

import android.app.Activity
import android.os.Bundle
import android.util.Log

import com.unity3d.mediation.ConsentStatus
import com.unity3d.mediation.DataPrivacy
import com.unity3d.mediation.DataPrivacyLaw
import com.unity3d.mediation.IInitializationListener
import com.unity3d.mediation.IInterstitialAdLoadListener
import com.unity3d.mediation.IInterstitialAdShowListener
import com.unity3d.mediation.IRewardedAdLoadListener
import com.unity3d.mediation.IRewardedAdShowListener
import com.unity3d.mediation.ImpressionData
import com.unity3d.mediation.InterstitialAd
import com.unity3d.mediation.MediationSdk
import com.unity3d.mediation.RewardedAd
import com.unity3d.mediation.errors.LoadError
import com.unity3d.mediation.errors.SdkInitializationError
import com.unity3d.mediation.errors.ShowError

/**
 * An app's activity: it initializes the SDK, records a consent, loads a rewarded and an interstitial
 * ad of the sample data, shows each once it has loaded, and logs every callback.
 */
class ExampleActivity : Activity() {
    /** How many of the two ads have closed or failed. */
    var adsDone = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MediationSdk.initialize(this, "sample-game", object : IInitializationListener {
            override fun onInitializationComplete() = log("SDK: initialized")

            override fun onInitializationFailed(error: SdkInitializationError, errorMessage: String) =
                log("SDK: initialization failed, $error: $errorMessage")
        })
        // Consent is stored in SharedPreferences through DataPrivacy, and it is set before either
        // load call is made.
        DataPrivacy.setConsentStatus(this, DataPrivacyLaw.GDPR, ConsentStatus.GIVEN)
        RewardedAd(this, "rewarded-unit").load(object : IRewardedAdLoadListener {
            override fun onRewardedLoaded(ad: RewardedAd) {
                log("rewarded: loaded, state ${ad.getAdState()}")
                // The show listeners are properties set up during construction, so they already
                // exist when onCreate runs and a load completes.
                ad.show(rewardedShowListener)
            }

            override fun onRewardedFailedLoad(ad: RewardedAd, error: LoadError, msg: String?) =
                done("rewarded: failed to load, $error: $msg")
        })
        InterstitialAd(this, "interstitial-unit").load(object : IInterstitialAdLoadListener {
            override fun onInterstitialLoaded(ad: InterstitialAd) {
                log("interstitial: loaded, state ${ad.adState}")
                ad.show(interstitialShowListener)
            }

            override fun onInterstitialFailedLoad(ad: InterstitialAd, error: LoadError, msg: String?) =
                done("interstitial: failed to load, $error: $msg")
        })
    }

    /**
     * A close and a failed show each count as one finished ad through done; onRewardedShowed and
     * onUserRewarded only log.
     */
    private val rewardedShowListener = object : IRewardedAdShowListener {
        override fun onRewardedShowed(ad: RewardedAd, impressionData: ImpressionData?) =
            log("rewarded: showed, $impressionData")

        override fun onUserRewarded(ad: RewardedAd) = log("rewarded: user rewarded")

        override fun onRewardedClosed(ad: RewardedAd) = done("rewarded: closed")

        override fun onRewardedFailedShow(ad: RewardedAd, error: ShowError, msg: String) =
            done("rewarded: failed to show, $error: $msg")
    }

    private val interstitialShowListener = object : IInterstitialAdShowListener {
        override fun onInterstitialShowed(ad: InterstitialAd, impressionData: ImpressionData?) =
            log("interstitial: showed, $impressionData")

        override fun onInterstitialClosed(ad: InterstitialAd) = done("interstitial: closed")

        override fun onInterstitialFailedShow(ad: InterstitialAd, error: ShowError, msg: String) =
            done("interstitial: failed to show, $error: $msg")
    }

    private fun log(line: String) {
        Log.i(TAG, line)
    }

    /**
     * adsDone is never reset, so each final callback adds one; ExampleLauncher waits for it to
     * reach 2.
     */
    private fun done(line: String) {
        log(line)
        adsDone++
    }

    companion object {
        const val TAG = "MediationExample"
    }
}
