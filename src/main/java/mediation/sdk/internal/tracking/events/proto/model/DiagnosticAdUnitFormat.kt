/*
 * The two formats that AdAnalytics attaches to every diagnostic event.
 */
package mediation.sdk.internal.tracking.events.proto.model

enum class DiagnosticAdUnitFormat {
    AD_UNIT_FORMAT_REWARDED,
    AD_UNIT_FORMAT_INTERSTITIAL
}
