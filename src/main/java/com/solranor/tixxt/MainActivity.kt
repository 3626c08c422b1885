/*
 * Drives the app's top-level flow in one activity. onCreate puts a NetworkSelectionFragment into
 * main_container and asks it to load the networks. Its callbacks then show a network list in
 * networkList, open the stream in ModuleActivity, or put a login session into main_container.
 * Choosing or adding a network stores TXXHost and starts the login, and the bridge later calls
 * showMainScreen to build one tab button per navigation item. networkList and main_container are
 * switched so that only one of them shows at a time.
 */
package com.solranor.tixxt

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
/**
 * The launcher: the network choice, then the login web session, then the main screen with one tab
 * per navigation item of the network config.
 */
class MainActivity : AppCompatActivity(), NetworkSelectionFragment.NetworkLoadListener,
    OnItemClickListener, OnAddNetworkListener {

    /**
     * Set in onCreate before any other use. It is the same TXXPreferences file that the bridge and
     * NetworkConfig read.
     */
    private lateinit var preferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        preferences = getSharedPreferences("TXXPreferences", Context.MODE_PRIVATE)

        // The push service posts its notifications on this channel
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder("android-notification-channel", NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(getString(R.string.notification_channel_name))
                .build()
        )
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU) on. The
        // request does not block: network loading goes on at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
        }

        val networkSelection = NetworkSelectionFragment(this)
        // commitNow attaches the fragment immediately, so loadNetworks below runs on a fragment
        // that is already added.
        supportFragmentManager.beginTransaction().replace(R.id.main_container, networkSelection).commitNow()
        networkSelection.loadNetworks(this)
    }

    // The NetworkLoadListener callbacks may come on OkHttp's thread.

    override fun onNetworkLoadFailed(error: String) = runOnUiThread {
        AlertDialog.Builder(this)
            .setTitle(R.string.network_load_failed)
            .setMessage(error)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    override fun redirectToNetworkSelection(networks: String) = runOnUiThread {
        // The extra list is empty, so this is a plain choice among the given networks with no add
        // row.
        showNetworks(networks, listOf())
    }

    override fun redirectToAddNetworkSelection() = runOnUiThread {
        // With no TXXNetworks stored, the fallback is an empty JSON array, and the list then holds
        // only the add row.
        showNetworks(
            preferences.getString("TXXNetworks", null) ?: "[]",
            listOf(SectionItem(getString(R.string.add_network), ItemAdapter.ADD_NETWORK))
        )
    }

    override fun redirectToExternalStream(
        contents: List<NetworkSelectionFragment.Content>,
        network: NetworkSelectionFragment.Network
    ) = runOnUiThread {
        // first throws NoSuchElementException when contents has no activitystream entry.
        val stream = contents.first { it.type == "activitystream" }
        // Opens the stream as a module screen of type activitystream, with the stream's label as
        // title and its slug, and no related entity or URL.
        val args = ModuleActivityArgs("activitystream", stream.label, stream.slug, null, null)
        startActivity(Intent(this, ModuleActivity::class.java).putExtras(args.toBundle()))
    }

    override fun redirectToLogin() = runOnUiThread {
        // The host is read on every call, so a host that selectHost has just stored is the one
        // used for the login session.
        val host = preferences.getString("TXXHost", "")
        showFragment(PageSessionNavHostFragment("login", "https://$host/"))
    }

    /**
     * A tap on a network of the list: its host becomes the host, and login follows.
     */
    override fun onItemClick(selectedItem: SectionItem) {
        // The cast throws if the row carries no host. Rows built in showNetworks carry their
        // network's host.
        selectHost(selectedItem.host as String)
    }

    override fun onAddNetwork() {
        val hostInput = EditText(this)
        hostInput.hint = getString(R.string.add_network_hint)
        hostInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
        // The input uses a URI keyboard. On OK the text is trimmed, so spaces around a typed host
        // are dropped; Cancel stores nothing.
        AlertDialog.Builder(this)
            .setTitle(R.string.add_network)
            .setView(hostInput)
            .setPositiveButton(android.R.string.ok) { _, _ -> selectHost(hostInput.text.toString().trim()) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * The main screen after a login, in place of the login session. The first tab shows first, or
     * the more tab when the intent carries a push message's related entity, so that MoreFragment
     * opens its module.
     */
    fun showMainScreen() {
        val tabBar = findViewById<LinearLayout>(R.id.tabBar)
        // The tabs' own pages may report the login too; rebuilding would reload them
        if (tabBar.childCount > 0) return
        // Removes every fragment, the login session among them, in one immediate commit before the
        // tabs are added, so showTab finds no old fragment under a tab's tag.
        val transaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.fragments.forEach { transaction.remove(it) }
        transaction.commitNow()
        val navigationItems = getNavigationItems(this)
        // Reads the stored TXXNetworkConfig. With none stored the array is empty, so no tab is
        // made and none shows.
        val items = (0 until navigationItems.length()).map { navigationItems.getJSONObject(it) }
        for (item in items) {
            val tab = Button(this)
            tab.text = item.getString("label")
            tab.setOnClickListener { showTab(item.getString("type")) }
            // A width of 0 with weight 1 shares the bar evenly: three items give each tab a third
            // of the width.
            tabBar.addView(tab, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        val types = items.map { it.getString("type") }
        val relatedEntity = intent.extras?.getString("related_entity")
        // A push's related_entity selects the more tab only when the config has one. Otherwise the
        // first item's tab shows, or none for an empty list.
        val firstTab = if (relatedEntity != null && "more" in types) "more" else types.firstOrNull()
        firstTab?.let { showTab(it) }
    }

    /**
     * The MoreFragment of the more tab, once that tab has been shown.
     */
    fun moreFragment(): MoreFragment? =
        supportFragmentManager.findFragmentByTag("more")
            ?.childFragmentManager?.fragments?.filterIsInstance<MoreFragment>()?.firstOrNull()

    /**
     * Each tab keeps its fragment once made, so a web tab's pages go on while another tab shows.
     */
    private fun showTab(type: String) {
        val transaction = supportFragmentManager.beginTransaction()
        // Every fragment of the activity is hidden first, so afterwards only the chosen tab shows.
        supportFragmentManager.fragments.forEach { transaction.hide(it) }
        var fragment = supportFragmentManager.findFragmentByTag(type)
        if (fragment == null) {
            // The tag is the type, so a second tap on a tab finds and shows the same fragment.
            // "more" and "pages" get nav hosts on their graphs. Any other type becomes a web
            // session named by that type; for example, activitystreams loads /activitystreams on
            // the stored host.
            fragment = when (type) {
                "more" -> NavHostFragment.create(R.xml.more_nav_graph)
                "pages" -> NavHostFragment.create(R.xml.pages_tab_nav_graph)
                else -> PageSessionNavHostFragment(type, "https://${preferences.getString("TXXHost", "")}/$type")
            }
            transaction.add(R.id.main_container, fragment, type)
        }
        // Being the primary navigation fragment routes the fragment manager's back-stack handling
        // to this tab. commit runs asynchronously, unlike the commitNow in showMainScreen.
        transaction.show(fragment).setPrimaryNavigationFragment(fragment).commit()
    }

    private fun showNetworks(networksJson: String, extraItems: List<SectionItem>) {
        // Gson parses the text as a JSON array of networks. Each network becomes a "network" row
        // with its name as label and its host, followed by the extra rows.
        val networks = Gson().fromJson(networksJson, Array<NetworkSelectionFragment.Network>::class.java)
        val items = networks.map { SectionItem(it.name, "network", host = it.host) } + extraItems
        val networkList = findViewById<RecyclerView>(R.id.networkList)
        networkList.layoutManager = LinearLayoutManager(this)
        // A single section with an empty title holds every row.
        networkList.adapter = SectionAdapter(listOf(Section("", items)), this, resources, this, this)
        networkList.visibility = View.VISIBLE
        findViewById<View>(R.id.main_container).visibility = View.GONE
    }

    private fun showFragment(fragment: Fragment) {
        // Does the reverse of showNetworks: the fragment takes the screen and the network list
        // hides.
        findViewById<View>(R.id.networkList).visibility = View.GONE
        findViewById<View>(R.id.main_container).visibility = View.VISIBLE
        supportFragmentManager.beginTransaction()
            .replace(R.id.main_container, fragment)
            .setPrimaryNavigationFragment(fragment)
            .commit()
    }

    private fun selectHost(host: String) {
        // apply writes to disk asynchronously, but the in-memory preferences hold the new host at
        // once, so redirectToLogin reads it right away.
        preferences.edit().putString("TXXHost", host).apply()
        redirectToLogin()
    }
}
