/*
 * Carries the five string arguments of ModuleActivity and converts them to and from a Bundle or a
 * SavedStateHandle, using the property names as keys. Both readers require all five keys to be
 * present. type and title must also be non-null, while slug, relatedEntity and url may hold null
 * but may not be omitted. Both writers store all five keys, nulls included, so their output always
 * satisfies the matching reader.
 */
package com.solranor.tixxt

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * type picks the URL shape in ModuleActivity; slug and url are only read for some types.
 */
data class ModuleActivityArgs(
  val type: String,
  val title: String,
  val slug: String?,
  val relatedEntity: String?,
  val url: String?
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("type", this.type)
    result.putString("title", this.title)
    result.putString("slug", this.slug)
    result.putString("relatedEntity", this.relatedEntity)
    result.putString("url", this.url)
    return result
  }

  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("type", this.type)
    result.set("title", this.title)
    result.set("slug", this.slug)
    result.set("relatedEntity", this.relatedEntity)
    result.set("url", this.url)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ModuleActivityArgs {
      bundle.setClassLoader(ModuleActivityArgs::class.java.getClassLoader())
      val __type : String?
      if (bundle.containsKey("type")) {
        __type = bundle.getString("type")
        if (__type == null) {
          throw IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue")
      }
      val __title : String?
      if (bundle.containsKey("title")) {
        __title = bundle.getString("title")
        if (__title == null) {
          throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
      }
      val __slug : String?
      if (bundle.containsKey("slug")) {
        __slug = bundle.getString("slug")
      } else {
        throw IllegalArgumentException("Required argument \"slug\" is missing and does not have an android:defaultValue")
      }
      val __relatedEntity : String?
      if (bundle.containsKey("relatedEntity")) {
        __relatedEntity = bundle.getString("relatedEntity")
      } else {
        throw IllegalArgumentException("Required argument \"relatedEntity\" is missing and does not have an android:defaultValue")
      }
      val __url : String?
      if (bundle.containsKey("url")) {
        __url = bundle.getString("url")
      } else {
        throw IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue")
      }
      // Example: type "page", title "Intro", slug "intro", with relatedEntity and url stored as
      // null, gives ModuleActivityArgs("page", "Intro", "intro", null, null).
      return ModuleActivityArgs(__type, __title, __slug, __relatedEntity, __url)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ModuleActivityArgs {
      val __type : String?
      if (savedStateHandle.contains("type")) {
        __type = savedStateHandle["type"]
        if (__type == null) {
          throw IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue")
      }
      val __title : String?
      if (savedStateHandle.contains("title")) {
        __title = savedStateHandle["title"]
        if (__title == null) {
          throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
      }
      val __slug : String?
      if (savedStateHandle.contains("slug")) {
        __slug = savedStateHandle["slug"]
      } else {
        throw IllegalArgumentException("Required argument \"slug\" is missing and does not have an android:defaultValue")
      }
      val __relatedEntity : String?
      if (savedStateHandle.contains("relatedEntity")) {
        __relatedEntity = savedStateHandle["relatedEntity"]
      } else {
        throw IllegalArgumentException("Required argument \"relatedEntity\" is missing and does not have an android:defaultValue")
      }
      val __url : String?
      if (savedStateHandle.contains("url")) {
        __url = savedStateHandle["url"]
      } else {
        throw IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue")
      }
      return ModuleActivityArgs(__type, __title, __slug, __relatedEntity, __url)
    }
  }
}
