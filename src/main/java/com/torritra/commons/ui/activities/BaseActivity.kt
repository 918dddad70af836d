package com.torritra.commons.ui.activities

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the signed-in screens (home, collections, courses, challenges) and the host that
 * BaseCardControllerFragment expects. Each screen sets its own theme and locale wrapping; the
 * common ground is an AppCompat activity with a support fragment manager.
 */
open class BaseActivity : AppCompatActivity()
