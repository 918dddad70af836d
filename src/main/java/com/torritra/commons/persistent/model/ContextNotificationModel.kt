/*
 * Realm object holding two optional strings, lotd and weekly, both null by default.
 */
package com.torritra.commons.persistent.model

import io.realm.RealmObject

open class ContextNotificationModel : RealmObject() {
    open var lotd: String? = null
    open var weekly: String? = null
}
