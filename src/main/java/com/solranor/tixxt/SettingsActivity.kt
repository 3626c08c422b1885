/*
 * Sets up nothing but the content layout; the settings rows and their navigation come from the
 * fragment the layout declares.
 */
package com.solranor.tixxt

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

/**
 * Hosts settings_nav_host_fragment on settings_nav_graph, which starts with SettingsFragment.
 */
class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
    }
}
