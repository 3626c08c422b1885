/*
 * Receives JSON messages from a WebView page through postMessage and dispatches each recognised
 * key to a callback property that the host assigns. One message may carry several keys; they are
 * checked in a fixed order and every present one fires its callback. WebView calls
 * @JavascriptInterface methods on a background thread, so handlers that touch views must switch to
 * the main thread themselves.
 */
package com.solranor.tixxt

import android.webkit.JavascriptInterface
import org.json.JSONArray
import org.json.JSONObject

class NativeJavaScriptInterface {
    // Handlers default to no-ops until assigned by the host
    var redirectLogin: (isLoggedIn: Boolean) -> Unit = {}
    var redirectLogout: () -> Unit = {}
    var setMembershipId: (membershipId: String) -> Unit = {}
    var setPageTitle: (title: String) -> Unit = {}
    var setDeviceUniqueId: () -> Unit = {}
    var setNetworkConfig: (jsonApiConfig: JSONObject) -> Unit = {}
    var setPages: (jsonPages: JSONArray) -> Unit = {}
    var alert: (jsonAlert: JSONObject) -> Unit = {}
    var navigateBack:() -> Unit = {}
    var setUnreads: (unreads: JSONObject) -> Unit = {}
    var doFileDownload: (fileDownload: JSONObject) -> Unit = {}

    @JavascriptInterface
    fun postMessage(message: String) {
        // Print the message to the console (can be done for debugging purposes)
        println("###### Received message from JavaScript: $message")
        // A message that is not a JSON object throws here, so no handler runs.
        val messageJson = JSONObject(message)
        // optString returns "" for absent keys and turns a boolean into its text, so both
        // {"isLoggedIn":true} and {"isLoggedIn":"true"} reach redirectLogin(true); other values
        // are ignored.
        val isLoggedIn = messageJson.optString("isLoggedIn")
        if(isLoggedIn != "" && (isLoggedIn == "true" || isLoggedIn == "false")){
            redirectLogin(isLoggedIn.toBoolean())
        }

        val deletedDevice = messageJson.optString("deletedDevice")
        // Any non-empty value triggers logout, even {"deletedDevice":false}, since optString
        // yields "false".
        if(deletedDevice != ""){
            redirectLogout()
        }

        val unreads = messageJson.optString("unreads")
        if(unreads != ""){
            // A nested object comes back from optString as JSON text and is reparsed here;
            // malformed text throws and skips every later key.
            val unreadsJson = JSONObject(unreads)
            setUnreads(unreadsJson)
        }

        val membershipId = messageJson.optString("membershipId")
        if(membershipId != "") {
            setMembershipId(membershipId)
        }

        val getDeviceUniqueId = messageJson.optString("getDeviceUniqueId")
        // Works as a flag only; its value is not passed on.
        if(getDeviceUniqueId != ""){
            setDeviceUniqueId()
        }

        val goBack = messageJson.optString("goBack")
        if(goBack != ""){
            navigateBack()
        }

        val pageTitle = messageJson.optString("pageTitle")
        if(pageTitle != "") {
            setPageTitle(pageTitle)
        }

        val jsonApiConfig = messageJson.optString("setNetworkConfig")
        if(jsonApiConfig != "") {
            val apiJson = JSONObject(jsonApiConfig)
            setNetworkConfig(apiJson)
        }

        val jsonPages = messageJson.optString("setPages")
        if(jsonPages != "") {
            // The value must be a JSON array, or the constructor throws.
            val pagesJson = JSONArray(jsonPages)
            setPages(pagesJson)
        }

        val jsonAlert = messageJson.optString("alert")
        if(jsonAlert != "") {
            val alertJson = JSONObject(jsonAlert)
            alert(alertJson)
        }

        val jsonFileDownload = messageJson.optString("fileDownload")
        // Checked last, so a parse failure in any earlier key prevents the download callback.
        if(jsonFileDownload != "") {
            val fileDownload = JSONObject(jsonFileDownload)
            doFileDownload(fileDownload)
        }
    }
}
