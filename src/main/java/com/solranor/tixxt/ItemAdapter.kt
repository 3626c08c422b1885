/*
 * Binds a fixed list of SectionItem rows into a RecyclerView. onCreateViewHolder inflates one item
 * view for each holder, and onBindViewHolder fills that holder's icon, label and unread badge.
 * Holders are reused for other positions, so each bind also sets the row's click handler again.
 */
package com.solranor.tixxt

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * The rows of one section: icon, label and unread count. The "add network" row goes to
 * addNetworkListener, every other row to itemClickListener.
 */
class ItemAdapter(
    private val items: List<SectionItem>,
    private val itemClickListener: OnItemClickListener,
    private val addNetworkListener: OnAddNetworkListener? = null
) : RecyclerView.Adapter<ItemAdapter.ItemViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item, parent, false)
        return ItemViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        holder.labelTextView.text = item.label
        // Both branches set the visibility because a recycled holder may still show the icon of
        // the item it held before.
        if (item.icon != null) {
            holder.iconImageView.setImageResource(item.icon)
            holder.iconImageView.visibility = View.VISIBLE
        } else {
            holder.iconImageView.visibility = View.GONE
        }
        // A null count counts as zero. The badge shows only for counts above zero: a count of 3
        // shows "3", and 0 hides the badge.
        val unreadCount = item.unreadCount ?: 0
        holder.unreadTextView.text = unreadCount.toString()
        holder.unreadTextView.visibility = if (unreadCount > 0) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            // Without an addNetworkListener, even an add_network row goes to itemClickListener.
            if (item.type == ADD_NETWORK && addNetworkListener != null) {
                addNetworkListener.onAddNetwork()
            } else {
                itemClickListener.onItemClick(item)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconImageView: ImageView = itemView.findViewById(R.id.itemIconImageView)
        val labelTextView: TextView = itemView.findViewById(R.id.itemLabelTextView)
        val unreadTextView: TextView = itemView.findViewById(R.id.itemUnreadTextView)
    }

    companion object {
        /** The type of the network choice's "add network" row. */
        const val ADD_NETWORK = "add_network"
    }
}
