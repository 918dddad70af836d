/*
 * Plain holder of collection counters and a fractional difficulty; each stays zero when the
 * response leaves it out.
 */
package com.torritra.commons.network.beans.responses

class ResponseCollectionCounterModel {
    var pk = 0
    var lessonsCount = 0
    var cardsCount = 0
    var newWordsCount = 0
    var difficulty = 0.0
    var rosesCount = 0
}
