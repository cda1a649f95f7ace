/*
 * Stores one consent status per privacy law as a string, keyed by the law's enum name, in a
 * private SharedPreferences file, and reads them all back as a map.
 */
package com.unity3d.mediation

import android.content.Context
import android.content.SharedPreferences

enum class DataPrivacyLaw {
    GDPR,
    CCPA
}

enum class ConsentStatus {
    GIVEN,
    DENIED
}

/**
 * Keeps the consent status that the app records for each privacy law in its SharedPreferences.
 */
object DataPrivacy {
    private const val PREFERENCES = "com.unity3d.mediation.privacy"

    fun setConsentStatus(context: Context, law: DataPrivacyLaw, status: ConsentStatus) {
        // apply updates the preferences at once and writes to disk later; setting the same law
        // again overwrites it.
        preferences(context).edit().putString(law.name, status.name).apply()
    }

    fun getConsentMap(context: Context): Map<DataPrivacyLaw, ConsentStatus> {
        val preferences = preferences(context)
        // Laws never set are left out, so an empty map means nothing was recorded; a stored name
        // that matches no ConsentStatus makes valueOf throw.
        return DataPrivacyLaw.values()
            .mapNotNull { law -> preferences.getString(law.name, null)?.let { law to ConsentStatus.valueOf(it) } }
            .toMap()
    }

    fun getConsentStatuses(context: Context) = getConsentMap(context)

    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
}
