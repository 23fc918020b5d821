/*
 * Parses a remote config JSON object into two typed lists. Configurations arrive as a base64
 * string, which JSONUtil decodes and wraps into an array before mapping each entry to
 * ConfigurationsItem; adunits are read directly as an array and mapped to AdunitsItem.
 */
package com.zendelia.visx.sdk.remote_config.model

import com.zendelia.visx.sdk.util.JSONUtil
import java.util.AbstractList
import org.json.JSONObject

class RemoteConfig(jsonObject: JSONObject) {
    val configurations: AbstractList<ConfigurationsItem>
    val adunits: AbstractList<AdunitsItem>

    init {
        JSONUtil.getStringOrEmpty(jsonObject, "customOptions")
        JSONUtil.getStringOrEmpty(jsonObject, "name")
        JSONUtil.getStringOrEmpty(jsonObject, "id")

        // decoding the base64 string from configurations to a json object
        configurations = JSONUtil
            .toObjectList(
                JSONUtil.getJSONArrayOrEmpty(JSONUtil.decodeConfigurations(jsonObject), "configurations"),
                ConfigurationsItem::class.java
            )
        // A missing adunits key yields an empty list. Entries whose AdunitsItem(JSONObject)
        // construction throws are logged and dropped.
        adunits = JSONUtil.toObjectList(JSONUtil.getJSONArrayOrEmpty(jsonObject, "adunits"), AdunitsItem::class.java)
    }
}
