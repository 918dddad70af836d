/*
 * Shows a dictionary's web page for a term in a WebView, next to an edit field where the user
 * writes a hint, with an option to append clipboard text. The arguments from newInstance are read
 * in onActivityCreated. initializeViews then runs on every onResume: it binds the buttons, builds
 * the titled caption and loads the URL. The inner CustomWebViewClient shows or hides the progress
 * view as pages start and finish. Pressing Done posts an OnDictionaryContentUsed event carrying a
 * HintModel built from the field; Cancel pops the back stack.
 */
package com.torritra.commons.ui.fragments

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import com.torritra.R
import com.torritra.commons.events.EventsCardDialogs
import com.torritra.commons.persistent.model.HintModel
import com.torritra.util.ViewsUtils
import org.greenrobot.eventbus.EventBus

class DictionaryContentFragment : Fragment() {
    private var parentActivity: AppCompatActivity? = null
    private var fragmentView: View? = null
    private var term: String? = null
    private var dictionaryTitle: String? = null
    private var url: String? = null
    private var dictionaryLanguageTo: String? = null
    private var viewProgress: View? = null
    private var viewPaste: View? = null
    private var etHintEdit: AppCompatEditText? = null
    private var clipboard: ClipboardManager? = null
    private var pasteData: CharSequence? = null

    /**
     * Runs on every resume, so each return to this screen rebinds the listeners and reloads the
     * page. It needs fragmentView to be inflated and the arguments to be read first. The cancel
     * and done handlers use viewPaste, which is looked up further down; this works because clicks
     * can only arrive after the method returns.
     */
    fun initializeViews() {
        fragmentView!!.findViewById<View>(R.id.cancel_view).setOnClickListener {
            // The keyboard is hidden through the paste view's window token before the fragment is
            // popped.
            val imm = parentActivity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(viewPaste!!.windowToken, 0)
            parentActivity!!.supportFragmentManager.popBackStack()
        }

        fragmentView!!.findViewById<View>(R.id.done_view).setOnClickListener {
            val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(viewPaste!!.windowToken, 0)
            // The keyboard is hidden even when nothing is posted. Only an exactly empty text stops
            // here, so a field holding only spaces still goes on.
            if (etHintEdit!!.text == null || etHintEdit!!.text.toString() == "") {
                return@setOnClickListener
            }
            val hintModel = HintModel()
            // Every hint from this screen gets the lowercased term, the target dictionary language
            // as its locale and isGoogleTranslate set to true.
            hintModel.term = term!!.lowercase()
            hintModel.text = etHintEdit!!.text!!.toString()
            hintModel.locale = dictionaryLanguageTo
            hintModel.isGoogleTranslate = true
            val event = EventsCardDialogs.OnDictionaryContentUsed()
            event.hintModel = hintModel
            // Posting does not close this fragment; that is left to whoever receives the event.
            EventBus.getDefault().post(event)
        }
        val tvTerm = fragmentView!!.findViewById<TextView>(R.id.term)
        tvTerm.text = term
        val viewDictionaryTitle = fragmentView!!.findViewById<TextView>(R.id.dictionary_desc_view)
        viewPaste = fragmentView!!.findViewById(R.id.view_paste)
        etHintEdit = fragmentView!!.findViewById(R.id.et_hint)
        viewProgress = fragmentView!!.findViewById(R.id.progress_circular)
        clipboard =
            parentActivity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        viewPaste!!.setOnClickListener {
            // Appends the clipboard text to the hint field
            val clip = clipboard!!.primaryClip ?: return@setOnClickListener
            // Only the first clip item is read.
            val item = clip.getItemAt(0) ?: return@setOnClickListener
            pasteData = item.text

            // Only when the clipboard item holds text
            if (pasteData != null) {
                // The pasted text is appended after a space; pasting into an empty field gives
                // just the text. For example, "" and "cat" give "cat".
                etHintEdit!!.setText((etHintEdit!!.text.toString() + " " + pasteData).trim())
            }
        }
        // Offset 11 skips "Dictionary" (10 chars) and the newline, so the secondary colour covers
        // "By <title>". For a title "Oxford", it colours characters 11 to 20.
        val dictionaryDesc = "Dictionary\nBy $dictionaryTitle"
        val spannable = SpannableString(dictionaryDesc)
        spannable.setSpan(
            ForegroundColorSpan(
                ViewsUtils.getColorFromAttr(
                    activity,
                    R.attr.secondaryTextColor
                )
            ),
            11,
            dictionaryDesc.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        viewDictionaryTitle.text = spannable
        val viewDictionaryUrl = fragmentView!!.findViewById<WebView>(R.id.dictionary_view)
        viewDictionaryUrl.webChromeClient = WebChromeClient()
        viewDictionaryUrl.webViewClient = CustomWebViewClient()
        val webSettings = viewDictionaryUrl.settings
        // JavaScript and DOM storage are turned on for the loaded dictionary page.
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        viewDictionaryUrl.loadUrl(url!!)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // These keys match the ones newInstance writes. A missing key yields null, and
        // initializeViews asserts url with !!.
        url = requireArguments().getString(KEY_URL)
        term = requireArguments().getString(KEY_TERM)
        dictionaryLanguageTo = requireArguments().getString(KEY_DICT_LANGUAGE_TO)
        dictionaryTitle = requireArguments().getString(KEY_DICTIONARY_TITLE)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        parentActivity = context as AppCompatActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        fragmentView =
            inflater.inflate(R.layout.fragment_lesson_dictionary_content, container, false)
        val metrics = DisplayMetrics()
        // Sizes the root view to the full display height in pixels, as the hints screen does.
        requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
        val height = metrics.heightPixels
        fragmentView!!.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            height
        )
        return fragmentView
    }

    override fun onResume() {
        super.onResume()
        initializeViews()
    }

    /**
     * Declared inner so that it can reach viewProgress; loadUrl is called only after viewProgress
     * is assigned, so the callbacks find it set.
     */
    inner class CustomWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            viewProgress!!.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            viewProgress!!.visibility = View.GONE
        }
    }

    companion object {
        private const val KEY_TERM = "term"
        private const val KEY_URL = "url"
        private const val KEY_DICTIONARY_TITLE = "dictionaryTitle"
        private const val KEY_DICT_LANGUAGE_TO = "dictionaryLanguageTo"

        /**
         * All four values are stored as strings in the arguments Bundle, which onActivityCreated
         * later reads into fields.
         */
        fun newInstance(
            term: String,
            url: String,
            dictionaryTitle: String,
            languageTo: String
        ): DictionaryContentFragment {
            val fragment = DictionaryContentFragment()
            val args = Bundle()
            args.putString(KEY_TERM, term)
            args.putString(KEY_URL, url)
            args.putString(KEY_DICTIONARY_TITLE, dictionaryTitle)
            args.putString(KEY_DICT_LANGUAGE_TO, languageTo)
            fragment.arguments = args
            return fragment
        }
    }
}
