/*
 * Runs the load and show cycle for a single rewarded ad unit. load() waits for SDK initialization,
 * then loadAd claims the loading state and queues requestAd on the executor. requestAd fetches and
 * checks the ad unit configuration, and onConfigurationReceived builds a waterfall and hands it to
 * AdLoader. The loader's callbacks store the winning mediation ad, its source, network and usage
 * type in atomic fields and fill the shared impression builder, and show() later reads all of
 * these. AdStateHolder gates each entry point, every load failure resets the state to UNLOADED,
 * and the timing fields are cleared to 0 once analytics has received them.
 */
package com.unity3d.mediation

import android.app.Activity
import android.os.SystemClock

import com.unity3d.mediation.errors.LoadError
import com.unity3d.mediation.errors.SdkInitializationError
import com.unity3d.mediation.errors.ShowError
import com.unity3d.mediation.instantiationservice.v1.proto.Enums
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk
import com.unity3d.mediation.logger.Logger
import com.unity3d.mediation.mediationadapter.AdNetwork
import com.unity3d.mediation.mediationadapter.rewarded.IMediationRewardedAd

import mediation.sdk.internal.AdActivityHolder
import mediation.sdk.internal.AdapterInfoProvider
import mediation.sdk.internal.LoadException
import mediation.sdk.internal.RewardedShowListenerAdapter
import mediation.sdk.internal.SdkCore
import mediation.sdk.internal.ServiceLocator
import mediation.sdk.internal.WaterfallBuilder
import mediation.sdk.internal.config.AdNetworkNames
import mediation.sdk.internal.config.AdapterInfo
import mediation.sdk.internal.config.ConfigurationRequester
import mediation.sdk.internal.consent.ConsentManager
import mediation.sdk.internal.device.DeviceInfo
import mediation.sdk.internal.loading.AdLoadListener
import mediation.sdk.internal.loading.AdLoader
import mediation.sdk.internal.loading.AdSourceMetadata
import mediation.sdk.internal.state.AdStateHolder
import mediation.sdk.internal.tracking.AdAnalytics
import mediation.sdk.internal.tracking.AdEventTracker
import mediation.sdk.internal.tracking.AdUnitConfiguration
import mediation.sdk.internal.tracking.ResponseAdUnitConfiguration
import mediation.sdk.internal.tracking.events.proto.model.DiagnosticAdUnitFormat

import java.io.IOException
import java.math.BigDecimal
import java.util.ArrayList
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicReference

/**
 * Rewarded ad
 */
class RewardedAd {
    /**
     * Set by the loader's onAdLoaded callback, which can run on a thread other than the one that
     * calls show(). show() treats null as "not loaded" and reports AD_NOT_LOADED.
     */
    private val mediationAd = AtomicReference<IMediationRewardedAd>()
    private val mediationAdName = AtomicReference<String>()
    private val adNetwork = AtomicReference<AdNetwork>()
    private val usageType = AtomicReference<Enums.UsageType>()
    /**
     * Set in requestAd only after the configuration response passes the ad-unit and format checks.
     * show(), the loader callbacks and loader.load all call getId() on the stored value.
     */
    private val adUnitConfig = AtomicReference<AdUnitConfiguration>()
    /**
     * Copied from the configuration response in onConfigurationReceived and passed by value to
     * each RewardedShowListenerAdapter built in show().
     */
    @Volatile
    private var impressionReportingEnabled = false
    /**
     * Elapsed-realtime timestamp taken in loadAd. Every load outcome passes it to analytics as the
     * start time and then resets it to 0, including success, waterfall failure and both exception
     * paths.
     */
    private var loadStartTime: Long = 0
    /**
     * Written on the loader callback path and read and cleared in show(), which can run on another
     * thread.
     */
    @Volatile
    private var loadedTime: Long = 0
    /**
     * A fresh UUID string is stored on each accepted load. The same value tags every tracker event
     * for that load and for the following show, until the next loadAd replaces it.
     */
    private var requestId: AtomicReference<String> = AtomicReference()
    private val activity: Activity
    private val adUnitId: String
    private val adStateHolder: AdStateHolder
    private val activityHolder: AdActivityHolder
    /**
     * Filled in two stages. onConfigurationReceived sets the ad-unit and configuration fields, and
     * onAdLoaded adds the per-ad source and revenue fields. show() then passes the same builder to
     * the show listener adapter.
     */
    private val impressionDataBuilder: ImpressionData.Builder
    private val packageName: String
    private val requester: ConfigurationRequester
    private val executor: ExecutorService
    private val analytics: AdAnalytics
    private val eventTracker: AdEventTracker
    private val adapterInfoProvider: AdapterInfoProvider
    private val sdk: SdkCore
    private val loader: AdLoader
    private val consentManager: ConsentManager
    private val deviceInfo: DeviceInfo

