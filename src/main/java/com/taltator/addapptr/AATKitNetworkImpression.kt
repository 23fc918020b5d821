package com.taltator.addapptr

/**
 * Holds information about a network impression.
 * @property price Estimated ad value.
 * @property currencyCode Currency code of ad value.
 * @property precisionType Precision type of ad value.
 */
data class AATKitNetworkImpression(
    val price: Double,
    val currencyCode: String,
    val precisionType: ImpressionPricePrecisionType
)
