/*
 * Variant of PagesFragment for a tab: it keeps the inherited list and navigates through this
 * fragment's own NavController.
 */
package com.solranor.tixxt

import androidx.navigation.fragment.findNavController

class PagesTabFragment : PagesFragment() {
    override fun onItemClick(selectedPage: SectionItem) {
        findNavController()
            .navigate(
                PagesTabFragmentDirections.actionPagesFragmentToModuleActivity(
                    "page",
                    selectedPage.label,
                    selectedPage.slug,
                    null,
                    null
                )
            )
    }

}
