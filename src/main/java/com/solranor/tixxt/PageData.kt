/*
 * Pairs a page's display name with its slug.
 */
package com.solranor.tixxt

data class PageData (val name: String, val slug: String)
