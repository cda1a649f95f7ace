/*
 * Base for the SDK tests under Robolectric. Before each test it starts StandInServer on sample
 * data files, points Server at its address, resets StandInAdapter's static state, builds an
 * activity and initializes the SDK, failing the test if that fails. Its listeners turn each
 * callback into one line in calls, such as "failed NO_FILL: ...". The helpers wait on the main
 * looper and check the requests and events the server recorded.
 */
package com.unity3d.mediation

import android.app.Activity
import android.os.Looper

import com.unity3d.mediation.errors.LoadError
import com.unity3d.mediation.errors.SdkInitializationError
import com.unity3d.mediation.errors.ShowError
import com.unity3d.mediation.stubs.StandInAdapter
import com.unity3d.mediation.stubs.StandInServer

import mediation.sdk.internal.Server
import mediation.sdk.internal.ServiceLocator

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Starts the stand-in server on the sample data, points the SDK at it, initializes the SDK and
 * records every listener call as one line.
 */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTest {
    lateinit var server: StandInServer
    lateinit var activity: Activity
    /**
     * A copy-on-write list, so it can be read while another thread appends.
     */
    val calls = CopyOnWriteArrayList<String>()
    var impressionData: ImpressionData? = null

    @Before
    fun startServerAndSdk() {
        server = StandInServer(File("stubs/sample-data"))
        // Set before initialize, since Server reads this property on every post.
        System.setProperty(Server.ADDRESS_PROPERTY, server.address)
        // StandInAdapter keeps static state, so each test clears it.
        StandInAdapter.noFill.clear()
        StandInAdapter.consent = null
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        MediationSdk.initialize(activity, GAME_ID, object : IInitializationListener {
            override fun onInitializationComplete() {}

            override fun onInitializationFailed(error: SdkInitializationError, errorMessage: String) = fail(errorMessage)
        })
    }

    @After
    fun stopServer() = server.close()

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    fun await(condition: () -> Boolean) {
        // Ten seconds from now; running past it fails the test and reports the calls so far.
        val deadline = System.currentTimeMillis() + 10000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) fail("timed out; calls so far: $calls")
            // Runs the tasks posted to the main looper, which Robolectric otherwise leaves
            // pending.
            shadowOf(Looper.getMainLooper()).idle()
            // Gives background threads time to make progress between checks.
            Thread.sleep(10)
        }
    }

    /** Checks the one configuration request that the server got, and the consent the stand-in adapter got. */
    fun assertRequestedWithConsent(adUnitId: String, law: DataPrivacyLaw, status: ConsentStatus) {
        // single() fails unless exactly one configuration request arrived.
        val request = server.configurationRequests.single()
        assertEquals(listOf(GAME_ID, adUnitId, activity.packageName, ServiceLocator.instance.getSdk().getInstallationId()),
            listOf(request.gameId, request.adUnitId, request.packageName, request.installationId))
        // A random UUID string is 36 characters long.
        assertEquals(36, request.installationId.length)
        // Only the STANDIN adapter, with its version, is listed.
        assertEquals(listOf("STANDIN ${StandInAdapter.VERSION}"), request.adaptersList.map { "${it.network} ${it.version}" })
        // The request carries enum names, while the adapter gets the enum values.
        assertEquals(mapOf(law.name to status.name), request.consentMap)
        assertEquals(mapOf(law to status), StandInAdapter.consent)
    }

    fun awaitLoadAndShowEvents() =
        await { server.eventNames().containsAll(listOf("loadRequest", "adLoaded", "adapterLoaded", "show", "showRequested")) }

    /**
     * Each listener records a short line, and failures include the error and the message.
     */
    val rewardedLoadListener = object : IRewardedAdLoadListener {
        override fun onRewardedLoaded(ad: RewardedAd) {
            calls += "loaded"
        }

        override fun onRewardedFailedLoad(ad: RewardedAd, error: LoadError, msg: String?) {
            calls += "failed $error: $msg"
        }
    }

    val rewardedShowListener = object : IRewardedAdShowListener {
        override fun onRewardedShowed(ad: RewardedAd, impressionData: ImpressionData?) {
            calls += "showed"
            // Kept so tests can check every field of the impression data after show.
            this@SdkTest.impressionData = impressionData
        }

        override fun onRewardedClosed(ad: RewardedAd) {
            calls += "closed"
        }

        override fun onRewardedFailedShow(ad: RewardedAd, error: ShowError, msg: String) {
            calls += "failed show $error: $msg"
        }

        override fun onUserRewarded(ad: RewardedAd) {
            calls += "rewarded"
        }
    }

    val interstitialLoadListener = object : IInterstitialAdLoadListener {
        override fun onInterstitialLoaded(ad: InterstitialAd) {
            calls += "loaded"
        }

        override fun onInterstitialFailedLoad(ad: InterstitialAd, error: LoadError, msg: String?) {
            calls += "failed $error: $msg"
        }
    }

    val interstitialShowListener = object : IInterstitialAdShowListener {
        override fun onInterstitialShowed(ad: InterstitialAd, impressionData: ImpressionData?) {
            calls += "showed"
            this@SdkTest.impressionData = impressionData
        }

        override fun onInterstitialClosed(ad: InterstitialAd) {
            calls += "closed"
        }

        override fun onInterstitialFailedShow(ad: InterstitialAd, error: ShowError, msg: String) {
            calls += "failed show $error: $msg"
        }
    }

    companion object {
        /**
         * Ids that the tests expect the sample data to configure; "unknown-unit" is expected to be
         * missing.
         */
        const val GAME_ID = "sample-game"
        const val REWARDED_UNIT = "rewarded-unit"
        const val INTERSTITIAL_UNIT = "interstitial-unit"
    }
}