    /**
     * Constructor with explicit dependencies.
     *
     * @param activity Current activity
     * @param adUnitId Ad Unit ID from the dashboard
     */
    constructor(activity: Activity,
                adUnitId: String,
                adUnitFetcher: ConfigurationRequester,
                executor: ExecutorService,
                analytics: AdAnalytics,
                eventTracker: AdEventTracker,
                adapterInfoProvider: AdapterInfoProvider,
                sdk: SdkCore,
                consentManager: ConsentManager,
                deviceInfo: DeviceInfo) {
        this.activity = activity
        this.adUnitId = adUnitId
        this.requester = adUnitFetcher
        this.executor = executor
        this.analytics = analytics
        this.eventTracker = eventTracker
        this.adapterInfoProvider = adapterInfoProvider
        this.sdk = sdk
        this.consentManager = consentManager
        this.deviceInfo = deviceInfo
        // This call runs before the remaining fields are assigned. It works because getSdkId only
        // needs sdk, which is already assigned above.
        analytics.reportAdUnitCreated(getSdkId(), DiagnosticAdUnitFormat.AD_UNIT_FORMAT_REWARDED, adUnitId)
        adStateHolder = AdStateHolder(adUnitId)
        activityHolder = AdActivityHolder(activity)
        loader = AdLoader(executor, analytics)
        impressionDataBuilder = ImpressionData.Builder()
        // Read once here and later passed by value into the background requestAd task.
        packageName = activity.packageName
    }

    /**
     * Creates a rewarded ad with the default dependencies.
     *
     * @param activity Current activity
     * @param adUnitId Ad Unit ID from the dashboard
     */
    constructor(activity: Activity, adUnitId: String) : this(activity,
                                                            adUnitId,
                                                             ServiceLocator.instance.getConfigurationRequester(),
                                                             ServiceLocator.instance.getExecutor(),
                                                             ServiceLocator.instance.getAnalytics(),
                                                             ServiceLocator.instance.getEventTracker(),
                                                             ServiceLocator.instance.getAdapterInfoProvider(),
                                                             ServiceLocator.instance.getSdk(),
                                                             ServiceLocator.instance.getConsentManager(),
                                                             ServiceLocator.instance.getDeviceInfo())

    /**
     * Checks if ad is ready to be shown.
     *
     * @return the current ad state
     */
    fun getAdState(): AdState {
        // Returns whatever state AdStateHolder currently holds, as last set by the load, show or
        // failure paths in this class.
        return adStateHolder.adState.get()
    }

