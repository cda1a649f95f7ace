/*
 * An interstitial network ad: loaded through IMediationAd, then shown over an activity, and
 * reporting shown, closed or failed to the plain show listener.
 */
package com.unity3d.mediation.mediationadapter.interstitial;

import android.app.Activity;

import com.unity3d.mediation.mediationadapter.IMediationAd;
import com.unity3d.mediation.mediationadapter.IMediationShowListener;

public interface IMediationInterstitialAd extends IMediationAd {
    void show(Activity activity, IMediationShowListener listener);
}
