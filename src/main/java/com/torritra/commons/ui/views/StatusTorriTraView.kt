/*
 * Shows six tappable progress views from one inflated layout and keeps at most one of them
 * activated to reflect a card's status. A tap does not move the highlight itself. It only reports
 * that view's CardModel status constant to the registered listener, and the highlight changes only
 * when updateStatus is called. updateStatus stores the status and extended status, folds
 * STATUS_KNOWN into STATUS_4, then redraws. Under STATUS_4, the extended status decides whether
 * the fourth view or the known view is lit.
 */
package com.torritra.commons.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.torritra.R
import com.torritra.commons.persistent.model.CardModel

class StatusTorriTraView : LinearLayout {

    /**
     * These are assigned in initView, which every constructor calls, so they are bound before any
     * public method can run.
     */
    private lateinit var viewProgressFirst: View
    private lateinit var viewProgressSecond: View
    private lateinit var viewProgressThird: View
    private lateinit var viewProgressFourth: View
    private lateinit var viewProgressKnown: View
    private lateinit var viewProgressIgnore: View

    /**
     * This stays null until setOnChangeStatusListener is called, and the safe calls in the click
     * handlers drop any tap made before then.
     */
    private var onChangeStatusListener: OnChangeStatusListener? = null
    /**
     * After updateStatus this never holds STATUS_KNOWN, because that value is rewritten to
     * STATUS_4 before drawing.
     */
    private var status: Int = 0
    /**
     * This is read only inside the STATUS_4 branch of drawStatus and is ignored for every other
     * status.
     */
    private var extendedStatus: Int? = null

    /**
     * Every constructor calls the superclass first and then initView, so the layout and listeners
     * exist as soon as the view is constructed.
     */
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initView()
    }

    /**
     * Each branch activates one view and clears the other five, so only one view is lit. A status
     * that matches no branch leaves the previous activation as it was.
     */
    private fun drawStatus() {
        when (status) {
            CardModel.STATUS_1 -> {
                viewProgressFirst.isActivated = true
                viewProgressSecond.isActivated = false
                viewProgressThird.isActivated = false
                viewProgressFourth.isActivated = false
                viewProgressKnown.isActivated = false
                viewProgressIgnore.isActivated = false
            }
            CardModel.STATUS_2 -> {
                viewProgressSecond.isActivated = true
                viewProgressFirst.isActivated = false
                viewProgressThird.isActivated = false
                viewProgressFourth.isActivated = false
                viewProgressKnown.isActivated = false
                viewProgressIgnore.isActivated = false
            }
            CardModel.STATUS_3 -> {
                viewProgressThird.isActivated = true
                viewProgressSecond.isActivated = false
                viewProgressFirst.isActivated = false
                viewProgressFourth.isActivated = false
                viewProgressKnown.isActivated = false
                viewProgressIgnore.isActivated = false
            }
            CardModel.STATUS_4 -> {
                // An extendedStatus of 0 lights the fourth view and 3 lights the known view. Any
                // other value, including null, matches neither case and keeps the old highlight.
                // For example, updateStatus(STATUS_KNOWN, 3) arrives here as STATUS_4 and lights
                // the known view.
                when (extendedStatus) {
                    0 -> {
                        viewProgressFourth.isActivated = true
                        viewProgressSecond.isActivated = false
                        viewProgressThird.isActivated = false
                        viewProgressFirst.isActivated = false
                        viewProgressKnown.isActivated = false
                        viewProgressIgnore.isActivated = false
                    }
                    3 -> {
                        viewProgressKnown.isActivated = true
                        viewProgressSecond.isActivated = false
                        viewProgressThird.isActivated = false
                        viewProgressFirst.isActivated = false
                        viewProgressFourth.isActivated = false
                        viewProgressIgnore.isActivated = false
                    }
                }
            }
            CardModel.STATUS_IGNORED -> {
                viewProgressIgnore.isActivated = true
                viewProgressSecond.isActivated = false
                viewProgressThird.isActivated = false
                viewProgressFirst.isActivated = false
                viewProgressFourth.isActivated = false
                viewProgressKnown.isActivated = false
            }
        }
    }

    /**
     * The layout is inflated with this view as its parent, so the children attach directly to this
     * LinearLayout before findViewById looks them up.
     */
    fun initView() {
        LayoutInflater.from(context).inflate(R.layout.view_progress_yellow_buttons, this)

        viewProgressFirst = findViewById(R.id.progress_first)
        viewProgressSecond = findViewById(R.id.progress_second)
        viewProgressThird = findViewById(R.id.progress_third)
        viewProgressFourth = findViewById(R.id.progress_fourth)
        viewProgressKnown = findViewById(R.id.progress_known)
        viewProgressIgnore = findViewById(R.id.progress_ignore)

        viewProgressFirst.setOnClickListener {
            onChangeStatusListener?.onChangeStatus(CardModel.STATUS_1)
        }

        viewProgressSecond.setOnClickListener {
            onChangeStatusListener?.onChangeStatus(CardModel.STATUS_2)
        }

        viewProgressThird.setOnClickListener {
            onChangeStatusListener?.onChangeStatus(CardModel.STATUS_3)
        }

        viewProgressFourth.setOnClickListener {
            onChangeStatusListener?.onChangeStatus(CardModel.STATUS_4)
        }

        // The known view reports STATUS_KNOWN, which updateStatus later turns into STATUS_4 plus
        // the extended status for drawing.
        viewProgressKnown.setOnClickListener {
            onChangeStatusListener?.onChangeStatus(CardModel.STATUS_KNOWN)
        }

        viewProgressIgnore.setOnClickListener {
            onChangeStatusListener?.onChangeStatus(CardModel.STATUS_IGNORED)
        }
    }

    fun setOnChangeStatusListener(onChangeStatusListener: OnChangeStatusListener) {
        this.onChangeStatusListener = onChangeStatusListener
    }

    /**
     * The raw values are stored first and STATUS_KNOWN is rewritten afterwards. drawStatus has no
     * branch of its own for STATUS_KNOWN, so it is drawn through the STATUS_4 branch.
     */
    fun updateStatus(status: Int, extendedStatus: Int?) {
        this.status = status
        this.extendedStatus = extendedStatus
        if (status == CardModel.STATUS_KNOWN) {
            this.status = CardModel.STATUS_4
        }
        drawStatus()
    }

    /**
     * Receives the status constant of whichever view was tapped. The callback does not update the
     * display on its own.
     */
    interface OnChangeStatusListener {

        fun onChangeStatus(status: Int)
    }
}
