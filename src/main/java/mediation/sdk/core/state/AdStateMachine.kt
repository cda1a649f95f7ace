/*
 * Renames AdStateHolder's beginLoading and beginShowing for one ad unit.
 */
package mediation.sdk.core.state

import mediation.sdk.internal.state.AdStateHolder

class AdStateMachine(adUnitId: String) : AdStateHolder(adUnitId) {
    fun beginLoad() = beginLoading()

    fun beginShow() = beginShowing()
}
