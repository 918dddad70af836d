package com.torritra.intro.ui

import e.g.a.e.d.b
import e.g.a.e.d.j.c

/**
 * Connection failures of the Google client are ignored.
 */
internal object SignInConnectionFailureListener : c.c_2 {
    override fun onConnectionFailed(connectionResult: b) {

    }
}
