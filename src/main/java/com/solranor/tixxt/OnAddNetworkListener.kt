/*
 * Lets ItemAdapter hand the add row's tap to its host without depending on the activity type.
 */
package com.solranor.tixxt

/**
 * Told of a tap on the "add network" row of the network choice.
 */
interface OnAddNetworkListener {
    fun onAddNetwork()
}
