/*
 * A single-method callback, passed down to ItemAdapter, that receives the SectionItem of the
 * tapped row.
 */
package com.solranor.tixxt

/**
 * Told of a tap on a row of a SectionAdapter's list.
 */
interface OnItemClickListener {
    fun onItemClick(selectedItem: SectionItem)
}
