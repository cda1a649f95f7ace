/*
 * Drives one mediated interstitial ad unit through loading and showing. loadAd checks the state
 * machine, stamps a new request id and start time, then on the executor fetches the unit's
 * configuration, checks that it is an interstitial unit, fills the impression builder and starts
 * the waterfall loader. The waterfall callback stores the winning ad, instance id, network and
 * usage type in atomic fields before setting LOADED, and show reads those fields to build its show
 * handler. Load failures reset the state to UNLOADED and are posted to the load listener on the UI
 * thread, and each stage also reports analytics keyed by the current request id.
 */
package com.unity3d.mediation

import mediation.sdk.core.AdUnitLoadException
import mediation.sdk.core.InterstitialShowHandler
import mediation.sdk.core.LoadRequestFactory
import mediation.sdk.core.MetadataProvider
import mediation.sdk.core.PrivacyManager
import mediation.sdk.core.SdkManager
import mediation.sdk.core.ServiceLocator
import mediation.sdk.core.adapters.AdapterLoader
import mediation.sdk.core.config.AdapterVersions
import mediation.sdk.core.config.ConfigService
import mediation.sdk.core.config.MetadataEntry
import mediation.sdk.core.device.DeviceInfo
import mediation.sdk.core.loading.AdLoadCallback
import mediation.sdk.core.loading.AdLoader
import mediation.sdk.core.loading.LoadRequest
import mediation.sdk.core.loading.LoadResult
import mediation.sdk.core.loading.WaterfallAdLoader
import mediation.sdk.core.state.AdStateMachine
import mediation.sdk.core.tracking.AdEventTracker
import mediation.sdk.core.tracking.AdUnitConfig
import mediation.sdk.core.tracking.AnalyticsReporter
import mediation.sdk.core.tracking.ResponseAdUnitConfig
import mediation.sdk.core.tracking.proto.event.model.TrackedAdUnitFormat

import android.app.Activity
import android.os.SystemClock

import com.unity3d.mediation.errors.LoadError
import com.unity3d.mediation.errors.SdkInitializationError
import com.unity3d.mediation.errors.ShowError
import com.unity3d.mediation.instantiationservice.v1.proto.Enums
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk
import com.unity3d.mediation.logger.Logger
import com.unity3d.mediation.mediationadapter.AdNetwork
import com.unity3d.mediation.mediationadapter.interstitial.IMediationInterstitialAd

import java.io.IOException
import java.math.BigDecimal
import java.util.ArrayList
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicReference

/**
 * An Interstitial Ad can be used to load and show mediated interstitial ad content.
 */
class InterstitialAd {
    /**
     * Winning adapter ad, written only in onAdLoaded and read by show; it stays null until a load
     * succeeds.
     */
    val adInstance: AtomicReference<IMediationInterstitialAd> = AtomicReference()
    /**
     * Like the two fields after it, this is written only in onAdLoaded, before LOADED is set, so
     * show reads the values of the latest winning load.
     */
    val networkInstanceId: AtomicReference<String> = AtomicReference()
    val adNetwork: AtomicReference<AdNetwork> = AtomicReference()
    val usageType: AtomicReference<Enums.UsageType> = AtomicReference()
    /**
     * Configuration wrapper of the last accepted response, set in handleLoad before
     * applyConfiguration runs; tracking calls and the waterfall load read its configuration id.
     */
    val adUnit: AtomicReference<AdUnitConfig> = AtomicReference()
    /**
     * Written by applyConfiguration on the executor thread and read by show on the caller's
     * thread; volatile makes the latest write visible there.
     */
    @Volatile
    var impressionReportingEnabled: Boolean = false
    /**
     * Elapsed-realtime stamp from loadAd that is passed to trackLoadSucceeded or trackLoadFailed;
     * every load completion path clears it to 0 after tracking.
     */
    var loadStartTime: Long = 0
    /**
     * Stamped in onAdLoaded and handed to trackShowStarted by show, which then clears it to 0.
     */
    @Volatile
    var loadCompletedTime: Long = 0
    /**
     * Replaced by a new random UUID on each accepted loadAd call; the analytics reports for that
     * load and for a following show carry this id.
     */
    var requestId: AtomicReference<String> = AtomicReference()

