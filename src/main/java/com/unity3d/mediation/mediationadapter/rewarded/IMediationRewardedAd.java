/*
 * A rewarded network ad, shown with a listener that can also report the user's reward.
 */
package com.unity3d.mediation.mediationadapter.rewarded;

import android.app.Activity;

import com.unity3d.mediation.mediationadapter.IMediationAd;

public interface IMediationRewardedAd extends IMediationAd {
    void show(Activity activity, IMediationRewardedShowListener listener);
}
