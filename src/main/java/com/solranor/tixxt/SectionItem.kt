package com.solranor.tixxt

/**
 * `unreadCount` is a per-instance mutable field so unread counts can be
 * updated on existing items.
 */
data class SectionItem(val label: String, val type: String, val icon: Int? = null,
                       val slug: String? = null, val host: String? = null,
                       var unreadCount: Int? = 0)
