// Stand-in for Turbo (dev.hotwire.turbo), which no registry here serves: only what the app calls.
package dev.hotwire.turbo.session

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import dev.hotwire.turbo.config.TurboPathConfiguration
import dev.hotwire.turbo.views.TurboWebView

import kotlin.reflect.KClass

/**
 * Hosts one web session: creates its web view through onCreateWebView, calls onSessionCreated,
 * shows the first registered fragment and loads startLocation in the session's web view.
 */
abstract class TurboSessionNavHostFragment : Fragment() {

    abstract val sessionName: String
    abstract val startLocation: String
    /**
     * In this stub registeredActivities and pathConfigurationLocation are never read, and only the
     * first registered fragment is shown, whereas Turbo builds its navigation graph and path
     * configuration from them.
     */
    abstract val registeredActivities: List<KClass<out AppCompatActivity>>
    abstract val registeredFragments: List<KClass<out Fragment>>
    abstract val pathConfigurationLocation: TurboPathConfiguration.Location

    lateinit var session: TurboSession
        private set

    private val containerId = View.generateViewId()

    open fun onCreateWebView(context: Context): TurboWebView = TurboWebView(context)

    open fun onSessionCreated() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The hosting activity is the web view's context, so the app's bridge can reach it
        session = TurboSession(onCreateWebView(requireActivity()))
        onSessionCreated()
        val fragment = childFragmentManager.fragmentFactory
            .instantiate(requireContext().classLoader, registeredFragments.first().java.name)
        childFragmentManager.beginTransaction().replace(containerId, fragment).commit()
        session.webView.loadUrl(startLocation)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = containerId }
}
