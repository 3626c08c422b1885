/*
 * Shows the pages stored as a JSON array in shared preferences as a list, and navigates to a page
 * when it is tapped. onCreateView parses the stored string through setListData, then registers a
 * listener that reruns setListData whenever that key changes. onDestroyView removes the listener,
 * so these two methods must stay paired. Taps arrive through onItemClick, which sends the item's
 * label and slug to the module activity.
 */
package com.solranor.tixxt

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONArray

/**
 * Open so that PagesTabFragment can replace only the tap navigation and keep the list loading.
 */
open class PagesFragment : Fragment(), OnItemClickListener {

    private lateinit var listView: RecyclerView
    /**
     * Kept in a field because SharedPreferences holds its listeners weakly, and because
     * onDestroyView needs the same instance to unregister it.
     */
    private var pagesListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_pages, container, false)
        listView = view.findViewById(R.id.recyclerView)
        listView.layoutManager = LinearLayoutManager(requireContext())

        // The file name and the TXXPages key must match those used by the listener and by
        // onDestroyView.
        val preferences = view.context.getSharedPreferences("TXXPreferences", Context.MODE_PRIVATE)
        val pagesArray = preferences.getString("TXXPages", "") ?: ""
        // A missing or empty value skips parsing, because JSONArray throws on empty text; no
        // adapter is set in that case.
        if (pagesArray != "") {
            val pages = JSONArray(pagesArray)
            setListData(view, pages)
        }

        // Reload the list whenever the stored pages change, until the view is destroyed
        pagesListener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
            when (key) {
                "TXXPages" -> {
                    // A null or empty value is ignored, so the list keeps its previous items;
                    // malformed JSON throws inside the callback.
                    val pagesString = sharedPreferences.getString(key, null)
                    if (pagesString != null && pagesString != "") {
                        val pages = JSONArray(pagesString)
                        setListData(view, pages)
                    }
                }
            }
        }
        // Registered after the first load, so only later changes trigger a reload.
        preferences.registerOnSharedPreferenceChangeListener(pagesListener)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireContext().getSharedPreferences("TXXPreferences", Context.MODE_PRIVATE)
            .unregisterOnSharedPreferenceChangeListener(pagesListener)
    }

    private fun setListData(view: View, pages: JSONArray) {
        // Each object must hold string name and slug fields, or the cast throws; for example,
        // [{"name":"Home","slug":"home"}] yields one item with type "page".
        val items = (0 until pages.length()).map { i ->
            val obj = pages.getJSONObject(i)
            SectionItem(
                obj.get("name") as String,
                "page",
                R.drawable.custom_file_icon,
                obj.get("slug") as String
            )
        }

        val section = Section(
            sectionName = "",
            items = items
        )
        // Each call builds a new adapter with one Section and replaces the old one, rather than
        // updating it.
        listView.adapter = SectionAdapter(listOf(section), requireContext(), resources, this)

        val emptyTextView = view.findViewById<TextView>(R.id.emptyTextView)
        // For example, a stored "[]" gives zero items, which shows the empty view; one page hides
        // it.
        if (items.isEmpty()) {
            // Show the empty view when there are no pages
            emptyTextView.visibility = View.VISIBLE
        } else {
            emptyTextView.visibility = View.GONE
        }
    }

    override fun onItemClick(selectedPage: SectionItem) {
        // Uses the activity's nav host pages_nav_host_fragment, passing the label as the title and
        // null for the related entity and url.
        requireActivity().findNavController(R.id.pages_nav_host_fragment)
            .navigate(
                PagesFragmentDirections.actionPagesFragmentToModuleActivity(
                    "page",
                    selectedPage.label,
                    selectedPage.slug,
                    null,
                    null
                )
            )
    }
}
