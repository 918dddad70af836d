/*
 * Declares per-language dictionary network calls: adding or deleting one entry by pk, and sending
 * a whole new order as a list.
 */
package com.torritra.commons.network.protocols.base

import java.io.IOException
import java.util.ArrayList

interface DictionaryProtocol {

    @Throws(IOException::class)
    fun dictionaryAdd(language: String, pk: Int)
    @Throws(IOException::class)
    fun dictionaryDelete(language: String, pk: Int)
    @Throws(IOException::class)
    fun dictionaryOrder(language: String, order: ArrayList<Int>)
}
