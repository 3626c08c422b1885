/*
 * Hosts a single web module screen. onCreate reads the stored host from shared preferences, builds
 * the module URL from the navigation arguments, installs a PageSessionNavHostFragment for that URL
 * and registers it with the Turbo delegate as the current nav host. It then rebuilds the toolbar
 * with a drawer button, a back chevron that finishes the activity, a custom bold title and colors
 * from getColors. The drawer button and removeDevice both reach the page through
 * executeJavascript, which finds the web view through the fragment id held by the delegate, so
 * they only work after onCreate has registered it.
 */
package com.solranor.tixxt

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.drawable.DrawableCompat
import androidx.navigation.navArgs

import dev.hotwire.turbo.activities.TurboActivity
import dev.hotwire.turbo.delegates.TurboActivityDelegate
import dev.hotwire.turbo.session.TurboSessionNavHostFragment

class ModuleActivity : AppCompatActivity(), TurboActivity {

    /**
     * Parsed lazily from the launching intent's extras on first access, so a missing required key
     * throws here rather than at launch.
     */
    val args: ModuleActivityArgs by navArgs()
    /**
     * Assigned early in onCreate; currentNavHostFragment reads it, and any access before
     * assignment throws.
     */
    override lateinit var delegate: TurboActivityDelegate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.module_activity)
        delegate = TurboActivityDelegate(this, R.id.module)

        val preferences = this.getSharedPreferences("TXXPreferences", Context.MODE_PRIVATE)
        // A null from getString becomes "", so every URL template below receives a String.
        val host = preferences.getString("TXXHost", "") ?: ""

        val baseURL = "https://$host/${args.type}"
        // "page" and "activitystream" become the plural paths "pages/<slug>" and "activitystreams/<slug>"
        val moduleURL = when (args.type) {
            "page" -> "${baseURL}s/${args.slug}"
            "ignored" -> "https://$host/${args.url}"
            "profile_edit" -> "https://$host/${args.url}"
            "activitystreams" -> "$baseURL/all"
            "activitystream" -> "${baseURL}s/${args.slug}"
            "logout" -> "https://$host/"
            "notification_settings" -> "https://$host/${args.url}"
            else -> baseURL
        }

        val navHostFragment = PageSessionNavHostFragment(args.type, moduleURL)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.module, navHostFragment)
        transaction.addToBackStack(null) // add this transaction to the back stack
        transaction.commit()

        // replace gives the fragment the container id R.id.module, so that id is what gets
        // registered and then used as the current nav host.
        delegate.registerNavHostFragment(navHostFragment.id)
        delegate.setCurrentNavHostFragmentId(navHostFragment.id)

        // setupDrawerButton runs before customizeNavigationBar calls setSupportActionBar, so the
        // button is inserted into the toolbar as it comes from the layout.
        setupDrawerButton()
        customizeNavigationBar()
    }

    /**
     * Sends the device's ANDROID_ID to the page's bridge, quoted inside the script string.
     */
    fun removeDevice() {
        val deviceID = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        executeJavascript("window.bridge.removeDevice('${deviceID}');")
    }

    /**
     * DISPLAY_SHOW_CUSTOM as the only flag hides the default title and shows the custom_title
     * layout. The chevron must be set before styleNavigationBar, which dereferences navigationIcon
     * with !!.
     */
    fun customizeNavigationBar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setCustomView(R.layout.custom_title)
        supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        val customView = supportActionBar?.customView
        val titleView: TextView? = customView?.findViewById(R.id.customTitleTextView)

        titleView?.text = args.title

        toolbar.setNavigationIcon(R.drawable.chevron_left_regular)
        setupNavigationButton()
        styleNavigationBar()
    }

    /**
     * Puts the drawer button first among the toolbar's children. It copies the existing children,
     * clears the toolbar, adds the button at START and re-adds the children in their original
     * order. For "page" and "chat" the button is removed again, leaving only the original
     * children.
     */
    private fun setupDrawerButton() {
        val colors = getColors(this)
        val toolbar: Toolbar = findViewById(R.id.toolbar)

        val drawerButton = Button(this)
        val iconResource = R.drawable.custom_drawer_icon

        // Set the icon using drawable
        val iconDrawable = resources.getDrawable(iconResource, null)
        // The cast throws if the key is absent or holds a non-String, and parseColor throws on an
        // unrecognised color string.
        val iconColor = colors["navigation_bar_text"] as String
        // SRC_IN keeps the icon's shape but replaces its pixels with the navigation bar text
        // color.
        iconDrawable?.setColorFilter(
            PorterDuffColorFilter(
                Color.parseColor(iconColor),
                PorterDuff.Mode.SRC_IN
            )
        )
        drawerButton.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null)

        drawerButton.background = ColorDrawable(Color.TRANSPARENT)
        drawerButton.id = R.id.drawer_button
        val originalChildViews = ArrayList<View>()
        for (i in 0 until toolbar.childCount) {
            val childView = toolbar.getChildAt(i)
            originalChildViews.add(childView)
        }
        toolbar.removeAllViews()
        // Set layout parameters for the button
        val buttonParams = Toolbar.LayoutParams(
            Toolbar.LayoutParams.WRAP_CONTENT,
            Toolbar.LayoutParams.WRAP_CONTENT
        )
        buttonParams.gravity = Gravity.START

        drawerButton.setOnClickListener {
            executeJavascript("window.bridge.toggleUserbar();")
        }
        // Add the button to the Toolbar
        toolbar.addView(drawerButton, buttonParams)
        for (childView in originalChildViews) {
            toolbar.addView(childView)
        }
        if (args.type == "page" || args.type == "chat") {
            toolbar.removeView(drawerButton)
        }

    }

    /**
     * Applies the getColors palette to the toolbar background, the title text and the back
     * chevron's tint.
     */
    private fun styleNavigationBar() {
        val colors = getColors(this)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        val customView = supportActionBar?.customView
        val titleView: TextView? = customView?.findViewById(R.id.customTitleTextView)
        titleView?.setTypeface(null, Typeface.BOLD)

        toolbar.setBackgroundColor(Color.parseColor(colors["navigation_bar"] as String))
        toolbar.setTitleTextColor(Color.parseColor(colors["navigation_bar_text"] as String))
        titleView?.setTextColor(Color.parseColor(colors["navigation_bar_text"] as String))

        val navigationIcon = toolbar.navigationIcon
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        val wrappedDrawable = DrawableCompat.wrap(navigationIcon!!)
        val mutableDrawable = wrappedDrawable.mutate()
        DrawableCompat.setTint(mutableDrawable, Color.parseColor(colors["navigation_bar_text"] as String))

        invalidateOptionsMenu()
    }

    private fun setupNavigationButton() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        // Back finishes the whole activity rather than popping the fragment back stack.
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    /**
     * The result callback is empty, so whatever the script returns is discarded.
     */
    fun executeJavascript(script: String) {
        currentNavHostFragment.session.webView.evaluateJavascript(script) { }
    }

    val currentNavHostFragment: TurboSessionNavHostFragment
        get() {
            // The cast throws if the current id's container holds no fragment or holds a different
            // fragment type.
            return supportFragmentManager.findFragmentById(
                delegate.currentNavHostFragmentId) as TurboSessionNavHostFragment
        }

}
