/*
 * The states an ad reports, from UNLOADED through LOADING and LOADED to SHOWING.
 */
package com.unity3d.mediation

enum class AdState {
    UNLOADED,
    LOADING,
    LOADED,
    SHOWING
}
