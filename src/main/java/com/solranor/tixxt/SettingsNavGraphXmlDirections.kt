/*
 * Packs the arguments for the settings fragment's move to the module activity into a NavDirections
 * value.
 */
package com.solranor.tixxt

import android.os.Bundle

import androidx.navigation.NavDirections

public class SettingsNavGraphXmlDirections private constructor() {
  /**
   * Because it is a data class, two actions with equal fields compare equal.
   */
  private data class ActionSettingsFragmentToModuleActivity(
    public val type: String,
    public val title: String,
    public val slug: String?,
    public val relatedEntity: String?,
    public val url: String?,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_settingsFragment_to_moduleActivity

    public override val arguments: Bundle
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
    public fun actionSettingsFragmentToModuleActivity(
      type: String,
      title: String,
      slug: String?,
      relatedEntity: String?,
      url: String?,
    ): NavDirections =
        ActionSettingsFragmentToModuleActivity(type, title, slug, relatedEntity, url)
  }
}
