/*
 * Open base for query bodies; subclasses inherit its optional list of integer levels.
 */
package com.torritra.commons.network.beans.requests.base

import java.util.ArrayList

open class RequestBaseQueryModel {
    var level: ArrayList<Int>? = null
}
