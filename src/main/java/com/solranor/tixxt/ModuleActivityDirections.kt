/*
 * Offers two navigation actions that open ModuleActivity, each passing its five arguments
 * unchanged to PagesNavGraphXmlDirections and returning that NavDirections. The private
 * constructor leaves the companion functions as the only entry points.
 */
package com.solranor.tixxt

import androidx.navigation.NavDirections

class ModuleActivityDirections private constructor() {
  companion object {
    fun actionPagesActivityToModuleActivity(
      type: String,
      title: String,
      slug: String?,
      relatedEntity: String?,
      url: String?
    ): NavDirections =
        PagesNavGraphXmlDirections.actionPagesActivityToModuleActivity(type, title, slug,
        relatedEntity, url)

    fun actionPagesFragmentToModuleActivity(
      type: String,
      title: String,
      slug: String?,
      relatedEntity: String?,
      url: String?
    ): NavDirections =
        PagesNavGraphXmlDirections.actionPagesFragmentToModuleActivity(type, title, slug,
        relatedEntity, url)
  }
}
