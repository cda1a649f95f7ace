/*
 * preload runs ConsentManager's consent check for the given activity.
 */
package mediation.sdk.core.adapters

import android.app.Activity

import mediation.sdk.internal.consent.ConsentManager

class AdapterLoader : ConsentManager() {
    fun preload(activity: Activity) = checkConsent(activity)
}
