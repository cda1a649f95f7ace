/*
 * Copies the filled line item's id, placement, accuracy, currency and revenue at construction,
 * together with its network, so listeners read plain fields instead of the protobuf message.
 */
package mediation.sdk.internal.loading

import com.unity3d.mediation.instantiationservice.v1.proto.Sdk
import com.unity3d.mediation.mediationadapter.AdNetwork

/**
 * The values of the line item whose ad loaded.
 */
class AdSourceMetadata(lineItem: Sdk.ConfigurationResponse.LineItem, val network: AdNetwork) {
    val sourceId: String = lineItem.id
    val placementId: String = lineItem.placementId
    val placementName: String = lineItem.placementName
    val accuracy = lineItem.accuracy
    val currency = lineItem.currency
    val revenueMicros = lineItem.revenueMicros
}
