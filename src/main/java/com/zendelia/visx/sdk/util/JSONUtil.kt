package com.zendelia.visx.sdk.util

import android.util.Log
import java.util.AbstractList
import java.util.LinkedList
import org.json.JSONArray
import org.json.JSONObject

object JSONUtil {

    // Returns the array stored under the passed key, or an empty array if the key is missing
    fun getJSONArrayOrEmpty(jsonObject: JSONObject, key: String): JSONArray = if (jsonObject.has(key)) {
        jsonObject.getJSONArray(key)
    } else {
        JSONArray()
    }

    // Returns the string stored under the passed key, or an empty string if the key is missing
    fun getStringOrEmpty(jsonObject: JSONObject, key: String): String = if (jsonObject.has(key)) {
        jsonObject.getString(key)
    } else {
        ""
    }

    // Map any JSONArray to any (Class<T>) object list
    fun <T> toObjectList(array: JSONArray?, c: Class<T>): AbstractList<T> {
        val list: AbstractList<T> = ArrayList()
        // A null or empty array yields an empty ArrayList; otherwise a LinkedList is returned.
        if (array != null && array.length() > 0) {
            val linkedList = LinkedList<T>()
            for (i in 0 until array.length()) {
                try {
                    val item = c.getConstructor(JSONObject::class.java).newInstance(array.getJSONObject(i))
                    linkedList.add(item)
                } catch (e: Exception) {
                    Log.e("VISX_SDK --->", "RemoteConfig -> Config Mapping ERROR -> Generic class not defined correctly")
                }
            }
            return linkedList
        }
        return list
    }

    // Decode the base64 encoded configurations into a JSON object
    fun decodeConfigurations(jsonObject: JSONObject): JSONObject {
        val configurations = getStringOrEmpty(jsonObject, "configurations")
        // Wrap the decoded array under the "configurations" key so it can be read as a JSON array
        return JSONObject("{\"configurations\":${Util.decodeBase64(configurations)}}")
    }
}