    val activity: Activity
    val adUnitId: String
    val metadataProvider: MetadataProvider
    val sdkManager: SdkManager
    val executor: ExecutorService
    val adEventTracker: AdEventTracker
    val configService: ConfigService
    val privacyManager: PrivacyManager
    /**
     * beginLoad and beginShow decide whether a call proceeds, and the load paths below end by
     * setting LOADED or UNLOADED.
     */
    val stateMachine: AdStateMachine
    val analyticsReporter: AnalyticsReporter
    /**
     * Declared as AdLoader but always constructed as a WaterfallAdLoader, which applyConfiguration
     * casts it back to.
     */
    val mediationLoader: AdLoader
    val adapterLoader: AdapterLoader
    val impressionBuilder: ImpressionData.Builder
    val deviceInfo: DeviceInfo
    /**
     * Read once from the activity and passed to every configuration fetch.
     */
    val packageName: String

    /**
     * The current state of the InterstitialAd.
     */
    val adState: AdState
        get() {
            // Reads the state machine on each access rather than caching a value.
            return stateMachine.adState.get()
        }

    /**
     * Queried from the SDK manager on every access, so it reflects the id at call time rather than
     * at construction.
     */
    val mediationId: String
        get() = sdkManager.getMediationId()

    /**
     * @param activity An android activity context used to make subsequent calls to the adapter.
     * @param adUnitId  The ad unit id.
     */
    constructor(activity: Activity, adUnitId: String) : this(
        activity,
        adUnitId,
        ServiceLocator.instance.getConfigService(),
        ServiceLocator.instance.getExecutor(),
        ServiceLocator.instance.getAdEventTracker(),
        ServiceLocator.instance.getAnalyticsReporter(),
        ServiceLocator.instance.getMetadataProvider(),
        ServiceLocator.instance.getSdkManager(),
        ServiceLocator.instance.getAdapterLoader(),
        ServiceLocator.instance.getDeviceInfo()
    )

    /**
     * Assigns the injected services, reports the unit's creation, then builds the per-object state
     * machine, privacy manager, waterfall loader and impression builder.
     */
    constructor(
        activity: Activity,
        adUnitId: String,
        configService: ConfigService,
        executor: ExecutorService,
        adEventTracker: AdEventTracker,
        analyticsReporter: AnalyticsReporter,
        metadataProvider: MetadataProvider,
        sdkManager: SdkManager,
        adapterLoader: AdapterLoader,
        deviceInfo: DeviceInfo
    ) {
        this.configService = configService
        this.executor = executor
        this.adEventTracker = adEventTracker
        this.analyticsReporter = analyticsReporter
        this.activity = activity
        this.adUnitId = adUnitId
        this.metadataProvider = metadataProvider
        this.sdkManager = sdkManager
        this.adapterLoader = adapterLoader
        this.deviceInfo = deviceInfo
        // sdkManager must already be assigned here, because the mediationId getter reads it.
        adEventTracker.trackAdUnitCreated(
            mediationId,
            TrackedAdUnitFormat.AD_UNIT_FORMAT_INTERSTITIAL,
            adUnitId
        )

        stateMachine = AdStateMachine(adUnitId)
        privacyManager = PrivacyManager(activity)
        // The waterfall loader shares the executor that runs handleLoad and the event tracker used
        // elsewhere in this class.
        mediationLoader = WaterfallAdLoader(executor, adEventTracker)
        impressionBuilder = ImpressionData.Builder()
        packageName = activity.packageName
    }

