/*
 * Maps each AdNetwork to a display name and null to Unknown; a new constant won't compile without
 * a branch here.
 */
package mediation.sdk.internal.config

import com.unity3d.mediation.mediationadapter.AdNetwork

object AdNetworkNames {
    fun nameOf(network: AdNetwork?) = when (network) {
        AdNetwork.STANDIN -> "Stand-in Network"
        AdNetwork.NETWORK_A -> "Network A"
        AdNetwork.NETWORK_B -> "Network B"
        null -> "Unknown"
    }
}
