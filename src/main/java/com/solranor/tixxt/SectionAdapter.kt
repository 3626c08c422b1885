/*
 * Shows a list of sections, each a header label over its own nested vertical item list, by giving
 * every section row a new ItemAdapter on each bind. The click and add-network listeners are handed
 * straight to those nested adapters, so item events reach this adapter's owner. renewList swaps
 * the sections, and updateUnreadCounts changes the items' counts in place; both rebind every row,
 * which rebuilds the nested adapters from the current items. clickItemViewWithType waits for the
 * next draw before it looks up rows, so it can be called before layout has run.
 */
package com.solranor.tixxt

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.json.JSONObject

/**
 * sections is replaced only through renewList; context and resources are used only to build the
 * separator decoration.
 */
class SectionAdapter(
    private var sections: List<Section>,
    private val context: Context,
    private val resources: Resources,
    private val itemClickListener: OnItemClickListener,
    private val addNetworkListener: OnAddNetworkListener? = null
) : RecyclerView.Adapter<SectionAdapter.SectionViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.section, parent, false)
        return SectionViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        val section = sections[position]
        // An empty name hides the header entirely, so the row shows only its items.
        if (section.sectionName.isEmpty()) {
            holder.sectionNameTextView.visibility = View.GONE
        } else {
            holder.sectionNameTextView.visibility = View.VISIBLE
            holder.sectionNameTextView.text = section.sectionName
        }
        // Pass the addNetworkListener to the ItemAdapter
        val itemAdapter = ItemAdapter(section.items, itemClickListener, addNetworkListener)
        // Every bind installs a new layout manager and adapter, so a recycled row never shows the
        // previous section's items.
        val layoutManager = LinearLayoutManager(holder.itemView.context)
        holder.recyclerView.layoutManager = layoutManager
        holder.recyclerView.adapter = itemAdapter
        val itemSeparatorDecoration = ItemSeparatorDecoration(
            context,
            resources.getDimensionPixelSize(R.dimen.separatorMargin)
        )
        // A rebound row keeps the decoration that its first bind added
        if (holder.recyclerView.itemDecorationCount == 0) {
            holder.recyclerView.addItemDecoration(itemSeparatorDecoration)
        }
    }

    override fun getItemCount(): Int {
        return sections.size
    }

    /**
     * Ids equal positions, so the same id points at another section once the list is replaced or
     * reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun clickItemViewWithType(recyclerView: RecyclerView, itemType: String) {
        val treeObserver = recyclerView.viewTreeObserver
        treeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // The listener removes itself first, so the search runs once, on the first draw
                // after the call.
                recyclerView.viewTreeObserver.removeOnPreDrawListener(this)
                // Once laid out, click the view of the first item with the given type
                sections.forEachIndexed { sectionIndex, section ->
                    val itemIndex = section.items.indexOfFirst { it.type == itemType }
                    // Only the first section containing the type is tried; if its row or the
                    // item's row is not laid out, the lookup yields null and nothing is clicked,
                    // but the search still stops there. Returning true lets the draw go ahead.
                    if (itemIndex >= 0) {
                        val sectionHolder =
                            recyclerView.findViewHolderForAdapterPosition(sectionIndex) as? SectionViewHolder
                        sectionHolder?.recyclerView?.findViewHolderForAdapterPosition(itemIndex)?.itemView?.performClick()
                        return true
                    }
                }
                return true
            }
        })

    }

    fun renewList(newSections: List<Section>) {
        this.sections = newSections
        // No diff against the old sections is made, so every row is rebound.
        notifyDataSetChanged()
    }
    /**
     * Update unread badges by item type. A count is applied only when it is
     * strictly greater than zero; every other item's current unreadCount is
     * left untouched.
     */
    fun updateUnreadCounts(unreads: JSONObject) {
        for (section in sections) {
            for (item in section.items) {
                // optInt gives 0 when the key is missing or not a number; for example {"ignored":
                // 3} sets 3 on every item typed ignored in all sections, while an item whose type
                // is absent keeps its old count.
                val count = unreads.optInt(item.type, 0)
                if (count > 0) {
                    item.unreadCount = count
                }
                // count <= 0: leave existing value
            }
        }
        // Rebinding rebuilds each nested ItemAdapter from the changed items, which is how the new
        // counts reach the screen.
        notifyDataSetChanged()
    }

    inner class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recyclerView: RecyclerView = itemView.findViewById(R.id.recyclerView)
        val sectionNameTextView: TextView = itemView.findViewById(R.id.sectionNameTextView)
    }
}