    /**
     * Shows the loaded interstitial ad content from the winning network.
     * If the state does not allow showing, no action will be taken.
     * If no mediation ad is present, the AD_NOT_LOADED error will be sent back to the
     * IInterstitialAdShowListener.
     *
     * @param listener  Callback handler to notify the user of InterstitialAd open or failure.
     */
    fun show(listener: IInterstitialAdShowListener?) {
        // Validate passed in args
        if (listener == null) {
            // A null listener is rejected before beginShow, so the state machine is left
            // unchanged.
            throw IllegalArgumentException("You must pass in a valid IInterstitialShowListener.")
        }

        // When beginShow refuses, the call returns with no listener callback and no tracking.
        if (stateMachine.beginShow()) {
            analyticsReporter.reportShowStarted(
                sdkManager.getMediationId(),
                adUnitId,
                requestId.get(),
                sdkManager.getInstallationId()
            )
            // If no ad is stored, the else branch reports AD_NOT_LOADED instead of showing.
            if (adInstance.get() != null) {
                // Snapshots the latest load's instance id, network, unit config, usage type,
                // request id and reporting flag into the handler at the moment show is called.
                val showListener =
                    InterstitialShowHandler(
                        this,
                        listener,
                        analyticsReporter,
                        adEventTracker,
                        networkInstanceId.get(),
                        adNetwork.get(),
                        adUnitId,
                        mediationId,
                        impressionBuilder,
                        adUnit.get(),
                        impressionReportingEnabled,
                        requestId.get(),
                        usageType.get(),
                        sdkManager.getInstallationId(),
                        activity
                    )
                // The adapter's show is started before trackShowStarted runs.
                adInstance.get().show(activity, showListener)
                // Passes the completion time stored by onAdLoaded; because it is cleared right
                // after, a second show of the same load would pass 0.
                adEventTracker.trackShowStarted(
                    sdkManager.getMediationId(),
                    TrackedAdUnitFormat.AD_UNIT_FORMAT_INTERSTITIAL,
                    adUnitId,
                    adUnit.get().getConfigurationId(),
                    adNetwork.get(),
                    usageType.get(),
                    loadCompletedTime
                )
                loadCompletedTime = 0
            } else {
                // Notify app that show has failed because the ad was null
                adEventTracker.trackShowFailed(
                    sdkManager.getMediationId(),
                    TrackedAdUnitFormat.AD_UNIT_FORMAT_INTERSTITIAL,
                    adUnitId,
                    adUnit.get().getConfigurationId(),
                    networkInstanceId.get(),
                    adNetwork.get(),
                    usageType.get(),
                    ShowError.AD_NOT_LOADED
                )
                // The state returns to UNLOADED before the listener is called synchronously, so
                // the callback already sees the reset state.
                stateMachine.setState(AdState.UNLOADED)
                listener.onInterstitialFailedShow(
                    this,
                    ShowError.AD_NOT_LOADED,
                    "Ad failed to show because the mediation ad was null."
                )
            }
        }
    }

    /**
     * Loads the content that will be shown to the end user.
     * The IInterstitialAdLoadListener is notified when loading has finished
     * or, through onInterstitialFailedLoad(), when it has failed.
     *
     * @param listener  Callback handler to notify the user of InterstitialAd load or failure.
     */
    fun loadAd(listener: IInterstitialAdLoadListener?) {
        // Validate passed in args
        listener ?: run {
            // A null listener is rejected before beginLoad, so the state, request id and start
            // time stay unchanged.
            throw IllegalArgumentException("You must pass in a valid IInterstitialLoadListener.")
        }

        // When beginLoad refuses, the call returns without a callback, tracking or a new request
        // id.
        if (!stateMachine.beginLoad()) return

        // The start time and request id are set before any report or executor task, so every later
        // report of this load carries the same id.
        loadStartTime = SystemClock.elapsedRealtime()
        requestId.set(UUID.randomUUID().toString())
        analyticsReporter.reportLoadStarted(
            sdkManager.getMediationId(),
            adUnitId,
            requestId.get(),
            sdkManager.getInstallationId()
        )
        adEventTracker.trackLoadStarted(
            sdkManager.getMediationId(),
            TrackedAdUnitFormat.AD_UNIT_FORMAT_INTERSTITIAL,
            adUnitId
        )
        // Metadata is collected on the calling thread, before the executor task is submitted.
        val metaDataList =
            metadataProvider.collect()
        // The fetch and the waterfall run on the executor; the mediation id and consent statuses
        // in this argument list are read when the task runs, on the executor thread.
        executor.submit {
            handleLoad(
                sdkManager.getMediationId(),
                adUnitId,
                packageName,
                metaDataList,
                listener,
                DataPrivacy.getConsentStatuses(activity)
            )
        }
        // Preload adapter
        executor.submit { adapterLoader.preload(activity) }
    }

