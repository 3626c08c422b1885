/*
 * Offers the two navigation actions from the pages screens to the module activity. Each call
 * forwards its five arguments unchanged to PagesNavGraphXmlDirections, which builds the
 * NavDirections. Because of the private constructor, it is used only through its companion.
 */
package com.solranor.tixxt

import androidx.navigation.NavDirections

class PagesFragmentDirections private constructor() {
  companion object {
    public fun actionPagesActivityToModuleActivity(
      type: String,
      title: String,
      slug: String?,
      relatedEntity: String?,
      url: String?,
    ): NavDirections = PagesNavGraphXmlDirections.actionPagesActivityToModuleActivity(type,
        title, slug, relatedEntity, url)

    public fun actionPagesFragmentToModuleActivity(
      type: String,
      title: String,
      slug: String?,
      relatedEntity: String?,
      url: String?,
    ): NavDirections = PagesNavGraphXmlDirections.actionPagesFragmentToModuleActivity(type,
        title, slug, relatedEntity, url)
  }
}
