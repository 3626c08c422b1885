/*
 * Gives navigation actions as companion functions that forward to MoreNavGraphXmlDirections and
 * return its NavDirections unchanged.
 */
package com.solranor.tixxt

import androidx.navigation.NavDirections

/**
 * The private constructor leaves the companion functions as the only way to use the class.
 */
class SettingsActivityDirections private constructor() {
  companion object {
    public fun actionMoreFragmentToPagesActivity(): NavDirections =
        MoreNavGraphXmlDirections.actionMoreFragmentToPagesActivity()

    public fun actionMoreFragmentToSettingsActivity(): NavDirections =
        MoreNavGraphXmlDirections.actionMoreFragmentToSettingsActivity()

    public
        /**
         * The arguments are passed on in the same order; slug, relatedEntity and url may be null.
         */
        fun actionMoreFragmentToModuleActivity(
        type: String,
        title: String,
        slug: String?,
        relatedEntity: String?,
        url: String?,
    ): NavDirections =
        MoreNavGraphXmlDirections.actionMoreFragmentToModuleActivity(type, title, slug,
            relatedEntity, url)
  }
}
