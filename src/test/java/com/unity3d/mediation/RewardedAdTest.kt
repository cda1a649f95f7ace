package com.unity3d.mediation

import com.unity3d.mediation.stubs.StandInAdapter

import mediation.sdk.internal.ServiceLocator

import org.junit.Assert.assertEquals
import org.junit.Test

class RewardedAdTest : SdkTest() {
    @Test
    fun loadsWithConsentAndShowsWithImpressionData() {
        DataPrivacy.setConsentStatus(activity, DataPrivacyLaw.GDPR, ConsentStatus.GIVEN)
        val ad = RewardedAd(activity, REWARDED_UNIT)
        ad.load(rewardedLoadListener)
        await { calls.isNotEmpty() && StandInAdapter.consent != null }
        assertEquals(listOf("loaded"), calls)
        assertEquals(AdState.LOADED, ad.getAdState())
        val request = server.configurationRequests.single()
        assertEquals(listOf(GAME_ID, REWARDED_UNIT, activity.packageName, ServiceLocator.instance.getSdk().getInstallationId()),
            listOf(request.gameId, request.adUnitId, request.packageName, request.installationId))
        assertEquals(36, request.installationId.length)
        assertEquals(listOf("STANDIN ${StandInAdapter.VERSION}"), request.adaptersList.map { "${it.network} ${it.version}" })
        assertEquals(mapOf("GDPR" to "GIVEN"), request.consentMap)
        assertEquals(mapOf(DataPrivacyLaw.GDPR to ConsentStatus.GIVEN), StandInAdapter.consent)

        calls.clear()
        ad.show(rewardedShowListener)
        assertEquals(listOf("showed", "rewarded", "closed"), calls)
        val data = impressionData!!
        assertEquals(listOf("REWARDED", REWARDED_UNIT, "Sample Rewarded", "config-rewarded", "US"),
            listOf(data.adUnitFormat, data.adUnitId, data.adUnitName, data.configurationId, data.countryCode))
        assertEquals(listOf("line-item-r1", "1.5", "1500000", "Stand-in Network", "rewarded-placement-1", "Rewarded One",
            "ESTIMATED", "stand-in:rewarded-placement-1", "USD"),
            listOf(data.sourceId, data.revenue, data.revenueMicros, data.adSourceName, data.placementId,
                data.placementName, data.accuracy, data.adSourceInstance, data.currency))
        await { server.eventNames().containsAll(listOf("loadRequest", "adLoaded", "adapterLoaded", "show", "showRequested")) }
    }
}
