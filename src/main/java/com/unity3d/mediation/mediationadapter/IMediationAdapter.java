/*
 * Defines what each ad network adapter provides. An adapter names its network and version, accepts
 * the app's consent map, and creates rewarded or interstitial ads for a placement, bound to an
 * activity.
 */
package com.unity3d.mediation.mediationadapter;

import android.app.Activity;

import com.unity3d.mediation.ConsentStatus;
import com.unity3d.mediation.DataPrivacyLaw;
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialAd;
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedAd;

import java.util.Map;

/**
 * An ad network's adapter, found with java.util.ServiceLoader.
 */
public interface IMediationAdapter {
    AdNetwork getAdNetwork();

    String getAdapterVersion();

    void setConsent(Map<DataPrivacyLaw, ConsentStatus> consent);

    IMediationRewardedAd createRewardedAd(Activity activity, String placementId);

    IMediationInterstitialAd createInterstitialAd(Activity activity, String placementId);
}
