/*
 * Named group of SectionItem rows, passed to SectionAdapter in a list.
 */
package com.solranor.tixxt

data class Section(
    val sectionName: String,
    val items: List<SectionItem>
)