    /**
     * The listener is rejected with an exception when null. A show is only attempted when
     * AdStateHolder accepts the transition through beginShowing.
     */
    fun show(listener: IRewardedAdShowListener?) {
        if (listener == null) {
            throw IllegalArgumentException("You must pass in a valid IRewardedShowListener.")
        }
        // When beginShowing returns false, the method returns without any callback or event, so
        // the caller gets no failure notice.
        if (adStateHolder.beginShowing()) {
            eventTracker.trackShow(sdk.getGameId(), adUnitId, requestId.get(), sdk.getInstallationId())
            // A null ad here means no successful onAdLoaded has stored an ad, even though the
            // state allowed a show.
            if (mediationAd.get() != null) {
                // Convert the client listener to an adapter friendly one with access to ads event data.
                val showListener = RewardedShowListenerAdapter(this,
                                  listener,
                                  eventTracker,
                                  analytics,
                                  mediationAdName.get(),
                                  adNetwork.get(),
                                  adUnitId,
                                  sdk.getGameId(),
                                  impressionDataBuilder,
                                  adUnitConfig.get(),
                                  impressionReportingEnabled,
                                  requestId.get(),
                                  usageType.get(),
                                  sdk.getInstallationId(),
                                  activity)
                // The mediation ad receives the wrapped listener, so the adapter's events carry
                // the request ID, configuration, impression data and usage type captured at this
                // moment.
                mediationAd.get().show(activity, showListener)
                analytics.reportShowRequested(sdk.getGameId(),
                             DiagnosticAdUnitFormat.AD_UNIT_FORMAT_REWARDED,
                             adUnitId,
                             adUnitConfig.get().getId(),
                             adNetwork.get(),
                             usageType.get(),
                             loadedTime)
                // Cleared after reporting, so a later show reports 0 unless a new load has
                // completed in between.
                loadedTime = 0
            } else {
                analytics.reportShowFailed(sdk.getGameId(),
                             DiagnosticAdUnitFormat.AD_UNIT_FORMAT_REWARDED,
                             adUnitId,
                             adUnitConfig.get().getId(),
                             mediationAdName.get(),
                             adNetwork.get(),
                             usageType.get(),
                             ShowError.AD_NOT_LOADED)
                // The state is reset before the listener is called, so getAdState() inside
                // onRewardedFailedShow already returns UNLOADED. Note that this path calls the
                // listener on the caller's thread, with no runOnUiThread.
                adStateHolder.setState(AdState.UNLOADED)
                listener.onRewardedFailedShow(this,
                                              ShowError.AD_NOT_LOADED,
                                              "Ad failed to show because the mediation ad was null.")
            }
        }
    }


    /**
     * Called from load() once the SDK has initialized. The listener is checked here as well, and a
     * null one throws IllegalArgumentException.
     */
    fun loadAd(listener: IRewardedAdLoadListener?) {
        if (listener == null) {
            throw IllegalArgumentException("You must pass in a valid IRewardedLoadListener.")
        }
        // A rejected beginLoading, such as a second load while one is in progress, returns
        // silently without calling the listener.
        if (adStateHolder.beginLoading()) {
            loadStartTime = SystemClock.elapsedRealtime()
            requestId.set(UUID.randomUUID().toString())
            eventTracker.trackLoadRequested(sdk.getGameId(), adUnitId, requestId.get(), sdk.getInstallationId())
            analytics.reportLoadRequested(sdk.getGameId(),
                         DiagnosticAdUnitFormat.AD_UNIT_FORMAT_REWARDED,
                         adUnitId)
            // Adapter information is collected on the calling thread. Only the resulting list is
            // handed to the background task.
            val adapterInfos: ArrayList<AdapterInfo> = adapterInfoProvider.getAdapterInfos()
            // DataPrivacy.getConsentMap is evaluated inside this lambda, so it runs on the
            // executor thread when the task starts, not when loadAd is called.
            executor.submit {
                requestAd(sdk.getGameId(),
                          adUnitId,
                          packageName,
                          adapterInfos,
                          listener,
                          DataPrivacy.getConsentMap(activity))
            }
            // The consent check is a separate task, and requestAd does not wait for it. Which task
            // runs first depends on the executor.
            executor.submit { consentManager.checkConsent(activity) }
        }
    }

