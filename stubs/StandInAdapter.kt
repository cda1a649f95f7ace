/*
 * Serves rewarded and interstitial requests with one Ad class whose callbacks fire synchronously
 * on the calling thread, ignoring the activity; noFill and consent live in the companion, so all
 * adapter instances and outside code share them.
 */
package com.unity3d.mediation.stubs

import android.app.Activity

import com.unity3d.mediation.ConsentStatus
import com.unity3d.mediation.DataPrivacyLaw
import com.unity3d.mediation.mediationadapter.AdNetwork
import com.unity3d.mediation.mediationadapter.IMediationAdapter
import com.unity3d.mediation.mediationadapter.IMediationLoadListener
import com.unity3d.mediation.mediationadapter.IMediationShowListener
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialAd
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedAd
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedShowListener

import java.util.concurrent.CopyOnWriteArraySet

/**
 * Stand-in ad network adapter, registered for ServiceLoader: it fills every placement except those
 * named in [noFill]; showing tells shown, (rewarded) rewarded, then closed. It keeps the last consent
 * that it was handed.
 */
class StandInAdapter : IMediationAdapter {
    override fun getAdNetwork() = AdNetwork.STANDIN

    override fun getAdapterVersion() = VERSION

    override fun setConsent(consent: Map<DataPrivacyLaw, ConsentStatus>) {
        StandInAdapter.consent = consent
    }

    override fun createRewardedAd(activity: Activity, placementId: String) = Ad(placementId)

    override fun createInterstitialAd(activity: Activity, placementId: String) = Ad(placementId)

    class Ad(private val placementId: String) : IMediationRewardedAd, IMediationInterstitialAd {
        override fun load(listener: IMediationLoadListener) =
            if (placementId in noFill) listener.onFailedLoad("No fill for $placementId") else listener.onLoaded()

        override fun getAdSourceInstance() = "stand-in:$placementId"

        override fun show(activity: Activity, listener: IMediationRewardedShowListener) {
            listener.onShown()
            listener.onUserRewarded()
            listener.onClosed()
        }

        override fun show(activity: Activity, listener: IMediationShowListener) {
            listener.onShown()
            listener.onClosed()
        }
    }

    companion object {
        const val VERSION = "1.0.0"
        val noFill = CopyOnWriteArraySet<String>()
        @Volatile
        var consent: Map<DataPrivacyLaw, ConsentStatus>? = null
    }
}
