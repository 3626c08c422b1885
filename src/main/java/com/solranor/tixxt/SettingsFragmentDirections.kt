/*
 * Gives SettingsFragment a directions object under this name, while the action itself comes from
 * SettingsNavGraphXmlDirections. The five arguments pass through unchanged and in the same order.
 */
package com.solranor.tixxt

import androidx.navigation.NavDirections

/**
 * Forwards to SettingsNavGraphXmlDirections; the private constructor leaves only the companion
 * function usable.
 */
class SettingsFragmentDirections private constructor() {
  companion object {
    fun actionSettingsFragmentToModuleActivity(
      type: String,
      title: String,
      slug: String?,
      relatedEntity: String?,
      url: String?,
    ): NavDirections = SettingsNavGraphXmlDirections.actionSettingsFragmentToModuleActivity(
        type, title, slug, relatedEntity, url)
  }
}
