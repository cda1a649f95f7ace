/*
 * Callbacks a network ad makes while showing; AdShowListenerAdapter implements them for both
 * formats.
 */
package com.unity3d.mediation.mediationadapter;

public interface IMediationShowListener {
    void onShown();

    void onClosed();

    void onFailedShow(String message);
}
