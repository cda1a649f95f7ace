package com.unity3d.mediation

import com.unity3d.mediation.stubs.StandInAdapter

import mediation.sdk.internal.ServiceLocator

import org.junit.Assert.assertEquals
import org.junit.Test

import java.util.Locale

class InterstitialAdTest : SdkTest() {
    @Test
    fun loadsWithConsentAndShowsWithImpressionData() {
        DataPrivacy.setConsentStatus(activity, DataPrivacyLaw.CCPA, ConsentStatus.DENIED)
        val ad = InterstitialAd(activity, INTERSTITIAL_UNIT)
        ad.load(interstitialLoadListener)
        await { calls.isNotEmpty() && StandInAdapter.consent != null }
        assertEquals(listOf("loaded"), calls)
        assertEquals(AdState.LOADED, ad.adState)
        val request = server.configurationRequests.single()
        assertEquals(listOf(GAME_ID, INTERSTITIAL_UNIT, activity.packageName, ServiceLocator.instance.getSdk().getInstallationId()),
            listOf(request.gameId, request.adUnitId, request.packageName, request.installationId))
        assertEquals(listOf("STANDIN ${StandInAdapter.VERSION}"), request.adaptersList.map { "${it.network} ${it.version}" })
        assertEquals(mapOf("CCPA" to "DENIED"), request.consentMap)
        assertEquals(mapOf(DataPrivacyLaw.CCPA to ConsentStatus.DENIED), StandInAdapter.consent)

        calls.clear()
        ad.show(interstitialShowListener)
        assertEquals(listOf("showed", "closed"), calls)
        val data = impressionData!!
        assertEquals(listOf("INTERSTITIAL", INTERSTITIAL_UNIT, "Sample Interstitial", "config-interstitial", "DE",
            Locale.getDefault().country),
            listOf(data.adUnitFormat, data.adUnitId, data.adUnitName, data.configurationId, data.countryCode, data.regionCode))
        assertEquals(listOf("line-item-i1", "1.25", "1250000", StandInAdapter.VERSION, "interstitial-placement-1",
            "Interstitial One", "EXACT", "stand-in:interstitial-placement-1", "EUR"),
            listOf(data.sourceId, data.revenue, data.revenueMicros, data.adAdapterVersion, data.placementId,
                data.placementName, data.accuracy, data.adSourceInstance, data.currency))
        await { server.eventNames().containsAll(listOf("loadRequest", "adLoaded", "adapterLoaded", "show", "showRequested")) }
    }
}
