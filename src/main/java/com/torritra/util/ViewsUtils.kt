/*
 * Helpers that styled text, dialogs, animations, bitmaps and flag icons all draw on, gathered in
 * one stateless object so screens call them directly. Most text helpers append a string to a
 * SpannableStringBuilder, find a substring in it with a case-sensitive indexOf, and attach a bold
 * typeface span loaded from the app assets only when the match lies inside the text. The premium
 * dialog builds on that to bold a phrase and then starts the upgrade screen. The screenshot path
 * crops the view's drawing cache and then shrinks it to a quarter with the private resize helper.
 */
package com.torritra.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.RelativeSizeSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

import com.torritra.TorriTraApplication
import com.torritra.R
import com.torritra.commons.ui.activities.PremiumUpgradeActivity
import com.torritra.intro.ui.WebActivity

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan
import io.github.inflationx.calligraphy3.TypefaceUtils

object ViewsUtils {
    /**
     * Returns an empty string instead of the resource text whenever the fragment is null, has no
     * activity, its activity is finishing, or it is not both visible and added.
     */
    fun getStringWithCheck(fragment: Fragment?, @StringRes resId: Int): String {
        if (fragment == null || fragment.activity == null) return ""
        // activity is checked for null first because requireActivity throws when the fragment has
        // none.
        val activity = fragment.requireActivity()
        if (activity.isFinishing || !fragment.isVisible || !fragment.isAdded) return ""
        return fragment.getString(resId)
    }

    /**
     * Requires a non-null context; a null one throws from the !! before any lookup.
     */
    fun getStringWithCheck(context: Context?, @StringRes resId: Int): String {
        return context!!.getString(resId)
    }

    /**
     * True only when the fragment exists, is attached to its host and is currently visible.
     */
    fun isFragmentActive(fragment: Fragment?): Boolean = fragment != null && fragment.isAdded && fragment.isVisible

    /**
     * Scales the whole source bitmap by separate x and y factors, e.g. 1080x1920 to 270x480 gives
     * 0.25 on both axes.
     */
    private fun getResizedBitmap(bm: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        val width = bm.width
        val height = bm.height
        val scaleWidth: Float = newWidth.toFloat() / width
        val scaleHeight: Float = newHeight.toFloat() / height
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)

