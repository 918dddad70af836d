package com.dalvilin.es

import qc.l0_2

/**
 * TorriTra Android — Application entry point.
 */
class TorriTraApplication : l0_2() {
}
