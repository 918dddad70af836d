/*
 * Integer priority levels for job Params; every job here uses HIGH.
 */
package com.torritra.commons.network.jobs

object Priority {
    var LOW = 0
    var MID = 500
    var HIGH = 1000
}