        val resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false)
        // The source is recycled here, so the caller owns only the returned bitmap and must not
        // touch bm afterwards.
        bm.recycle()
        return resizedBitmap
    }

    /**
     * Needs a non-null context; the analytics events, dialog and listeners are set up only if the
     * layout inflates.
     */
    fun showPremiumDialog(context: Context?, source: String, listener: DialogInterface.OnDismissListener?) {
        val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
        val dialogBuilder = AlertDialog.Builder(context)
        val presentationLayout = inflater?.inflate(R.layout.view_premium_presentation, null)
        presentationLayout?.let {
            LQAnalytics.logEvent("show_upgrade_popup", bundleOf("Attempted prior action" to source))
            LQAnalytics.logEvent("purchase_benefits", null)
            dialogBuilder.setView(presentationLayout)
            // show() both builds and displays the dialog, so the views below are wired while it is
            // already on screen.
            val dialog = dialogBuilder.show()

            val message = it.findViewById<TextView>(R.id.tv_message)
            // The layout's own message text is re-set with its free-trial phrase in bold, found
            // through setBoldSpan.
            message.setText(
                setBoldSpan(
                    message.text.toString(),
                    context, getStringWithCheck(context, R.string.upgrade_substring_try_it_free_free)
                ),
                TextView.BufferType.SPANNABLE
            )
            val btnClose = it.findViewById<View>(R.id.iv_close)
            btnClose.setOnClickListener {
                dialog.dismiss()
            }
            val btnActivate = it.findViewById<View>(R.id.tv_activate_trial)
            // Closes the dialog before logging the click and opening the upgrade screen, passing
            // the same source the popup was logged with.
            btnActivate.setOnClickListener {
                dialog.dismiss()
                LQAnalytics.logEvent("upgrade_button_click", null)
                val intent = Intent(context, PremiumUpgradeActivity::class.java).apply {
                    putExtra("source", source)
                }
                context.startActivity(intent)
            }
            // Set after the button handlers, it still runs for every dismissal, including those
            // from the close and activate buttons.
            dialog.setOnDismissListener(listener)
        }
    }

    /**
     * Cross-fades between a progress view and its alternative over 300 ms; show true fades the
     * progress view in and the other out, false the reverse.
     */
    fun showProgress(context: Context?, show: Boolean, progressView: View, viewAlternative: View) {
        val animTime = 300L

        // Visibility is set both now and again when each fade ends, so the final state holds even
        // if the animation is cut short.
        viewAlternative.visibility = if (show) View.GONE else View.VISIBLE
        viewAlternative.animate()
            .setDuration(animTime).alpha(if (show) 0f else 1f)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    viewAlternative.visibility = if (show) View.GONE else View.VISIBLE
                }
            })
        progressView.visibility = if (show) View.VISIBLE else View.GONE
        progressView.animate().setDuration(animTime)
            .alpha(if (show) 1f else 0f)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    progressView.visibility = if (show) View.VISIBLE else View.GONE
                }
            })
    }

    /**
     * Example: text "Try it free now" with phrase "free" gives start 7 and end 11, so those four
     * characters get the bold typeface.
     */
    fun setBoldSpan(text: String, context: Context, vararg params: String): SpannableStringBuilder {
        val spannableBuilder = SpannableStringBuilder()

        spannableBuilder.append(text)
        // With no phrases the text is returned unchanged, as the list overload does.
        if (params.isEmpty()) return spannableBuilder

        params.forEach {
            // A new span object is made per phrase because one span instance can occupy only a
            // single range in a Spannable.
            val span = CalligraphyTypefaceSpan(TypefaceUtils.load(context.assets, "bariol_bold.ttf"))
            val start = text.indexOf(it, 0, false)
            val end = start + it.length
            // A span is applied only when the phrase lies within the text, at its very start or
            // very end too, and a missing phrase (indexOf gives -1) is skipped. Only the first,
            // case-sensitive occurrence of each phrase is styled.
            if (start >= 0 && start < spannableBuilder.length && end > 0 && end <= spannableBuilder.length) {
                spannableBuilder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return spannableBuilder
    }

    /**
     * Same styling as the vararg overload; each entry must be non-null, since the !! below throws
     * on a null phrase.
     */
    fun setBoldSpan(context: Context, text: String, params: ArrayList<String?>): SpannableStringBuilder {
        val spannableBuilder = SpannableStringBuilder()

        if (params.isEmpty()) {
            spannableBuilder.append(text)
            return spannableBuilder
        }

        spannableBuilder.append(text)
        params.forEach {
            val span = CalligraphyTypefaceSpan(TypefaceUtils.load(context.assets, "bariol_bold.ttf"))
            val start = text.indexOf(it!!, 0, false)
            val end = start + it.length
            if (start >= 0 && start < spannableBuilder.length && end > 0 && end <= spannableBuilder.length) {
                spannableBuilder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return spannableBuilder
    }

    /**
     * Does nothing when the context is null; otherwise asks the input method manager to hide the
     * keyboard for the view's window.
     */
    fun hideKeyboardFrom(context: Context?, view: View) {
        context?.let {
            val imm = it.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Finds the terms and privacy substrings in the text and makes each both bold and clickable,
     * opening WebActivity with its URL and a title.
     */
    fun spannableTermsAndPrivacy(context: Context, text: String): SpannableString {
        // Two separate bold spans are needed because attaching the same span object twice would
        // move it rather than copy it.
        val spanTerms = CalligraphyTypefaceSpan(TypefaceUtils.load(context.assets, "bariol_bold.ttf"))
        val spanPrivacy = CalligraphyTypefaceSpan(TypefaceUtils.load(context.assets, "bariol_bold.ttf"))
        val spannableBuilder = SpannableStringBuilder().apply {
            append(text)
            val txtPrivacy = getStringWithCheck(context, R.string.welcome_by_using_torritra_substring_privacy_policy)
            val txtTerms = getStringWithCheck(context, R.string.welcome_by_using_torritra_substring_terms_of_service)

            val startTerms = text.indexOf(getStringWithCheck(context, R.string.welcome_by_using_torritra_substring_terms_of_service), 0, false)
            val endTerms = startTerms + txtTerms.length
            // A phrase not found in the text (indexOf gives -1) is left plain and not clickable;
            // the other phrase is handled on its own.
            if (startTerms >= 0 && startTerms < length && endTerms > 0 && endTerms <= length) {
                setSpan(spanTerms, startTerms, endTerms, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The click only fires if the hosting TextView uses a link movement method such as
                // LinkMovementMethod.
                setSpan(object : ClickableSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false //hide underline text for this span
                    }

                    override fun onClick(widget: View) {
                        // Redraws the clicked widget before the web screen opens.
                        widget.invalidate()
                        context.startActivity(Intent(context, WebActivity::class.java).apply {
                            putExtra("url", "https://www.app.example/terms/")
                            putExtra("title", getStringWithCheck(context, R.string.welcome_by_using_torritra_substring_terms_of_service))
                        })
                    }
                }, startTerms, endTerms, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            val startPrivacy = text.indexOf(getStringWithCheck(context, R.string.welcome_by_using_torritra_substring_privacy_policy), 0, false)
            val endPrivacy = startPrivacy + txtPrivacy.length
            if (startPrivacy >= 0 && startPrivacy < length && endPrivacy > 0 && endPrivacy <= length) {
                setSpan(spanPrivacy, startPrivacy, endPrivacy, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                setSpan(object : ClickableSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false //hide underline text for this span
                    }

                    override fun onClick(widget: View) {
                        widget.invalidate()
                        context.startActivity(Intent(context, WebActivity::class.java).apply {
                            putExtra("url", "https://www.app.example/privacy/")
                            putExtra("title", getStringWithCheck(context, R.string.welcome_by_using_torritra_substring_privacy_policy))
                        })
                    }
                }, startPrivacy, endPrivacy, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

        }
        return SpannableString.valueOf(spannableBuilder)
    }

    /**
     * Enlarges the whole title to 1.1 times its size and sets it in the bold typeface.
     */
    fun spannableTabTitle(context: Context, title: String): SpannableString {
        val spanTitle = CalligraphyTypefaceSpan(TypefaceUtils.load(context.assets, "bariol_bold.ttf"))
        val spannableBuilder = SpannableStringBuilder().apply {
            append(title)
            setSpan(RelativeSizeSpan(1.1f), 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(spanTitle, 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return SpannableString.valueOf(spannableBuilder)
    }

    /**
     * resolveAttribute with true follows references, so an attribute that points to a colour
     * resource yields the colour value; if the theme lacks the attribute, data stays at
     * TypedValue's default of 0.
     */
    fun getColorFromAttr(context: Context?, @AttrRes attrRes: Int): Int {
        val typedValue = TypedValue()
        context!!.theme?.resolveAttribute(attrRes, typedValue, true)
        return typedValue.data
    }

    /**
     * Converts with the application's display metrics, e.g. 16 dp at density 2.0 gives 32.0 px.
     */
    fun dpToPx(dp: Int): Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp.toFloat(), TorriTraApplication.instance?.resources?.displayMetrics
    )

    /**
     * Uses the scaled density, so the result follows the user's font size setting as well as
     * screen density.
     */
    fun spToPx(sp: Int): Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        sp.toFloat(), TorriTraApplication.instance?.resources?.displayMetrics
    )

    fun getStringRes(context: Context, @StringRes resId: Int): String {
        return context.getString(resId)
    }

    /**
     * Returns without change for a null view or locale; otherwise looks up the drawable
     * "ic_flag_small_" plus the locale.
     */
    fun setLocaleImage(view: ImageView?, locale: String?) {
        if (locale == null || view == null) return
        // Every Chinese variant maps to one flag, e.g. "zh-TW" becomes "zh" and resolves
        // ic_flag_small_zh.
        val locale = if (locale.startsWith("zh")) "zh" else locale

        var id = view.context
            .resources
            .getIdentifier(
                "ic_flag_small_${locale}",
                "drawable",
                view.context.packageName
            )
        // getIdentifier returns 0 when no such drawable exists, and then the empty flag is shown.
        if (id != 0) {
            view.setImageResource(id)
        } else {
            view.setImageResource(R.drawable.ic_flag_none)
        }
    }

    /**
     * Same lookup as setLocaleImage but for the toolbar set, with the "ic_flag_tb_" prefix and
     * ic_flag_tb_none as fallback.
     */
    fun setLocaleImageForToolbar(view: ImageView?, locale: String?) {
        if (locale == null || view == null) return
        val locale = if (locale.startsWith("zh")) "zh" else locale

        var id = view.context
                .resources
                .getIdentifier(
                        "ic_flag_tb_${locale}",
                        "drawable",
                        view.context.packageName)
        if (id != 0) {
            view.setImageResource(id)
        } else {
            view.setImageResource(R.drawable.ic_flag_tb_none)
        }
    }

    /**
     * Copies the view's drawing cache, crops it to the measured size and returns a quarter-scale
     * image along with the uncropped height.
     */
    fun takeScreenShot(v: View): ScreenShot? {
        v.isDrawingCacheEnabled = true
        v.buildDrawingCache(true)
        val bitmap: Bitmap? = v.drawingCache?.let { Bitmap.createBitmap(it) }
        var width = v.measuredWidth
        var height = v.measuredHeight
        if (bitmap != null) {
            // Width and height are clamped to the cached bitmap so the crop cannot exceed its
            // bounds.
            width = width.coerceAtMost(bitmap.width)
            height = height.coerceAtMost(bitmap.height)
            var screenShotBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height)
            // The cropped bitmap is recycled inside getResizedBitmap; only the quarter-size result
            // is kept, e.g. 1080x1920 becomes 270x480.
            screenShotBitmap = getResizedBitmap(screenShotBitmap, width /4, height /4)

            v.isDrawingCacheEnabled = false
            v.destroyDrawingCache()
            // height holds the full cached bitmap's height, not the scaled one, e.g. 1920 in the
            // example above.
            return ScreenShot(screenShotBitmap, bitmap.height)
        }
        return null
    }

    /**
     * Pairs the reduced screenshot with the pixel height of the full capture.
     */
    data class ScreenShot(val bitmap: Bitmap, val height: Int)

    /**
     * A BitmapDrawable returns its own backing bitmap; any other drawable is rendered into a new
     * ARGB_8888 bitmap at its intrinsic size.
     */
    fun drawableToBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }
        /**
         * Intrinsic width and height must be positive, as createBitmap rejects zero or negative
         * sizes.
         */
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        /**
         * Sets the drawable's bounds to fill the whole canvas so it is drawn at full size; these
         * bounds stay on the drawable afterwards.
         */
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)

        return bitmap
    }
}
