/*
 * Loads the rewarded unit with GDPR consent given and checks the configuration request and the
 * adapter's consent. It then shows the ad and checks the impression data.
 */
package com.unity3d.mediation

import com.unity3d.mediation.stubs.StandInAdapter

import org.junit.Assert.assertEquals
import org.junit.Test

class RewardedAdTest : SdkTest() {
    @Test
    fun loadsWithConsentAndShowsWithImpressionData() {
        DataPrivacy.setConsentStatus(activity, DataPrivacyLaw.GDPR, ConsentStatus.GIVEN)
        val ad = RewardedAd(activity, REWARDED_UNIT)
        ad.load(rewardedLoadListener)
        // Also waits for the adapter's consent, which the load callback alone doesn't guarantee.
        await { calls.isNotEmpty() && StandInAdapter.consent != null }
        assertEquals(listOf("loaded"), calls)
        assertEquals(AdState.LOADED, ad.getAdState())
        assertRequestedWithConsent(REWARDED_UNIT, DataPrivacyLaw.GDPR, ConsentStatus.GIVEN)

        calls.clear()
        ad.show(rewardedShowListener)
        // The reward must come between showed and closed, all before show returns.
        assertEquals(listOf("showed", "rewarded", "closed"), calls)
        val data = impressionData!!
        assertEquals(listOf("REWARDED", REWARDED_UNIT, "Sample Rewarded", "config-rewarded", "US"),
            listOf(data.adUnitFormat, data.adUnitId, data.adUnitName, data.configurationId, data.countryCode))
        // adSourceName is the display name that AdNetworkNames gives the line item's network.
        assertEquals(listOf("line-item-r1", "1.5", "1500000", "Stand-in Network", "rewarded-placement-1", "Rewarded One",
            "ESTIMATED", "stand-in:rewarded-placement-1", "USD"),
            listOf(data.sourceId, data.revenue, data.revenueMicros, data.adSourceName, data.placementId,
                data.placementName, data.accuracy, data.adSourceInstance, data.currency))
        // Events post in the background, so they are awaited last.
        awaitLoadAndShowEvents()
    }
}
