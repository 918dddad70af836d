/*
 * Declares one no-argument callback for sorting via the network.
 */
package com.torritra.home.content.interfaces

interface SortingProtocol {
    fun sortViaNetwork()
}
