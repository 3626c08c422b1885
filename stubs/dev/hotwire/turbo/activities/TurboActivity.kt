// Stand-in for Turbo (dev.hotwire.turbo), which no registry here serves: only what the app calls.
package dev.hotwire.turbo.activities

import dev.hotwire.turbo.delegates.TurboActivityDelegate

/**
 * An activity that hosts Turbo session nav host fragments through its delegate.
 */
interface TurboActivity {
    var delegate: TurboActivityDelegate
}