    // Starts the business logic for retrieving config and loading ads
    fun requestAd(
            gameId: String,
            adUnitId: String,
            packageName: String,
            adapterInfos: ArrayList<AdapterInfo>,
            listener: IRewardedAdLoadListener,
            dataPrivacyMap: Map<DataPrivacyLaw, ConsentStatus>) {
        // Runs on the executor. Every failure before the loader takes over ends in one of the two
        // catch blocks, which set UNLOADED, post the failure to the UI thread, log it and report
        // it.
        try {
            val configurationResponse =
                    fetchConfiguration(gameId, adUnitId, packageName, adapterInfos, dataPrivacyMap)
            Logger.finer(configurationResponse.toString())
            // A response without an ad unit is turned into a LoadException, so it is reported as
            // NETWORK_ERROR like a connectivity failure.
            val adUnit = configurationResponse.takeIf { it.hasAdUnit() }?.adUnit
                    ?: throw LoadException("Requested Ad Unit was not found.")
            // A response for a non-rewarded ad unit is also rejected as a LoadException. In that
            // case adUnitConfig is never set for this request.
            if (!adUnit.adUnitFormat.equals(Enums.AdUnitFormat.REWARDED)) {
                throw LoadException("Requested Ad Unit has incorrect format.")
            }
            eventTracker.trackConfigurationReceived(gameId, adUnitId, requestId.get(), sdk.getInstallationId())
            // Stored before onConfigurationReceived, which reads both its parameter and
            // adUnitConfig.get() and relies on the two matching.
            adUnitConfig.set(ResponseAdUnitConfiguration(configurationResponse))
            onConfigurationReceived(listener, configurationResponse, adUnitConfig.get())
        } catch (e: LoadException) {
            adStateHolder.setState(AdState.UNLOADED)
            activity.runOnUiThread {
                listener.onRewardedFailedLoad(this,
                                              LoadError.NETWORK_ERROR,
                                              e.message)
            }
            Logger.severe("Exception raised while retrieving the Ad Unit Configuration: $e")
            // A fixed all-zero ID string is passed here, where the later paths pass
            // adUnitConfig.get().getId(), because the configuration may not have been stored yet.
            analytics.reportLoadFailed(sdk.getGameId(),
                         DiagnosticAdUnitFormat.AD_UNIT_FORMAT_REWARDED,
                         this.adUnitId,
                         "00000000-0000-0000-0000-000000000000",
                         LoadError.NETWORK_ERROR,
                         loadStartTime)
            loadStartTime = 0
        } catch (e: Exception) {
            adStateHolder.setState(AdState.UNLOADED)
            activity.runOnUiThread {
                listener.onRewardedFailedLoad(this,
                                              LoadError.UNKNOWN,
                                              "Unknown error occurred while making load request in ad unit")
            }
            Logger.severe("Unknown error occurred while making load request in ad unit: ", e)
            analytics.reportLoadFailed(sdk.getGameId(),
                         DiagnosticAdUnitFormat.AD_UNIT_FORMAT_REWARDED,
                         this.adUnitId,
                         "00000000-0000-0000-0000-000000000000",
                         LoadError.UNKNOWN,
                         loadStartTime)
            loadStartTime = 0
        }
    }

