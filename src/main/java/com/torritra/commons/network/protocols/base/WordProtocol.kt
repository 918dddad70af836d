/*
 * Declares word-status network calls: moving words to known and moving them to ignored both send
 * the same RequestWordsMoveToKnownModel body for a language.
 */
package com.torritra.commons.network.protocols.base

import com.torritra.commons.network.beans.requests.RequestWordsMoveToKnownModel
import java.io.IOException

interface WordProtocol {

    @Throws(IOException::class)
    fun wordsUpdateToKnown(language: String, body: RequestWordsMoveToKnownModel)
    @Throws(IOException::class)
    fun wordsUpdateToIgnore(language: String, body: RequestWordsMoveToKnownModel)

}
