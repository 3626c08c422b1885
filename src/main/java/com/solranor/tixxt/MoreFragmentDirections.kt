/*
 * Exposes the three "more" navigation actions through a companion, with each function forwarding
 * unchanged to MoreNavGraphXmlDirections; the private constructor leaves the companion as the only
 * way to use it.
 */
package com.solranor.tixxt

import androidx.navigation.NavDirections

class MoreFragmentDirections private constructor() {
  companion object {
    fun actionMoreFragmentToPagesActivity(): NavDirections =
        MoreNavGraphXmlDirections.actionMoreFragmentToPagesActivity()

    fun actionMoreFragmentToSettingsActivity(): NavDirections =
        MoreNavGraphXmlDirections.actionMoreFragmentToSettingsActivity()

    fun actionMoreFragmentToModuleActivity(
      type: String,
      title: String,
      slug: String?,
      relatedEntity: String?,
      url: String?,
    ): NavDirections = MoreNavGraphXmlDirections.actionMoreFragmentToModuleActivity(
        type, title, slug, relatedEntity, url)
  }
}
