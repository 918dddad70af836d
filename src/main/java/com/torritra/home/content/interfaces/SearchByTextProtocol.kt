/*
 * Declares one callback that receives the search text as a string.
 */
package com.torritra.home.content.interfaces

interface SearchByTextProtocol {
    fun onSearch(text: String)
}
