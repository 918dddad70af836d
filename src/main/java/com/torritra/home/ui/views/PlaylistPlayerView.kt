/*
 * A player bar that inflates its layout and binds six buttons, two time labels and a seek bar.
 * Each button gets a PlayerButtonClickListener with a fixed index and this view, and the seek bar
 * gets a PlayerSeekBarListener. The views are public so that the host can repaint them from player
 * state. controlsListener is null until the host calls setPlayerControlsListener.
 */
package com.torritra.home.ui.views

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import app.home.ui.common.views.PlayerSeekBarListener
import com.torritra.R
import com.torritra.commons.interfaces.PlayerControlsListener
import com.torritra.util.ViewsUtils

class PlaylistPlayerView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    var controlsListener: PlayerControlsListener? = null
    var btnPause: ImageView? = null
    var btnBack: View? = null
    var btnSpeed: TextView? = null
    var btnNext: View? = null
    var btnRandom: View? = null
    var btnRepeat: View? = null
    var sbPlayerProgress: SeekBar? = null
    var tvLeftTime: TextView? = null
    var tvRightTime: TextView? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_playlist_player, this)

        btnPause = findViewById(R.id.player_btn_pause)
        btnBack = findViewById(R.id.player_btn_back)
        btnSpeed = findViewById(R.id.player_btn_speed)
        btnNext = findViewById(R.id.player_btn_next)
        btnRandom = findViewById(R.id.player_btn_random)
        btnRepeat = findViewById(R.id.player_btn_repeat)
        tvLeftTime = findViewById(R.id.left_side_time)
        tvRightTime = findViewById(R.id.right_side_time)
        sbPlayerProgress = findViewById(R.id.player_progress)

        // The index tells each listener which button it serves: pause 0, back 1, speed 2, next 3,
        // random 4, repeat 5.
        btnPause!!.setOnClickListener(PlayerButtonClickListener(0, this))
        btnBack!!.setOnClickListener(PlayerButtonClickListener(1, this))
        btnSpeed!!.setOnClickListener(PlayerButtonClickListener(2, this))
        btnNext!!.setOnClickListener(PlayerButtonClickListener(3, this))
        btnRandom!!.setOnClickListener(PlayerButtonClickListener(4, this))
        btnRepeat!!.setOnClickListener(PlayerButtonClickListener(5, this))

        // Both times read 00:00 until the first player state arrives.
        tvLeftTime!!.text = "00:00"
        tvRightTime!!.text = "00:00"

        val primaryColor: Int = ViewsUtils.getColorFromAttr(context, R.attr.colorPrimary)
        // MULTIPLY tints the track while keeping its shading. SRC_IN paints the thumb in the
        // primary color, keeping only the thumb's shape.
        sbPlayerProgress!!.progressDrawable.colorFilter =
            PorterDuffColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY)
        sbPlayerProgress!!.thumb.colorFilter = PorterDuffColorFilter(primaryColor, PorterDuff.Mode.SRC_IN)
        sbPlayerProgress!!.setOnSeekBarChangeListener(PlayerSeekBarListener(this))
    }

    /**
     * Can be called any time after construction. Until it is, controlsListener stays null.
     */
    fun setPlayerControlsListener(listener: PlayerControlsListener) {
        this.controlsListener = listener
    }

}
