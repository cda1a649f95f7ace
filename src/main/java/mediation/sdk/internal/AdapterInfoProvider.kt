/*
 * Finds network adapters with ServiceLoader through the interface's class loader, once on first
 * use. It reports each adapter's network and version.
 */
package mediation.sdk.internal

import com.unity3d.mediation.mediationadapter.AdNetwork
import com.unity3d.mediation.mediationadapter.IMediationAdapter

import mediation.sdk.internal.config.AdapterInfo

import java.util.ServiceLoader

/**
 * Lists the installed network adapters.
 */
open class AdapterInfoProvider {
    fun getAdapterInfos() = ArrayList(adapters.map { AdapterInfo(it.adNetwork, it.adapterVersion) })

    companion object {
        val adapters: List<IMediationAdapter> by lazy {
            ServiceLoader.load(IMediationAdapter::class.java, IMediationAdapter::class.java.classLoader).toList()
        }

        // Returns the first adapter for the network, or null if there is none.
        fun adapterFor(network: AdNetwork?) = adapters.find { it.adNetwork == network }
    }
}
