/*
 * Shared listener passed to enableAutoManage in SignInActivity.onCreate, receiving the Google
 * client's connection failures.
 */
package com.torritra.intro.ui

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient

internal object SignInConnectionFailureListener : GoogleApiClient.OnConnectionFailedListener {
    override fun onConnectionFailed(connectionResult: ConnectionResult) {

    }
}
