package mediation.sdk.internal.config

import com.unity3d.mediation.mediationadapter.AdNetwork

/**
 * An installed adapter, as the configuration request lists it.
 */
data class AdapterInfo(val network: AdNetwork, val version: String)
