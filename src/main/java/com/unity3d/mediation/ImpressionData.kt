/*
 * Holds the impression fields handed to the app's show listeners, all as nullable strings, along
 * with a mutable Builder that fills them in. The Builder keeps the ad unit format as a proto enum
 * and turns it into its name only in build. A second set of property names delegates to the same
 * backing fields, so writing through either name changes one value.
 */
package com.unity3d.mediation

import com.unity3d.mediation.instantiationservice.v1.proto.Enums

/**
 * What the app is told about a shown ad.
 */
data class ImpressionData(
    val adUnitFormat: String?,
    val adUnitId: String?,
    val adUnitName: String?,
    val configurationId: String?,
    val deviceInfo: String?,
    val countryCode: String?,
    val regionCode: String?,
    val sourceId: String?,
    val revenue: String?,
    val revenueMicros: String?,
    val adSourceName: String?,
    val adAdapterVersion: String?,
    val placementId: String?,
    val placementName: String?,
    val accuracy: String?,
    val adSourceInstance: String?,
    val currency: String?
) {
    class Builder {
        private var adUnitFormat: Enums.AdUnitFormat? = null
        var adUnitId: String? = null
        var adUnitName: String? = null
        var configurationId: String? = null
        var deviceInfo: String? = null
        var countryCode: String? = null
        var regionCode: String? = null
        var sourceId: String? = null
        var revenue: String? = null
        var revenueMicros: String? = null
        var adSourceName: String? = null
        var adAdapterVersion: String? = null
        var placementId: String? = null
        var placementName: String? = null
        var accuracy: String? = null
        var adSourceInstance: String? = null
        var currency: String? = null

        // The interstitial's names for the same fields.
        var clientInventoryId by this::adUnitId
        var pricingModel by this::configurationId
        var encryptedBid by this::sourceId
        var adInstanceId by this::placementId
        var adInstanceName by this::placementName
        var adInstanceType by this::accuracy
        var auctionInstanceId by this::adSourceInstance
        var auctionAdUnitId by this::currency

        /**
         * Returns the builder so calls can be chained; if it is never called, build yields a null
         * adUnitFormat.
         */
        fun setAdUnitFormat(format: Enums.AdUnitFormat): Builder {
            adUnitFormat = format
            return this
        }

        /**
         * Each build makes a new ImpressionData from the builder's current values, so later
         * builder changes do not alter objects already built.
         */
        fun build() = ImpressionData(adUnitFormat?.name, adUnitId, adUnitName, configurationId, deviceInfo,
            countryCode, regionCode, sourceId, revenue, revenueMicros, adSourceName, adAdapterVersion,
            placementId, placementName, accuracy, adSourceInstance, currency)
    }
}
