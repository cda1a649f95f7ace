package com.unity3d.mediation.mediationadapter;

/**
 * An ad of one network for one placement.
 */
public interface IMediationAd {
    void load(IMediationLoadListener listener);

    String getAdSourceInstance();
}
