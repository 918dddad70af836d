/*
 * Builds the lesson audio player's control bar. The constructor inflates its layout and looks up
 * the buttons and time labels. setupViews must then be called with an external seek bar to attach
 * click handlers, set both times to 00:00, tint the bar red and forward user seeks. Each button
 * gets a ControlClickListener whose fixed action index picks the PlayerControlsListener callback,
 * and clicks with no listener set do nothing.
 */
package com.torritra.lesson.ui.views

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.torritra.R
import com.torritra.commons.interfaces.PlayerControlsListener

import com.torritra.util.LQAnalytics


class LessonPlayerView(
        context: Context,
        attrs: AttributeSet?
) : RelativeLayout(context, attrs) {
    @JvmField
    var pauseButton: ImageView? = null
    @JvmField
    var backButton: View? = null
    @JvmField
    var speedButton: TextView? = null
    @JvmField
    var repeatButton: View? = null
    @JvmField
    var closeButton: View? = null
    @JvmField
    var controlsListener: PlayerControlsListener? = null
    @JvmField
    var leftTimeView: TextView? = null
    @JvmField
    var rightTimeView: TextView? = null
    /**
     * Holds the seek bar passed to setupViews; it stays null until that call, because the bar does
     * not come from this view's own layout.
     */
    @JvmField
    var progressBar: SeekBar? = null
    @JvmField
    var isReady = false

    /**
     * The lookups below depend on inflate attaching the layout to this view first; setupViews
     * dereferences the results with !!, so every id must exist in the layout.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_lesson_player, this)
        pauseButton = findViewById(R.id.player_btn_pause)
        backButton = findViewById(R.id.player_btn_back)
        speedButton = findViewById(R.id.player_btn_speed)
        repeatButton = findViewById(R.id.player_btn_repeat)
        closeButton = findViewById(R.id.player_btn_close)
        leftTimeView = findViewById(R.id.left_side_time)
        rightTimeView = findViewById(R.id.right_side_time)
    }

    /**
     * Replaces any earlier listener; the click handlers and the seek callback read the field on
     * each event, so setting it before or after setupViews both work.
     */
    fun setPlayerControlsListener(listener: PlayerControlsListener) {
        controlsListener = listener
    }

    fun setupViews(sbPlayerProgress: SeekBar) {
        progressBar = sbPlayerProgress
        pauseButton!!.setOnClickListener(ControlClickListener(0, this))
        backButton!!.setOnClickListener(ControlClickListener(1, this))
        speedButton!!.setOnClickListener(ControlClickListener(2, this))
        closeButton!!.setOnClickListener(ControlClickListener(3, this))
        repeatButton!!.setOnClickListener(ControlClickListener(4, this))
        leftTimeView!!.text = "00:00"
        rightTimeView!!.text = "00:00"
        val color = ContextCompat.getColor(context, R.color.red)
        val seekBarProgressDrawable: Drawable = sbPlayerProgress.progressDrawable
        // MULTIPLY multiplies the track's existing colors by red and keeps its shading, while
        // SRC_IN below paints the thumb solid red within its own shape.
        seekBarProgressDrawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)
        val seekBarThumbDrawable: Drawable = sbPlayerProgress.thumb
        seekBarThumbDrawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        sbPlayerProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user reach onSeek, so progress set in code as playback
                // advances does not trigger a seek back to the same spot.
                if (fromUser) {
                    controlsListener?.onSeek(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    // Dispatches clicks of the player buttons by their action index
    private class ControlClickListener : View.OnClickListener {
        private val action: Int
        private val owner: LessonPlayerView

        /**
         * The action index selects the callback: 0 play/pause, 1 rewind, 2 speed, 3 close, 4 loop;
         * setupViews passes only these five.
         */
        constructor(action: Int, owner: LessonPlayerView) {
            this.action = action
            this.owner = owner
        }

        override fun onClick(view: View?) {
            // Every case except close, which logs nothing, checks the listener first, so its
            // analytics event is logged only when a listener will receive the click.
            when (action) {
                0 -> {
                    if (owner.controlsListener != null) {
                        LQAnalytics.logEvent("audio_play", null)
                        owner.controlsListener?.playPauseClicked()
                    }
                }
                1 -> {
                    if (owner.controlsListener != null) {
                        LQAnalytics.logEvent("audio_rewind", null)
                        owner.controlsListener?.rewindClicked()
                    }
                }
                2 -> {
                    if (owner.controlsListener != null) {
                        LQAnalytics.logEvent("audio_speed", null)
                        owner.controlsListener?.playbackSpeedClicked()
                    }
                }
                3 -> owner.controlsListener?.onClose()
                4 -> {
                    if (owner.controlsListener != null) {
                        LQAnalytics.logEvent("audio_repeat", null)
                        owner.controlsListener?.loopClicked()
                    }
                }
                else ->
                    throw NullPointerException()
            }
        }
    }
}
