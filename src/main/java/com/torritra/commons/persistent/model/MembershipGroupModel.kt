/*
 * Realm-stored group with a name, classroom and CollectionModel courses; KEY holds the name of the
 * groupId field.
 */
package com.torritra.commons.persistent.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject

open class MembershipGroupModel : RealmObject() {
    /**
     * Gson fills groupId from the JSON field "id".
     */
    @SerializedName("id")
    var groupId: Int? = null
    var name: String? = null
    var classroom: String? = null
    var courses: RealmList<CollectionModel>? = null

    companion object {
        val KEY = "groupId"
    }
}
