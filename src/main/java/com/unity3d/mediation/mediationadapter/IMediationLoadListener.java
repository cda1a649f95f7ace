/*
 * How a network ad reports that its load succeeded, or that it failed with a message.
 */
package com.unity3d.mediation.mediationadapter;

public interface IMediationLoadListener {
    void onLoaded();

    void onFailedLoad(String message);
}
