/*
 * Only sets the content layout, so all that this screen shows and does comes from the fragment the
 * layout declares.
 */
package com.solranor.tixxt

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

/**
 * Hosts pages_nav_host_fragment on pages_nav_graph, which starts with PagesFragment.
 */
class PagesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pages)
    }
}
