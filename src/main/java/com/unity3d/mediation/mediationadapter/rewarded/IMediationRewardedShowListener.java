/*
 * Adds the reward callback to the plain show callbacks for rewarded ads.
 */
package com.unity3d.mediation.mediationadapter.rewarded;

import com.unity3d.mediation.mediationadapter.IMediationShowListener;

public interface IMediationRewardedShowListener extends IMediationShowListener {
    void onUserRewarded();
}
