/*
 * Builds one process-wide set of SDK parts, held in instance, and returns the same objects on
 * every call. The event sender posts on the shared executor, and analytics and the event tracker
 * both send through that one sender.
 */
package mediation.sdk.internal

import mediation.sdk.internal.config.ConfigurationRequester
import mediation.sdk.internal.consent.ConsentManager
import mediation.sdk.internal.device.DeviceInfo
import mediation.sdk.internal.tracking.AdAnalytics
import mediation.sdk.internal.tracking.AdEventTracker
import mediation.sdk.internal.tracking.EventSender

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Creates each of the SDK's parts once.
 */
class ServiceLocator private constructor() {
    /**
     * Initializers run top to bottom, so the executor and the sender must stay declared before the
     * parts built from them.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private val eventSender = EventSender(executor)
    private val configurationRequester = ConfigurationRequester()
    private val analytics = AdAnalytics(eventSender)
    private val eventTracker = AdEventTracker(eventSender)
    private val adapterInfoProvider = AdapterInfoProvider()
    private val sdk = SdkCore()
    private val consentManager = ConsentManager()
    private val deviceInfo = DeviceInfo()

    fun getExecutor() = executor

    fun getEventSender() = eventSender

    fun getConfigurationRequester() = configurationRequester

    fun getAnalytics() = analytics

    fun getEventTracker() = eventTracker

    fun getAdapterInfoProvider() = adapterInfoProvider

    fun getSdk() = sdk

    fun getConsentManager() = consentManager

    fun getDeviceInfo() = deviceInfo

    companion object {
        val instance = ServiceLocator()
    }
}