    /**
     * Fills the configuration-level impression fields, builds the waterfall from the same
     * response, and starts the loader. All later load events arrive through the anonymous listener
     * below.
     */
    fun onConfigurationReceived(listener: IRewardedAdLoadListener,
                                        configurationResponse: Sdk.ConfigurationResponse,
                                        adConfig: AdUnitConfiguration) {
        impressionDataBuilder.adUnitId = adUnitId
        impressionDataBuilder.deviceInfo = deviceInfo.getInfo()
        impressionDataBuilder.countryCode = configurationResponse.isoCountryCode
        impressionDataBuilder.setAdUnitFormat(configurationResponse.adUnit.adUnitFormat)
        impressionDataBuilder.adUnitName = configurationResponse.adUnit.adUnitName
        impressionDataBuilder.configurationId = adConfig.getId()
        // Stored before the loader starts, so every show that follows this load sees this
        // response's setting.
        impressionReportingEnabled = configurationResponse.enableImpressionReporting
        val waterfall = WaterfallBuilder(configurationResponse).build()
        eventTracker.trackWaterfallStarted(adUnitConfig.get(),
                        sdk.getGameId(),
                        adUnitId,
                        requestId.get(),
                        sdk.getInstallationId())
        // loader.load receives the listener, the activity holder, the waterfall, the configuration
        // ID, the game ID, the ad unit ID and LOAD_TIMEOUT. AdLoader was built with the same
        // executor and analytics objects.
        loader.load(object : AdLoadListener<IMediationRewardedAd> {
            override fun onAdLoaded(ad: IMediationRewardedAd?,
                           adSource: String?,
                           adNetwork: AdNetwork?,
                           adMetaData: AdSourceMetadata?,
                           usageType: Enums.UsageType?) {
                // The ad and its metadata are stored before the state becomes LOADED, so a show
                // triggered from onRewardedLoaded finds them set.
                mediationAd.set(ad)
                mediationAdName.set(adSource)
                this@RewardedAd.adNetwork.set(adNetwork)
                this@RewardedAd.usageType.set(usageType)
                impressionDataBuilder.sourceId = adMetaData!!.sourceId
                // Revenue is converted from micros to units. For example, 2500000 micros becomes
                // 2.5, which is written as "2.5", and 10 micros becomes 1.0E-5, which
                // toPlainString writes as "0.000010" instead of in exponent form.
                impressionDataBuilder.revenue = BigDecimal.valueOf(adMetaData.revenueMicros / 1000000.0).toPlainString()
                impressionDataBuilder.revenueMicros = adMetaData.revenueMicros.toString()
                impressionDataBuilder.adSourceName = AdNetworkNames.nameOf(adMetaData.network)
                impressionDataBuilder.placementId = adMetaData.placementId
                impressionDataBuilder.placementName = adMetaData.placementName
                impressionDataBuilder.accuracy = adMetaData.accuracy.valueDescriptor.name
                impressionDataBuilder.adSourceInstance = ad!!.getAdSourceInstance()
                impressionDataBuilder.currency = adMetaData.currency.valueDescriptor.name
                // Kept until show() reports it with the show request, then reset to 0 there. It is
                // written before LOADED, so a show from onRewardedLoaded reports it.
                loadedTime = SystemClock.elapsedRealtime()
                // The state is set first, then onRewardedLoaded is posted to the UI thread.
                // Tracking and analytics below run on the callback thread and may finish after the
                // listener has been called.
                adStateHolder.setState(AdState.LOADED)
                activity.runOnUiThread { listener.onRewardedLoaded(this@RewardedAd) }
                eventTracker.trackAdapterLoaded(adSource,
                                adNetwork,
                                adConfig,
                                sdk.getGameId(),
                                adUnitId,
                                requestId.get(),
                                usageType,
                                sdk.getInstallationId())
                // This report consumes loadStartTime, and the next line clears it.
                analytics.reportAdLoaded(sdk.getGameId(),
                             DiagnosticAdUnitFormat.AD_UNIT_FORMAT_REWARDED,
                             adUnitId,
                             adUnitConfig.get().getId(),
                             adNetwork,
                             this@RewardedAd.usageType.get(),
                             loadStartTime)
                loadStartTime = 0
            }

            // Reached when the loader reports a load failure. Per-adapter failures are tracked
            // separately in onAdapterLoadFailed.
            override fun onAdFailedToLoad(loadError: LoadError, errorMessage: String) {
                eventTracker.trackWaterfallFailed(adConfig,
                                sdk.getGameId(),
                                adUnitId,
                                requestId.get(),
                                sdk.getInstallationId())
                analytics.reportLoadFailed(sdk.getGameId(),
                             DiagnosticAdUnitFormat.AD_UNIT_FORMAT_REWARDED,
                             adUnitId,
                             adUnitConfig.get().getId(),
                             loadError,
                             loadStartTime)
                // Like the success path, the state changes before the listener is posted, so the
                // listener sees UNLOADED.
                adStateHolder.setState(AdState.UNLOADED)
                activity.runOnUiThread {
                    listener.onRewardedFailedLoad(this@RewardedAd,
                                                  loadError,
                                                  errorMessage)
                }
                loadStartTime = 0
            }

            // Only records tracking for each adapter attempt. It changes no state and calls no
            // listener.
            override fun onAdapterLoadStarted(adSource: String?, adNetwork: AdNetwork?, usageType: Enums.UsageType?) {
                eventTracker.trackAdapterLoadStarted(adSource,
                                adNetwork,
                                adConfig,
                                sdk.getGameId(),
                                adUnitId,
                                requestId.get(),
                                usageType,
                                sdk.getInstallationId())
            }

            override fun onAdapterLoadFailed(adSource: String?,
                           adNetwork: AdNetwork?,
                           usageType: Enums.UsageType?) {
                eventTracker.trackAdapterLoadFailed(adSource,
                                adNetwork,
                                adConfig,
                                sdk.getGameId(),
                                adUnitId,
                                requestId.get(),
                                usageType,
                                sdk.getInstallationId())
            }
        },
                    activityHolder,
                    waterfall,
                    adUnitConfig.get().getId(),
                    sdk.getGameId(),
                    adUnitId,
                    LOAD_TIMEOUT)
    }

