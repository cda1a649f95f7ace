/*
 * Loads the interstitial unit with CCPA consent denied and checks the request and the consent the
 * adapter got. It then shows the ad and checks every impression data field against the sample
 * data.
 */
package com.unity3d.mediation

import com.unity3d.mediation.stubs.StandInAdapter

import org.junit.Assert.assertEquals
import org.junit.Test

import java.util.Locale

class InterstitialAdTest : SdkTest() {
    @Test
    fun loadsWithConsentAndShowsWithImpressionData() {
        DataPrivacy.setConsentStatus(activity, DataPrivacyLaw.CCPA, ConsentStatus.DENIED)
        val ad = InterstitialAd(activity, INTERSTITIAL_UNIT)
        ad.load(interstitialLoadListener)
        // Waits for the consent as well, since the listener call alone doesn't prove the adapter
        // received it.
        await { calls.isNotEmpty() && StandInAdapter.consent != null }
        assertEquals(listOf("loaded"), calls)
        assertEquals(AdState.LOADED, ad.adState)
        assertRequestedWithConsent(INTERSTITIAL_UNIT, DataPrivacyLaw.CCPA, ConsentStatus.DENIED)

        calls.clear()
        ad.show(interstitialShowListener)
        // Checked without waiting, so show must call the listener before it returns.
        assertEquals(listOf("showed", "closed"), calls)
        val data = impressionData!!
        // The region code is expected to equal the default locale's country.
        assertEquals(listOf("INTERSTITIAL", INTERSTITIAL_UNIT, "Sample Interstitial", "config-interstitial", "DE",
            Locale.getDefault().country),
            listOf(data.adUnitFormat, data.adUnitId, data.adUnitName, data.configurationId, data.countryCode, data.regionCode))
        assertEquals(listOf("line-item-i1", "1.25", "1250000", StandInAdapter.VERSION, "interstitial-placement-1",
            "Interstitial One", "EXACT", "stand-in:interstitial-placement-1", "EUR"),
            listOf(data.sourceId, data.revenue, data.revenueMicros, data.adAdapterVersion, data.placementId,
                data.placementName, data.accuracy, data.adSourceInstance, data.currency))
        awaitLoadAndShowEvents()
    }
}
