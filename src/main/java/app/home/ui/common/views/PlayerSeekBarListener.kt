package app.home.ui.common.views

import android.widget.SeekBar
import com.torritra.home.ui.views.PlaylistPlayerView

/**
 * The playlist player's seek bar: a drag by the user seeks the player there; progress set from
 * code (the player's own position) is not sent back.
 */
class PlayerSeekBarListener(private val playerView: PlaylistPlayerView) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Position updates set by the player arrive with fromUser false. Without this check each
        // one would seek to where the player already is.
        if (fromUser) playerView.controlsListener?.onSeek(progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