    /**
     * Only IOException is converted to LoadException, along with a configuration-failed event. Any
     * other exception from the requester propagates to requestAd's generic catch and ends as
     * UNKNOWN.
     */
    @Throws(LoadException::class)
    fun fetchConfiguration(
            gameId: String,
            adUnitId: String,
            packageName: String,
            adapterInfos: ArrayList<AdapterInfo>,
            dataPrivacyMap: Map<DataPrivacyLaw, ConsentStatus>): Sdk.ConfigurationResponse {
        try {
            // The request event is tracked under the requestId set by loadAd, so this method
            // expects loadAd to have run first.
            eventTracker.trackConfigurationRequest(gameId, adUnitId, requestId.get(), sdk.getInstallationId())
            return requester.requestConfiguration(gameId, adUnitId, packageName, adapterInfos, dataPrivacyMap,
                    sdk.getInstallationId())
        } catch (e: IOException) {
            eventTracker.trackConfigurationFailed(gameId, adUnitId, requestId.get(), sdk.getInstallationId())
            throw LoadException("Failed to fetch Ad Unit due to connectivity issues: " + e.message, e)
        }
    }

    /**
     * Gets Ad Unit Id for this ad
     *
     * @return Ad Unit Id for this ad
     */
    fun getAdUnitId(): String {
        return adUnitId
    }

    /**
     * Loads ads asynchronously.
     * Once ads are loaded, the IRewardedAdLoadListener::onRewardedLoaded callback is invoked.
     *
     * @param listener Listener to call once loadAd is completed
     */
    fun load(listener: IRewardedAdLoadListener?) {
        // loadAd runs inside the initialization callback, on whatever thread awaitInitialization
        // uses to deliver it.
        sdk.awaitInitialization(object : IInitializationListener {
            override fun onInitializationComplete() {
                loadAd(listener)
            }

            override fun onInitializationFailed(error: SdkInitializationError, errorMessage: String) {
                // This failure is delivered directly on the callback thread, unlike the load
                // failures posted through runOnUiThread. The state is not changed on this path.
                listener!!.onRewardedFailedLoad(this@RewardedAd,
                                              LoadError.SDK_NOT_INITIALIZED,
                                              errorMessage)
            }
        })
    }

    // Convenience method to get the game ID the SDK has been initialized with
    fun getSdkId(): String {
        // Also called from the constructor, where it relies on sdk already being assigned.
        return sdk.getGameId()
    }

    companion object {
        /**
         * Passed to loader.load as its timeout argument on every load.
         */
        private const val LOAD_TIMEOUT = 30000L
    }
}
