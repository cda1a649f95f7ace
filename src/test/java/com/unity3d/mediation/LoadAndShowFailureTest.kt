/*
 * Covers load and show failures: loading before initialization, configuration errors, a waterfall
 * that skips placements without fill, null listeners, and show before load. Each case reads the
 * lines that SdkTest's listeners record in calls.
 */
package com.unity3d.mediation

import com.unity3d.mediation.stubs.StandInAdapter

import mediation.sdk.internal.SdkCore
import mediation.sdk.internal.ServiceLocator

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class LoadAndShowFailureTest : SdkTest() {
    @Test
    fun loadBeforeInitializationFails() {
        val locator = ServiceLocator.instance
        // A fresh SdkCore that was never initialized, so the load fails at once, on this thread,
        // before any configuration request.
        val ad = RewardedAd(activity, REWARDED_UNIT, locator.getConfigurationRequester(), locator.getExecutor(),
            locator.getAnalytics(), locator.getEventTracker(), locator.getAdapterInfoProvider(), SdkCore(),
            locator.getConsentManager(), locator.getDeviceInfo())
        ad.load(rewardedLoadListener)
        assertEquals(listOf("failed SDK_NOT_INITIALIZED: The SDK is not initialized."), calls)
        // No configuration request reaches the server while initialization is missing.
        assertTrue(server.configurationRequests.isEmpty())
    }

    @Test
    fun configurationFailuresAreNetworkErrors() {
        val unknown = RewardedAd(activity, "unknown-unit")
        unknown.load(rewardedLoadListener)
        // Waiting after each load keeps the two failure lines in a fixed order.
        await { calls.size == 1 }
        // An interstitial on the rewarded unit gets the incorrect-format error.
        InterstitialAd(activity, REWARDED_UNIT).load(interstitialLoadListener)
        await { calls.size == 2 }
        assertEquals(listOf("failed NETWORK_ERROR: Requested Ad Unit was not found.",
            "failed NETWORK_ERROR: Requested Ad Unit has incorrect format."), calls)
        assertEquals(AdState.UNLOADED, unknown.getAdState())

        // With the server closed the post fails, and only the start of the message is fixed.
        server.close()
        RewardedAd(activity, REWARDED_UNIT).load(rewardedLoadListener)
        await { calls.size == 3 }
        assertTrue(calls[2], calls[2].startsWith("failed NETWORK_ERROR: Failed to fetch Ad Unit due to connectivity issues"))
    }

    @Test
    fun waterfallMovesPastPlacementsWithoutFill() {
        // The first interstitial placement won't fill, so the second line item loads.
        StandInAdapter.noFill += "interstitial-placement-1"
        val ad = InterstitialAd(activity, INTERSTITIAL_UNIT)
        ad.load(interstitialLoadListener)
        await { calls.isNotEmpty() }
        assertEquals(listOf("loaded"), calls)
        assertEquals("line-item-i2", ad.networkInstanceId.get())

        // The rewarded unit's last line item names a network that has no adapter installed.
        StandInAdapter.noFill += listOf("rewarded-placement-1", "rewarded-placement-2")
        val rewarded = RewardedAd(activity, REWARDED_UNIT)
        rewarded.load(rewardedLoadListener)
        // Two calls: the interstitial's loaded line, then the rewarded failure.
        await { calls.size == 2 }
        assertEquals("failed NO_FILL: No ad network filled $REWARDED_UNIT.", calls[1])
        assertEquals(AdState.UNLOADED, rewarded.getAdState())
    }

    @Test
    fun nullListenersThrowAndShowBeforeLoadCallsNoListener() {
        val rewarded = RewardedAd(activity, REWARDED_UNIT)
        val interstitial = InterstitialAd(activity, INTERSTITIAL_UNIT)
        // A null listener throws IllegalArgumentException for both load and show.
        assertThrows(IllegalArgumentException::class.java) { rewarded.load(null) }
        assertThrows(IllegalArgumentException::class.java) { rewarded.show(null) }
        assertThrows(IllegalArgumentException::class.java) { interstitial.loadAd(null) }
        assertThrows(IllegalArgumentException::class.java) { interstitial.show(null) }

        // Show before load calls neither listener and keeps the state UNLOADED.
        rewarded.show(rewardedShowListener)
        interstitial.show(interstitialShowListener)
        assertTrue(calls.isEmpty())
        assertEquals(AdState.UNLOADED, rewarded.getAdState())
    }
}