    /**
     * Executor-side body of a load. An AdUnitLoadException (unit missing, wrong format or a
     * connectivity failure) becomes NETWORK_ERROR with its message; any other exception becomes
     * UNKNOWN with a fixed message. Both paths reset the state, post the failure to the UI thread,
     * log it, track it with the start time and then clear that time.
     */
    fun handleLoad(
        mediationId: String,
        adUnitId: String,
        packageName: String,
        metaDataList: ArrayList<MetadataEntry>,
        listener: IInterstitialAdLoadListener,
        consentStatuses: Map<DataPrivacyLaw, ConsentStatus>
    ) {
        try {
            val configurationResponse = fetchAdUnitConfiguration(
                mediationId,
                adUnitId,
                packageName,
                metaDataList,
                consentStatuses
            )
            Logger.finer(configurationResponse.toString())
            // hasAdUnit guards against reading an unset field; a response without a unit yields
            // null and becomes the not-found exception.
            val configAdUnit: Sdk.ConfigurationResponse.AdUnit? = configurationResponse.takeIf { it.hasAdUnit() }?.adUnit
            configAdUnit ?: throw AdUnitLoadException("Requested Ad Unit was not found.")
            // Any format other than INTERSTITIAL fails as an AdUnitLoadException, so the listener
            // receives NETWORK_ERROR with the format message.
            if (!configAdUnit.adUnitFormat.equals(Enums.AdUnitFormat.INTERSTITIAL)) throw AdUnitLoadException("Requested Ad Unit has incorrect format.")

            analyticsReporter.reportConfigurationReceived(
                mediationId,
                adUnitId,
                requestId.get(),
                sdkManager.getInstallationId()
            )
            // adUnit has to be set first, because applyConfiguration reads its configuration id
            // for the impression data, the analytics and the waterfall.
            adUnit.set(ResponseAdUnitConfig(configurationResponse))
            applyConfiguration(listener, configurationResponse, adUnit.get())
        } catch (ex: AdUnitLoadException) {
            stateMachine.setState(AdState.UNLOADED)
            // Listener callbacks are posted to the UI thread because this method runs on the
            // executor.
            activity.runOnUiThread {
                listener.onInterstitialFailedLoad(
                    this,
                    LoadError.NETWORK_ERROR,
                    ex.message
                )
            }
            Logger.severe("Exception raised while retrieving the Ad Unit Configuration: $ex")
            // No configuration id is known at this point
            adEventTracker.trackLoadFailed(
                this.mediationId,
                TrackedAdUnitFormat.AD_UNIT_FORMAT_INTERSTITIAL,
                this.adUnitId,
                "00000000-0000-0000-0000-000000000000",
                LoadError.NETWORK_ERROR,
                loadStartTime
            )
            // Cleared only after trackLoadFailed has read it.
            loadStartTime = 0
        } catch (ex: Exception) {
            // Also catches anything thrown from applyConfiguration while it runs on this thread;
            // the exception detail goes only to the log, and the listener gets a fixed message.
            stateMachine.setState(AdState.UNLOADED)
            activity.runOnUiThread {
                listener.onInterstitialFailedLoad(
                    this,
                    LoadError.UNKNOWN,
                    "Unknown error occurred while making load request in ad unit"
                )
            }
            Logger.severe("Unknown error occurred while making load request in ad unit: ", ex)
            // No configuration id is known at this point
            adEventTracker.trackLoadFailed(
                this.mediationId,
                TrackedAdUnitFormat.AD_UNIT_FORMAT_INTERSTITIAL,
                this.adUnitId,
                "00000000-0000-0000-0000-000000000000",
                LoadError.UNKNOWN,
                loadStartTime
            )
            loadStartTime = 0
        }
    }

