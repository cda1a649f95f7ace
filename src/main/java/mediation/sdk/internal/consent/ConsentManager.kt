package mediation.sdk.internal.consent

import android.app.Activity

import com.unity3d.mediation.DataPrivacy

import mediation.sdk.internal.AdapterInfoProvider

/**
 * Hands the app's current consent to every installed adapter.
 */
open class ConsentManager {
    fun checkConsent(activity: Activity) {
        val consent = DataPrivacy.getConsentMap(activity)
        AdapterInfoProvider.adapters.forEach { it.setConsent(consent) }
    }
}
