// Stand-in for Turbo (dev.hotwire.turbo), which no registry here serves: only what the app calls.
package dev.hotwire.turbo.delegates

import androidx.appcompat.app.AppCompatActivity

/**
 * Keeps the ids of the activity's session nav host fragments and which one is current.
 */
class TurboActivityDelegate(activity: AppCompatActivity, navHostFragmentId: Int) {

    /**
     * This stub only keeps ids and leaves activity unused, whereas Turbo's delegate looks the
     * fragments up in the activity.
     */
    private val navHostFragmentIds = mutableSetOf(navHostFragmentId)
    private var currentId = navHostFragmentId

    val currentNavHostFragmentId: Int
        get() = currentId

    fun registerNavHostFragment(navHostFragmentId: Int) {
        navHostFragmentIds.add(navHostFragmentId)
    }

    /**
     * Only a registered nav host fragment can become the current one.
     */
    fun setCurrentNavHostFragmentId(navHostFragmentId: Int) {
        require(navHostFragmentId in navHostFragmentIds) { "Nav host fragment $navHostFragmentId is not registered" }
        currentId = navHostFragmentId
    }
}
