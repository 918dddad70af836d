/*
 * Mutable holder for a collection's id and title plus a lesson id.
 */
package com.torritra.home.content.helpers

open class CollectionsClickedData {
    var collectionId: Int = 0
    var collectionTitle: String? = null
    var lessonId: Int = 0
}
