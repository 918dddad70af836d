package com.torritra.commons.ui.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.torritra.util.GlobalSettings

/**
 * The upgrade screen; the extra "source" tells where the user came from.
 */
class PremiumUpgradeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GlobalSettings.setPurchaseSource(intent.getStringExtra("source") ?: "button")
    }
}
