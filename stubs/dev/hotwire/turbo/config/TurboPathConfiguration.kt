// Stand-in for Turbo (dev.hotwire.turbo), which no registry here serves: only what the app calls.
package dev.hotwire.turbo.config

class TurboPathConfiguration {
    /**
     * Where the path configuration lies: a bundled asset and a remote file (this stand-in fetches
     * no remote file).
     */
    data class Location(
        val assetFilePath: String? = null,
        val remoteFileUrl: String? = null
    )
}
