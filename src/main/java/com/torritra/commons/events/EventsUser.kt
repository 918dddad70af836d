/*
 * One holder with a nullable language code and an Int level that defaults to 0.
 */
package com.torritra.commons.events

class EventsUser {
    class CreateAccount {
        var languageCode: String? = null
        var level: Int = 0
    }
}
