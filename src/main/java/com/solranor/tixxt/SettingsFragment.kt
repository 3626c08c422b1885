/*
 * Builds the settings screen as two unnamed sections, profile actions and logout, shown through
 * SectionAdapter, with the app's version name below them. The fragment is its own item click
 * listener. A tap reads the stored membership id and turns the item's type into a members path. It
 * then navigates to the module activity with the item's type, its label and that path.
 */
package com.solranor.tixxt

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SettingsFragment : Fragment(), OnItemClickListener {

    /**
     * Set in onCreateView; reading it before then throws.
     */
    private lateinit var listView: RecyclerView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val sections: MutableList<Section> = ArrayList<Section>()
        val view = inflater.inflate(R.layout.fragment_settings, container, false)

        listView = view.findViewById(R.id.recyclerView)
        listView.layoutManager = LinearLayoutManager(requireContext())

        // Set version using parameterized string
        val versionName = requireContext().packageManager.getPackageInfo(requireContext().packageName, PackageManager.GET_ACTIVITIES).versionName
        val versionTextView: TextView = view.findViewById(R.id.versionTextView)
        versionTextView.text = getString(R.string.settings_version, versionName)

        // Section 1: Profile settings
        val profileSettingsList: MutableList<SectionItem> = ArrayList<SectionItem>()
        // These type strings are the keys that onItemClick matches on; a type with no matching
        // branch there is sent with an empty path.
        profileSettingsList.add(
            SectionItem(
                getString(R.string.settings_edit_profile),
                "profile_edit",
                R.drawable.user_pen_light
            )
        )
        profileSettingsList.add(
            SectionItem(
                getString(R.string.settings_notifications),
                "notification_settings",
                R.drawable.gears_light
            )
        )
        profileSettingsList.add(
            SectionItem(
                getString(R.string.settings_hidden_posts),
                "ignored",
                R.drawable.eye_light
            )
        )
        // An empty section name makes SectionAdapter hide the header, so both groups show without
        // titles.
        sections.add(Section("", profileSettingsList))

        // Section 2: Logout
        val logoutList: MutableList<SectionItem> = ArrayList<SectionItem>()
        logoutList.add(
            SectionItem(
                getString(R.string.settings_logout),
                "logout",
                R.drawable.right_from_bracket_light
            )
        )
        sections.add(Section("", logoutList))

        // No add-network listener is given, so the nested item adapters get null for it.
        listView.adapter = SectionAdapter(sections, requireContext(), resources, this)
        return view
    }


    override fun onItemClick(selectedItem: SectionItem) {
        val sharedPreferences: SharedPreferences = requireContext().getSharedPreferences("TXXPreferences", Context.MODE_PRIVATE)
        // A missing preference and a stored null both yield an empty id.
        val membershipId = sharedPreferences.getString("TXXMembershipId", "") ?: ""
        // Looks up the controller of the activity's settings_nav_host_fragment, so the hosting
        // activity must contain that view.
        val navController: NavController = requireActivity().findNavController(R.id.settings_nav_host_fragment)
        
        var path = ""
        // Any other type, such as logout, keeps path empty; for id 42, notification_settings gives
        // members/42/settings/edit.
        when (selectedItem.type) {
            "profile_edit" -> path = "members/" + membershipId + "/edit"
            "notification_settings" -> path = "members/" + membershipId + "/settings/edit"
            "ignored" -> path = "members/" + membershipId + "/ignored"
        }

        // From this screen slug and relatedEntity are always null; the type serves as the module
        // type and the label as its title.
        val destination = SettingsFragmentDirections.actionSettingsFragmentToModuleActivity(
            selectedItem.type, selectedItem.label, null, null, path
        )
        navController.navigate(destination)
    }
}