    /**
     * Copies response fields into the impression builder, builds the waterfall request and starts
     * the loader. The callback object reports each instance attempt and ends the load in one of
     * two ways: it stores the winner and sets LOADED, or it resets to UNLOADED.
     */
    fun applyConfiguration(
        listener: IInterstitialAdLoadListener,
        configurationResponse: Sdk.ConfigurationResponse,
        adUnitConfig: AdUnitConfig
    ) {
        // impressionBuilder is shared, not a copy. Fields written here and in onAdLoaded
        // carry over to later loads unless they are overwritten, and the show handler receives
        // this same builder.
        impressionBuilder.clientInventoryId = adUnitId
        impressionBuilder.regionCode = deviceInfo.getRegionCode()
        impressionBuilder.countryCode = configurationResponse.isoCountryCode
        impressionBuilder.setAdUnitFormat(configurationResponse.adUnit.adUnitFormat)
        impressionBuilder.adUnitName = configurationResponse.adUnit.adUnitName
        impressionBuilder.pricingModel = adUnitConfig.getConfigurationId()
        // show reads this flag and passes it to its handler.
        impressionReportingEnabled = configurationResponse.enableImpressionReporting

        val loadRequest: LoadRequest =
            LoadRequestFactory(configurationResponse)
                .create()
        analyticsReporter.reportWaterfallStarted(
            adUnit.get(),
            sdkManager.getMediationId(),
            adUnitId,
            requestId.get(),
            sdkManager.getInstallationId()
        )

        (mediationLoader as WaterfallAdLoader).load(
            object : AdLoadCallback<IMediationInterstitialAd> {
                // Called for each instance attempt; it only reports analytics and changes no
                // state.
                override fun onInstanceLoadStarted(
                    instanceId: String,
                    network: AdNetwork,
                    usageType: Enums.UsageType
                ) {
                    analyticsReporter.reportInstanceLoadStarted(
                        instanceId,
                        network,
                        adUnitConfig,
                        sdkManager.getMediationId(),
                        adUnitId,
                        requestId.get(),
                        usageType,
                        sdkManager.getInstallationId()
                    )
                }

                override fun onAdLoaded(
                    mediationAd: IMediationInterstitialAd,
                    instanceId: String,
                    network: AdNetwork,
                    result: LoadResult,
                    usageType: Enums.UsageType
                ) {
                    adInstance.set(mediationAd)
                    networkInstanceId.set(instanceId)
                    adNetwork.set(network)
                    // The field is qualified because the usageType parameter shadows it.
                    this@InterstitialAd.usageType.set(usageType)
                    impressionBuilder.encryptedBid = result.encryptedBid
                    // Revenue in micros is divided by 1e6 and printed without an exponent, e.g.
                    // 1500 micros becomes "0.0015"; revenueMicros keeps the raw count as text.
                    impressionBuilder.revenue = (BigDecimal.valueOf(result.revenueMicros.toDouble() / 1e6)).toPlainString()
                    impressionBuilder.revenueMicros = result.revenueMicros.toString()
                    impressionBuilder.adAdapterVersion = AdapterVersions.versionOf(result.adNetwork)
                    impressionBuilder.adInstanceId = result.instanceId
                    impressionBuilder.adInstanceName = result.instanceName
                    impressionBuilder.adInstanceType = result.instanceType.valueDescriptor.name
                    impressionBuilder.auctionInstanceId = mediationAd.adSourceInstance
                    impressionBuilder.auctionAdUnitId = result.auctionType.valueDescriptor.name
                    // The completion time is later passed to trackShowStarted.
                    loadCompletedTime = SystemClock.elapsedRealtime()
                    // LOADED is set only after the ad, instance id, network, usage type and
                    // completion time are stored, so a show that passes beginShow finds them
                    // already populated.
                    stateMachine.setState(AdState.LOADED)
                    // The load callback is posted to the UI thread, and the reporting below
                    // continues on this thread without waiting for it.
                    activity.runOnUiThread { listener.onInterstitialLoaded(this@InterstitialAd) }
                    analyticsReporter.reportInstanceLoaded(
                        instanceId,
                        network,
                        adUnitConfig,
                        sdkManager.getMediationId(),
                        adUnitId,
                        requestId.get(),
                        usageType,
                        sdkManager.getInstallationId()
                    )
                    // Passes the start time stamped in loadAd, so loadStartTime must still hold
                    // that value here.
                    adEventTracker.trackLoadSucceeded(
                        sdkManager.getMediationId(),
                        TrackedAdUnitFormat.AD_UNIT_FORMAT_INTERSTITIAL,
                        adUnitId,
                        adUnit.get().getConfigurationId(),
                        network,
                        this@InterstitialAd.usageType.get(),
                        loadStartTime
                    )
                    // The load duration is tracked first, then the start time is cleared.
                    loadStartTime = 0
                }

                // A single instance failure only reports analytics; the state and the listener
                // change only in onAdLoaded or onLoadFailed.
                override fun onInstanceLoadFailed(
                    instanceId: String,
                    network: AdNetwork,
                    usageType: Enums.UsageType
                ) {
                    analyticsReporter.reportInstanceLoadFailed(
                        instanceId,
                        network,
                        adUnitConfig,
                        sdkManager.getMediationId(),
                        adUnitId,
                        requestId.get(),
                        usageType,
                        sdkManager.getInstallationId()
                    )
                }

                // Ends the load as failed: it reports the waterfall failure, tracks it with
                // loadStartTime, resets the state, posts the error, then clears the start time.
                override fun onLoadFailed(error: LoadError, errorMessage: String) {
                    analyticsReporter.reportWaterfallFailed(
                        adUnitConfig,
                        sdkManager.getMediationId(),
                        adUnitId,
                        requestId.get(),
                        sdkManager.getInstallationId()
                    )
                    adEventTracker.trackLoadFailed(
                        sdkManager.getMediationId(),
                        TrackedAdUnitFormat.AD_UNIT_FORMAT_INTERSTITIAL,
                        adUnitId,
                        adUnit.get().getConfigurationId(),
                        error,
                        loadStartTime
                    )
                    // The state is reset before the failure is posted, so the listener callback
                    // sees UNLOADED.
                    stateMachine.setState(AdState.UNLOADED)
                    activity.runOnUiThread {
                        listener.onInterstitialFailedLoad(
                            this@InterstitialAd,
                            error,
                            errorMessage
                        )
                    }
                    loadStartTime = 0
                }
            },
            privacyManager,
            loadRequest,
            adUnit.get().getConfigurationId(),
            sdkManager.getMediationId(),
            adUnitId,
            30000L
        )
    }

