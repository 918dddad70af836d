package com.torritra.commons.persistent.repositories.beans

/**
 * What a card status change reports: the card's id and importance, its status before the change,
 * and the status and extended status it has afterwards.
 */
class CardUpdateStatusResult {
    var cardId: Int = 0
    var importance: Int = 0
    var previousStatus: Int = 0
    var status: Int = 0
    /**
     * Null when no extended status is reported; the other fields default to 0.
     */
    var extendedStatus: Int? = null
}
