/*
 * Provides two navigation actions that open ModuleActivity, each passing its five arguments
 * unchanged to the matching PagesNavGraphXmlDirections function. The private constructor leaves
 * only the companion functions usable.
 */
package com.solranor.tixxt

import androidx.navigation.NavDirections

public class PagesActivityDirections private constructor() {
  public companion object {
    /**
     * type and title are required, while slug, relatedEntity and url may be null.
     */
    public fun actionPagesFragmentToModuleActivity(
      type: String,
      title: String,
      slug: String?,
      relatedEntity: String?,
      url: String?,
    ): NavDirections = PagesNavGraphXmlDirections.actionPagesFragmentToModuleActivity(
      type = type, title = title, slug = slug, relatedEntity = relatedEntity, url = url
    )

    public fun actionPagesActivityToModuleActivity(
      type: String,
      title: String,
      slug: String?,
      relatedEntity: String?,
      url: String?,
    ): NavDirections = PagesNavGraphXmlDirections.actionPagesActivityToModuleActivity(
      type = type, title = title, slug = slug, relatedEntity = relatedEntity, url = url
    )
  }
}
