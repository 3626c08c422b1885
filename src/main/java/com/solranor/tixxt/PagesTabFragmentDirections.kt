/*
 * Single navigation action for PagesTabFragment; it forwards all five arguments unchanged to
 * PagesNavGraphXmlDirections.
 */
package com.solranor.tixxt

import androidx.navigation.NavDirections

class PagesTabFragmentDirections private constructor() {
  companion object {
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
