package com.zendelia.visx.sdk.remote_config.validator

object ConfigValidatorUtil {

    // No value source is provided yet, so the non-null check always fails
    fun validateValue(): Boolean {
        // The value is always null, so the next line always throws NullPointerException.
        val stringValue: String? = null
        return stringValue!! == "true"
    }
}
