/*
 * Reads the network config from TXXPreferences afresh on every call and hands out its parts.
 * Missing parts fall back to empty JSON values, so callers never get null. getIconId maps an icon
 * name to a drawable resource id by reflection.
 */
package com.solranor.tixxt

import android.content.Context

import org.json.JSONArray
import org.json.JSONObject

/**
 * The network config that the web page hands over through setNetworkConfig, stored as text under
 * TXXNetworkConfig; an empty object while none is stored.
 */
private fun getNetworkConfig(context: Context): JSONObject {
    val preferences = context.getSharedPreferences("TXXPreferences", Context.MODE_PRIVATE)
    // Stored text that is not valid JSON makes the JSONObject constructor throw JSONException.
    return JSONObject(preferences.getString("TXXNetworkConfig", null) ?: "{}")
}

/**
 * The config's "colors" object: navigation_bar and navigation_bar_text as "#rrggbb".
 */
fun getColors(context: Context): JSONObject =
    getNetworkConfig(context).optJSONObject("colors") ?: JSONObject()

/**
 * The config's "navigation" array of {"type", "label", "icon", "options"}; empty when none is stored.
 */
fun getNavigationItems(context: Context): JSONArray =
    getNetworkConfig(context).optJSONArray("navigation") ?: JSONArray()

/**
 * The app's drawable of that name, or null when the app has none of that name.
 */
fun getIconId(name: String): Int? =
    try {
        // Looks up a static field of R.drawable by name. A name with no matching field gives null
        // instead of an exception.
        R.drawable::class.java.getField(name).getInt(null)
    } catch (e: NoSuchFieldException) {
        null
    }
