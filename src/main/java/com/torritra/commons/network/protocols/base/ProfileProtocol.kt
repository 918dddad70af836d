/*
 * Declares profile network calls; following a sharer by pk, unlike the progress update, declares
 * no IOException.
 */
package com.torritra.commons.network.protocols.base

import java.io.IOException
import java.util.HashMap

interface ProfileProtocol {

    fun profileFollowSharer(pk: Int)
    @Throws(IOException::class)
    fun profileUpdateLanguageProgress(language: String, progress: HashMap<String, Double>)
}
