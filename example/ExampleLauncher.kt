/*
 * Drives ExampleActivity in a Robolectric test. It serves stubs/sample-data, points the SDK at
 * that server through a system property and builds the activity with setup so that onCreate runs.
 * It then pumps the main looper until both ads finish and two showRequested events are recorded,
 * or until 30 seconds pass.
 */
package com.unity3d.mediation.example

import android.os.Looper

import com.unity3d.mediation.stubs.StandInServer

import mediation.sdk.internal.Server

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

import java.io.File

/**
 * Runs [ExampleActivity] under Robolectric against the stand-in server on the sample data, and prints
 * its log. Only on request: mvn -B -ntp test -Dtest=ExampleLauncher
 */
@RunWith(RobolectricTestRunner::class)
class ExampleLauncher {
    @Test
    fun run() {
        StandInServer(File("stubs/sample-data")).use { server ->
            System.setProperty(Server.ADDRESS_PROPERTY, server.address)
            val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
            val deadline = System.currentTimeMillis() + 30000
            while ((activity.adsDone < 2 || server.eventNames().count { it == "showRequested" } < 2) &&
                System.currentTimeMillis() < deadline) {
                // Idling the main looper runs the callbacks posted with runOnUiThread, which is
                // how the show callbacks reach the activity's listeners.
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            println("Example log:")
            ShadowLog.getLogsForTag(ExampleActivity.TAG).forEach { println(it.msg) }
            check(activity.adsDone == 2) { "The example did not finish within 30 seconds." }
        }
    }
}