    /**
     * Reports the request, then calls the config service synchronously. An IOException is reported
     * as a configuration failure and rethrown as AdUnitLoadException, so handleLoad maps it to
     * NETWORK_ERROR; other exceptions pass through unchanged and end in handleLoad's UNKNOWN path.
     */
    @Throws(AdUnitLoadException::class)
    fun fetchAdUnitConfiguration(
        mediationId: String,
        adUnitId: String,
        packageName: String,
        metaDataList: ArrayList<MetadataEntry>,
        consentStatuses: Map<DataPrivacyLaw, ConsentStatus>
    ): Sdk.ConfigurationResponse {
        return try {
            analyticsReporter.reportConfigurationRequested(
                mediationId,
                adUnitId,
                requestId.get(),
                sdkManager.getInstallationId()
            )
            configService.fetchConfiguration(
                mediationId,
                adUnitId,
                packageName,
                metaDataList,
                consentStatuses,
                sdkManager.getInstallationId()
            )
        } catch (ex: IOException) {
            analyticsReporter.reportConfigurationFailed(
                mediationId,
                adUnitId,
                requestId.get(),
                sdkManager.getInstallationId()
            )
            throw AdUnitLoadException(
                "Failed to fetch Ad Unit due to connectivity issues: " + ex.message,
                ex
            )
        }
    }

    /**
     * Initialize the SDK and load an ad.
     * The IInterstitialAdLoadListener is notified when loading has finished
     * or, through onInterstitialFailedLoad(), when initialization or loading has failed.
     *
     * @param listener  Callback handler to notify the user of InterstitialAd load or failure.
     */
    fun load(listener: IInterstitialAdLoadListener) {
        // Loading waits for SDK initialization; on success it continues in loadAd, so the listener
        // check, the state check and the new request id happen only then.
        sdkManager.initialize(object : IInitializationListener {
            override fun onInitializationComplete() {
                loadAd(listener)
            }

            override fun onInitializationFailed(
                error: SdkInitializationError,
                errorMessage: String
            ) {
                // Unlike the failures in handleLoad, this is not posted to the UI thread and no
                // state is changed, since beginLoad has not been called.
                listener.onInterstitialFailedLoad(
                    this@InterstitialAd,
                    LoadError.SDK_NOT_INITIALIZED,
                    errorMessage
                )
            }
        })
    }

}
