package mediation.sdk.internal

import com.unity3d.mediation.instantiationservice.v1.proto.Enums
import com.unity3d.mediation.instantiationservice.v1.proto.Sdk

/**
 * The line items to try, in order, for an ad unit of the given format.
 */
class Waterfall(val format: Enums.AdUnitFormat, val lineItems: List<Sdk.ConfigurationResponse.LineItem>)

open class WaterfallBuilder(private val response: Sdk.ConfigurationResponse) {
    fun build() = Waterfall(response.adUnit.adUnitFormat, response.adUnit.lineItemsList)
}
