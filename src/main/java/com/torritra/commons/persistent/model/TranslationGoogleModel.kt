package com.torritra.commons.persistent.model

/**
 * Plain class, not a RealmObject, that holds a nullable list of translated texts.
 */
open class TranslationGoogleModel {

    var translations: List<Translation>? = null

    open class Translation {
        var translatedText: String? = null
    }
}
