/*
 * Declares card network calls: create and update both send a RequestCardModel for a language, and
 * update also identifies the card by pk.
 */
package com.torritra.commons.network.protocols.base

import com.torritra.commons.network.beans.requests.RequestCardModel
import java.io.IOException

interface CardProtocol {

    @Throws(IOException::class)
    fun cardRequestCreate(language: String, body: RequestCardModel)

    @Throws(IOException::class)
    fun cardRequestUpdate(language: String, pk: Int, body: RequestCardModel)
}
