/*
 * Wraps the single internal ServiceLocator and builds one wrapper object for each part it hands
 * out. Each getter returns that same object, except getExecutor, which asks the internal locator
 * on every call. The parts are created together when the companion's instance is first built. Both
 * trackers are given whatever the internal locator's getEventSender returns.
 */
package mediation.sdk.core

import mediation.sdk.core.adapters.AdapterLoader
import mediation.sdk.core.config.ConfigService
import mediation.sdk.core.device.DeviceInfo
import mediation.sdk.core.tracking.AdEventTracker
import mediation.sdk.core.tracking.AnalyticsReporter

/**
 * Hands out the internal locator's parts, or their views under the interstitial's names.
 */
class ServiceLocator private constructor(private val locator: mediation.sdk.internal.ServiceLocator) {
    private val configService = ConfigService(locator.getConfigurationRequester())
    private val adEventTracker = AdEventTracker(locator.getEventSender())
    private val analyticsReporter = AnalyticsReporter(locator.getEventSender())
    private val metadataProvider = MetadataProvider()
    private val sdkManager = SdkManager(locator.getSdk())
    private val adapterLoader = AdapterLoader()
    private val deviceInfo = DeviceInfo()

    fun getConfigService() = configService

    fun getExecutor() = locator.getExecutor()

    fun getAdEventTracker() = adEventTracker

    fun getAnalyticsReporter() = analyticsReporter

    fun getMetadataProvider() = metadataProvider

    fun getSdkManager() = sdkManager

    fun getAdapterLoader() = adapterLoader

    fun getDeviceInfo() = deviceInfo

    companion object {
        val instance = ServiceLocator(mediation.sdk.internal.ServiceLocator.instance)
    }
}
