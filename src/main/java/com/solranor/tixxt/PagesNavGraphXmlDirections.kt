/*
 * Builds the NavDirections objects for the two actions that lead to the module activity. Each
 * private data class pairs an action id with five string arguments, and packs them into a fresh
 * Bundle each time arguments is read. The companion functions are the only way to create them,
 * since both classes are private.
 */
package com.solranor.tixxt

import android.os.Bundle
import androidx.navigation.NavDirections

public class PagesNavGraphXmlDirections private constructor() {
  private data class ActionPagesActivityToModuleActivity(
    val type: String,
    val title: String,
    val slug: String?,
    val relatedEntity: String?,
    val url: String?,
  ) : NavDirections {
    /**
     * This id must name an action in the navigation graph resources, or navigate will fail to
     * resolve it.
     */
    override val actionId: Int = R.id.action_pagesActivity_to_moduleActivity

    override val arguments: Bundle
      get() {
      val result = Bundle()
      // The keys must match the argument names that the destination reads; a null slug,
      // relatedEntity or url is stored as a null value.
      result.putString("type", this.type)
      result.putString("title", this.title)
      result.putString("slug", this.slug)
      result.putString("relatedEntity", this.relatedEntity)
      result.putString("url", this.url)
      return result
    }
  }

  private data class ActionPagesFragmentToModuleActivity(
    val type: String,
    val title: String,
    val slug: String?,
    val relatedEntity: String?,
    val url: String?,
  ) : NavDirections {
    /**
     * This class differs from ActionPagesActivityToModuleActivity only in this action id.
     */
    override val actionId: Int = R.id.action_pagesFragment_to_moduleActivity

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

  public companion object {
    public fun actionPagesActivityToModuleActivity(
      type: String,
      title: String,
      slug: String?,
      relatedEntity: String?,
      url: String?,
    ): NavDirections = ActionPagesActivityToModuleActivity(type, title, slug, relatedEntity, url)

    public fun actionPagesFragmentToModuleActivity(
      type: String,
      title: String,
      slug: String?,
      relatedEntity: String?,
      url: String?,
    ): NavDirections = ActionPagesFragmentToModuleActivity(type, title, slug, relatedEntity, url)
  }
}
