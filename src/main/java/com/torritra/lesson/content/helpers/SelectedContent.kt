/*
 * Mutable record of a selected text range and its text.
 */
package com.torritra.lesson.content.helpers

class SelectedContent {
    var selectedStartIndex: Int = 0
    var selectedEndIndex: Int = 0
    var selectedText: String? = null
}
