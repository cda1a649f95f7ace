package com.unity3d.mediation.mediationadapter;

/**
 * The ad networks that a waterfall's line items can name.
 */
public enum AdNetwork {
    STANDIN,
    NETWORK_A,
    NETWORK_B
}
