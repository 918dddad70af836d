/*
 * Body of PhraseService.translateText: the source, the target and the text to translate.
 */
package com.torritra.commons.network.beans.requests

class RequestTranslateModel {
    var source: String? = null
    var target: String? = null
    var text: String? = null
}
