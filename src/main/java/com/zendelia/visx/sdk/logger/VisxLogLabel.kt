package com.zendelia.visx.sdk.logger

/**
 * Holds the label map sent with remote log entries; every instance starts with the three default
 * labels.
 */
class VisxLogLabel {
    lateinit var labelsMap: HashMap<String,String>

    init {
        initDefaultLabels()
    }

    /**
     * Initializes the default labels for the log entries.
     * These labels include platform information and SDK details.
     */
    fun initDefaultLabels(){
        // A new map replaces any earlier one, so calling this again drops labels added since.
        this.labelsMap = HashMap()

        labelsMap["platform"] = "Android"
        labelsMap["sdkName"] = "VISX SDK"
        labelsMap["sdkVersion"] = "4.1.2"
    }

    companion object
}
