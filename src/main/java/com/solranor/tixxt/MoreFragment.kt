/*
 * Builds the "more" menu from two JSON sources: the navigation item whose type is "more" supplies
 * a module section, and a pages array kept in shared preferences supplies a pages section. Both
 * become Sections for a SectionAdapter, which reports taps back through onItemClick, where the
 * item type picks a navigation action. onResume can replay one tap when the hosting activity's
 * intent carries a related entity. setUnreads forwards counts to the adapter, so both it and
 * onResume need onCreateView to have set the adapter first.
 */
package com.solranor.tixxt

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONArray
import org.json.JSONObject

class MoreFragment : Fragment(), OnItemClickListener {
    /**
     * Set once the related-entity tap has been replayed, so later resumes of this fragment
     * instance don't open the module again.
     */
    private var entityLoaded = false
    private lateinit var listView: RecyclerView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_more,container,false)
        listView = view.findViewById(R.id.recyclerView)
        listView.layoutManager = LinearLayoutManager(requireContext())

        // A missing preference yields an empty string, and the pages section is then skipped
        // below.
        val pagesJson = view.context.getSharedPreferences("TXXPreferences", Context.MODE_PRIVATE).getString("TXXPages", "") ?: ""

        var sections = listOf<Section>()

        val paramItems = getNavigationItems(view.context)

        // Each item of type "more" replaces sections instead of adding to it, so with several such
        // items only the last one's module section is kept.
        for (i in 0 until paramItems.length()) {
            val item = paramItems.getJSONObject(i)
            if(item.getString("type") == "more"){
                // get throws JSONException if the key is absent, and the cast throws
                // ClassCastException if the value is not an object.
                val options = item.get("options") as JSONObject
                val items = options.get("items") as JSONArray
                val moduleItems = (0 until items.length()).map { i ->
                    val it = items.getJSONObject(i)
                    val itemTitle = it.get("label") as String
                    val itemType = it.get("type") as String
                    val itemIcon = getIconId(it.get("icon") as String)
                    SectionItem(itemTitle, itemType, itemIcon)
                }
                sections = listOf(
                    Section(getString(R.string.more_section_module_title), moduleItems)
                )
            }
        }

        if(pagesJson != "") {
            val jsonPages = JSONArray(pagesJson)
            // Pages become items of type "page" carrying their slug; onItemClick matches "pages",
            // not "page", so these open the module destination with that slug.
            val pages = (0 until jsonPages.length()).map { i ->
                val it = jsonPages.getJSONObject(i)
                val itemTitle = it.get("name") as String
                val itemType = "page"
                val itemIcon = R.drawable.custom_file_icon
                val itemSlug = it.get("slug") as String
                SectionItem(itemTitle, itemType, itemIcon, itemSlug)
            }

            // An empty pages array adds no section, so sections can end up empty if neither source
            // yields items.
            if(pages.isNotEmpty()){
                sections = sections + listOf(
                    Section(getString(R.string.more_section_pages_title), pages)
                )
            }
        }

        val adapter = SectionAdapter(sections, requireContext(), resources, this)
        listView.adapter = adapter
        return view
    }

    /**
     * Throws if called before onCreateView has assigned listView and its adapter.
     */
    fun setUnreads(unreads: JSONObject){
        val adapter = listView.adapter as SectionAdapter
        adapter.updateUnreadCounts(unreads)
    }

    override fun onResume() {
        super.onResume()
        // The related entity arrives as a JSON string in the activity's intent extras.
        val relatedEntityJson = activity?.intent?.extras?.getString("related_entity")

        if(relatedEntityJson != null && !entityLoaded){
            val relatedEntity = JSONObject(relatedEntityJson)
            val relatedEntityType = relatedEntity.get("type")
            // Example: {"type":"Message"} maps to "messages"; any other type gives null, leaving
            // entityLoaded false, so the check runs again on every resume.
            val module = when(relatedEntityType){
                "Message" -> "messages"
                "Activity" -> "activitystreams"
                "Appointment" -> "appointments"
                else -> null
            }

            if(module != null) {
                val adapter = listView.adapter as SectionAdapter
                adapter.clickItemViewWithType(listView, module)
                entityLoaded = true
            }
        }
    }

    override fun onItemClick(selectedItem: SectionItem) {
        val navController = findNavController()
        val type = selectedItem.type
        val title = selectedItem.label
        val slug = selectedItem.slug
        // Every module opened from this screen gets the same related entity, not only the one
        // replayed in onResume.
        val relatedEntity = activity?.intent?.extras?.getString("related_entity")

        when(type){
            "pages" -> {
                // The pages and settings routes carry no arguments, only the action id.
                navController.navigate(R.id.action_moreFragment_to_pagesActivity)
            }
            "settings" -> {
                navController.navigate(R.id.action_moreFragment_to_settingsActivity)
            }
            else -> {
                navController.navigate(
                    MoreFragmentDirections.actionMoreFragmentToModuleActivity(
                        type = type,
                        title = title,
                        slug = slug,
                        relatedEntity = relatedEntity,
                        url = null
                    )
                )
            }
        }
    }
}
