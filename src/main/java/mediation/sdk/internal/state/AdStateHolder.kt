package mediation.sdk.internal.state

import com.unity3d.mediation.AdState

import java.util.concurrent.atomic.AtomicReference

open class AdStateHolder(val adUnitId: String) {
    val adState = AtomicReference(AdState.UNLOADED)

    fun setState(state: AdState) = adState.set(state)

    /**
     * Moves UNLOADED or SHOWING to LOADING; false, changing nothing, from any other state.
     */
    fun beginLoading() =
        adState.compareAndSet(AdState.UNLOADED, AdState.LOADING) || adState.compareAndSet(AdState.SHOWING, AdState.LOADING)

    /**
     * Moves LOADED to SHOWING; false, changing nothing, from any other state.
     */
    fun beginShowing() = adState.compareAndSet(AdState.LOADED, AdState.SHOWING)
}
