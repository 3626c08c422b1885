/*
 * Builds the NavDirections for the three actions leaving the "more" fragment. The pages and
 * settings actions carry only an action id. The module action is a data class that holds its five
 * strings and packs them into a Bundle whenever its arguments are read.
 */
package com.solranor.tixxt

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class MoreNavGraphXmlDirections private constructor() {
  /**
   * Being a data class, two instances with the same action arguments compare equal.
   */
  private data class ActionMoreFragmentToModuleActivity(
    val type: String,
    val title: String,
    val slug: String?,
    val relatedEntity: String?,
    val url: String?,
  ) : NavDirections {
    override val actionId: Int = R.id.action_moreFragment_to_moduleActivity

    /**
     * A new Bundle is built on each read; null slug, relatedEntity or url are stored as null under
     * their keys, and receivers must read these exact key names.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("type", this.type)
        result.putString("title", this.title)
        result.putString("slug", this.slug)
        result.putString("relatedEntity", this.relatedEntity)
        result.putString("url", this.url)
        return result
      }
  }

  companion object {
    fun actionMoreFragmentToPagesActivity(): NavDirections =
        ActionOnlyNavDirections(R.id.action_moreFragment_to_pagesActivity)

    fun actionMoreFragmentToSettingsActivity(): NavDirections =
        ActionOnlyNavDirections(R.id.action_moreFragment_to_settingsActivity)

    fun actionMoreFragmentToModuleActivity(
      type: String,
      title: String,
      slug: String?,
      relatedEntity: String?,
      url: String?,
    ): NavDirections = ActionMoreFragmentToModuleActivity(type, title, slug, relatedEntity, url)
  }
}
