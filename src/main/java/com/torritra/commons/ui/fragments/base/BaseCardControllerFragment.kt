/*
 * Hosts the word-card popups (small and full blue and yellow word dialogs, related phrases,
 * dictionary lists, dictionary content and community hints) as fragments in the activity's
 * fragment_container, driven mostly by EventBus events. The fragment listens for events only
 * between onStart and onStopm and every show method first asks the subclass's
 * canShowDialogIfValidPageAndActivity gate. Most show paths pop the top back-stack entry, then add
 * or replace a fragment and push it onto the back stack, so Back closes it. When a dictionary
 * entry is chosen, the repository saves it as a hint or a new card, then events are posted and
 * background sync jobs are queued. Subclasses decide when dialogs may appear, how dismissal is
 * handled and what happens when a phrase is created.
 */
package com.torritra.commons.ui.fragments.base

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.ui.card.dialog.popup.DialogBlueWordSmallFragment
import app.ui.card.dialog.popup.DialogYellowWordSmallFragment
import app.ui.card.dialog.popup.RelatedPhraseDialogFragment
import com.google.gson.Gson
import com.torritra.TorriTraApplication
import com.torritra.R
import com.torritra.commons.events.EventsCardDialogs
import com.torritra.commons.events.EventsLesson
import com.torritra.commons.network.jobs.CardCreateJob
import com.torritra.commons.network.jobs.CardUpdateHintsJob
import com.torritra.commons.persistent.DataRepositoryManager
import com.torritra.commons.persistent.model.RelatedPhrase
import com.torritra.commons.persistent.model.WordModel
import com.torritra.commons.persistent.repositories.base.RepositoryResult
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.commons.ui.activities.BaseActivity
import com.torritra.commons.ui.fragments.CommunityHintsFragment
import com.torritra.commons.ui.fragments.DialogBlueWordFullFragment
import com.torritra.commons.ui.fragments.DialogYellowWordFullFragment
import com.torritra.commons.ui.fragments.DictionariesFragment
import com.torritra.commons.ui.fragments.DictionaryContentFragment
import com.torritra.util.GlobalSettings
import com.torritra.util.LQAnalytics
import com.torritra.util.TorriTraUtils
import com.torritra.util.RealmUtils
import com.torritra.util.ViewsUtils
import io.realm.Realm
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Subclasses supply the visibility gate, dismissal handling and phrase-creation handling;
 * everything else here builds and routes the popups.
 */
abstract class BaseCardControllerFragment : Fragment() {

    /**
     * Set in onAttach and cleared in onDetach. Handlers dereference it with !! once the gate has
     * passed, so a handler running while detached throws unless the gate returns false then.
     */
    var parentActivity: BaseActivity? = null

    /**
     * Each of these fields holds the last instance created by its show method and is never
     * cleared. ViewsUtils.isFragmentActive on them decides whether a request closes a dialog and
     * where a chosen dictionary entry goes.
     */
    private var fragmentDialogBlueWordFull: DialogBlueWordFullFragment? = null
    var fragmentDialogYellowWordFull: DialogYellowWordFullFragment? = null
    private var fragmentDialogBlueSmall: DialogBlueWordSmallFragment? = null
    var fragmentDialogYellowWordSmall: DialogYellowWordSmallFragment? = null
    private var fragmentRelatedPhraseDialog: RelatedPhraseDialogFragment? = null
    private var fragmentDictionaries: DictionariesFragment? = null
    private var fragmentDictionaryContent: DictionaryContentFragment? = null
    private var fragmentCommunityHints: CommunityHintsFragment? = null

    /**
     * Checked first by every show and refresh handler; returning false makes the event a no-op for
     * this fragment.
     */
    abstract fun canShowDialogIfValidPageAndActivity(): Boolean

    /**
     * Called for every OnDialogDismissed event, with no gate check.
     */
    abstract fun onDismissDialogEvent()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddedHint(onAddedHint: EventsCardDialogs.OnAddedHint) {
        if (!canShowDialogIfValidPageAndActivity()) return
        parentActivity!!.supportFragmentManager.popBackStack()
        if (ViewsUtils.isFragmentActive(fragmentDialogYellowWordFull)) fragmentDialogYellowWordFull?.refreshHints(onAddedHint.term ?: "")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host activity is not a BaseActivity.
        parentActivity = context as BaseActivity
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        parentActivity = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDictionaryContentUsed(onDictionaryContentUsed: EventsCardDialogs.OnDictionaryContentUsed) {
        if (!canShowDialogIfValidPageAndActivity()) return
        if (ViewsUtils.isFragmentActive(fragmentDialogYellowWordFull)) {
            parentActivity!!.supportFragmentManager.popBackStack()
            val normalizedTerm = onDictionaryContentUsed.hintModel!!.term!!.lowercase()
            val dataRepositoryManager = DataRepositoryManager.getInstance()
            dataRepositoryManager.cardAddHint(normalizedTerm, onDictionaryContentUsed.hintModel!!, object : RepositoryResultCallback<RepositoryResult> {

                // Posting OnAddedHint brings control back into onAddedHint, which pops again and
                // refreshes the yellow dialog, as long as this fragment is still registered.
                override fun onSuccess(repositoryResult: RepositoryResult) {
                    LQAnalytics.logEvent("create_new_hint", null)
                    val cardAddedHint = EventsCardDialogs.OnAddedHint()
                    cardAddedHint.term = normalizedTerm
                    EventBus.getDefault().post(cardAddedHint)
                    TorriTraApplication.instance!!.jobManager!!.addJobInBackground(CardUpdateHintsJob(normalizedTerm))
                }

                // Failures are dropped: no event is posted and no sync job is queued.
                override fun onError() {}
            })
        } else if (ViewsUtils.isFragmentActive(fragmentDialogBlueSmall) || ViewsUtils.isFragmentActive(fragmentDialogBlueWordFull)) {
            parentActivity!!.supportFragmentManager.popBackStack()
            val normalizedTerm = onDictionaryContentUsed.hintModel!!.term!!.lowercase()
            val dataRepositoryManager = DataRepositoryManager.getInstance()
            // The card is created in whatever lesson the repository currently holds as lessonId.
            dataRepositoryManager.cardCreate(dataRepositoryManager.lessonId, normalizedTerm, onDictionaryContentUsed.hintModel!!, object : RepositoryResultCallback<RepositoryResult> {
                override fun onSuccess(repositoryResult: RepositoryResult) {
                    // `use` closes this Realm instance when the block ends, even on exception.
                    Realm.getDefaultInstance().use { realm ->
                        var wordModel: WordModel?
                        val profileModel = RealmUtils.fetchUser(realm)
                        // With no stored user profile, no event is posted and onPhraseCreated is
                        // not called, but the create job below is still queued.
                        if (profileModel != null) {
                            val userLanguage = profileModel.language
                            wordModel = RealmUtils.fetchWord(realm, normalizedTerm, userLanguage)

                            // A term that has a word record is announced as OnCardCreated with
                            // that word's importance. A term with no record goes to the subclass
                            // as a phrase.
                            if (wordModel != null) {
                                val cardCreated = EventsLesson.OnCardCreated()
                                cardCreated.term = normalizedTerm
                                cardCreated.importance = wordModel.importance
                                EventBus.getDefault().post(cardCreated)
                            } else // formatted token wasn't found in the database, so it's a phrase
                                onPhraseCreated(normalizedTerm)
                        }
                    }

                    // Queued on every successful create, whether or not the local lookup found a
                    // word.
                    TorriTraApplication.instance!!.jobManager!!.addJobInBackground(CardCreateJob(normalizedTerm))
                }

                override fun onError() {}
            })
        }
    }

    /**
     * Receives the lowercased term. It is called both from the card-create callback and from
     * onPhraseCreatedEvent on an EventBus background thread, so implementations cannot assume the
     * main thread.
     */
    abstract fun onPhraseCreated(term: String)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDismissSpecificDialog(event: EventsCardDialogs.OnDialogDismissed){
        onDismissDialogEvent()
    }

    /**
     * BACKGROUND mode delivers on a worker thread when the event is posted from the main thread.
     * There is no gate check here, so analytics and onPhraseCreated run even when dialogs cannot
     * be shown.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onPhraseCreatedEvent(phraseCreated: EventsLesson.OnPhraseCreated) {
        val params = Bundle()
        // Analytics gets the term as it was posted; only the callback gets the lowercased form.
        params.putString("LingQed Phrase", phraseCreated.term)
        LQAnalytics.logEvent("create_phrase", params)
        val normalizedTerm = phraseCreated.term!!.lowercase()
        onPhraseCreated(normalizedTerm)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onModifiedDictionaries(onModifiedDictionaries: EventsCardDialogs.OnModifiedDictionaries) {
        if (!canShowDialogIfValidPageAndActivity()) return
        parentActivity!!.supportFragmentManager.popBackStack()
        if (ViewsUtils.isFragmentActive(fragmentDialogBlueWordFull))
            fragmentDialogBlueWordFull?.refreshDictionaries()

    }

    override fun onStart() {
        super.onStart()
        // Subscriptions are not sticky, so events posted while the fragment is stopped are never
        // delivered to it.
        TorriTraUtils.registerForEvents(this)
    }

    override fun onStop() {
        super.onStop()
        TorriTraUtils.unregisterForEvents(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showBlueFullDialog(onShowFullBlueDialog: EventsCardDialogs.OnShowFullBlueDialog) {
        if (!canShowDialogIfValidPageAndActivity()) return
        // A second request while the full dialog is shown closes it
        if (ViewsUtils.isFragmentActive(fragmentDialogBlueWordFull)) {
            parentActivity!!.supportFragmentManager.popBackStack()
            return
        }

        // The two-argument factory is used only when the vocabulary flag is true. Otherwise the
        // one-argument overload supplies its own default.
        fragmentDialogBlueWordFull = if (onShowFullBlueDialog.isFromVocabulary)
            DialogBlueWordFullFragment.newInstance(onShowFullBlueDialog.term
                    ?: "", onShowFullBlueDialog.isFromVocabulary)
        else
            DialogBlueWordFullFragment.newInstance(onShowFullBlueDialog.term
                    ?: "")
        val fragmentManager = parentActivity!!.supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // Position 1 expands from the top and 2 from the bottom. Any other value leaves the
        // transaction without custom animations.
        if (onShowFullBlueDialog.position == 1) {
            fragmentTransaction.setCustomAnimations(R.anim.dialog_expand_top,
                    R.anim.dialog_pop_out_y, R.anim.dialog_expand_top,
                    R.anim.dialog_pop_out_y)
        } else if (onShowFullBlueDialog.position == 2) {
            fragmentTransaction.setCustomAnimations(R.anim.dialog_expand_bottom,
                    R.anim.dialog_pop_out_y, R.anim.dialog_expand_bottom,
                    R.anim.dialog_pop_out_y)
        }
        // `replace` removes whatever is in the container, such as the small popup. Because the
        // transaction is on the back stack, Back restores the removed fragments.
        fragmentTransaction.replace(R.id.fragment_container,
                fragmentDialogBlueWordFull!!)
        fragmentTransaction.addToBackStack(DialogBlueWordFullFragment::class.java.name)
        // commitAllowingStateLoss does not throw after onSaveInstanceState, but such a commit can
        // be lost if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Called directly, not through EventBus. It pops the previous top entry so popups don't stack,
     * then adds the small blue popup over the existing content.
     */
    fun showBluePopDialog(term: String, position: Int) {
        if (!canShowDialogIfValidPageAndActivity()) return
        parentActivity!!.supportFragmentManager.popBackStack()
        parentActivity!!.overridePendingTransition(0, 0)

        fragmentDialogBlueSmall = DialogBlueWordSmallFragment()
        val bundle = Bundle()
        // These argument keys are what the small blue dialog receives; the yellow variant uses
        // "tvTerm" instead.
        bundle.putString("term", term)
        bundle.putInt("position", position)
        fragmentDialogBlueSmall!!.arguments = bundle

        val fragmentManager = parentActivity!!.supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.dialog_pop_in_y,
                R.anim.dialog_pop_out_y, R.anim.dialog_pop_in_y,
                R.anim.dialog_pop_out_y)
        fragmentTransaction.add(R.id.fragment_container, fragmentDialogBlueSmall!!)
        fragmentTransaction.addToBackStack(DialogBlueWordSmallFragment::class.java.name)
        fragmentTransaction.commitAllowingStateLoss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showBluePopDialogFromPhrase(event: EventsCardDialogs.ShowPhraseDialog) {
        if (!canShowDialogIfValidPageAndActivity()) return
        parentActivity!!.supportFragmentManager.popBackStack()
        parentActivity!!.overridePendingTransition(0, 0)

        val term = event.term ?: ""
        val wordModel = event.wordModel
        val position = event.position

        fragmentDialogBlueSmall = DialogBlueWordSmallFragment()
        val bundle = Bundle()
        bundle.putString("term", term)
        // The WordModel is passed as a Gson JSON string and is left out when null.
        if (wordModel != null) bundle.putString("wordModel", Gson().toJson(wordModel))
        bundle.putInt("position", position)
        bundle.putBoolean("createdPhrase", true)
        fragmentDialogBlueSmall!!.arguments = bundle


        val fragmentManager = parentActivity!!.supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.dialog_pop_in_y,
                R.anim.dialog_pop_out_y, R.anim.dialog_pop_in_y,
                R.anim.dialog_pop_out_y)
        fragmentTransaction.add(R.id.fragment_container, fragmentDialogBlueSmall!!)
        fragmentTransaction.addToBackStack(DialogBlueWordSmallFragment::class.java.name)
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Replaces the previous top entry with a related-phrase popup; the phrase list travels as one
     * Gson JSON string.
     */
    fun showRelatedPhraseDialog(relatedPhrases: List<RelatedPhrase>, position: Int) {
        if (!canShowDialogIfValidPageAndActivity()) return
        parentActivity!!.supportFragmentManager.popBackStack()
        parentActivity!!.overridePendingTransition(0, 0)

        fragmentRelatedPhraseDialog = RelatedPhraseDialogFragment()
        val bundle = Bundle()
        bundle.putString("relatedPhrases", Gson().toJson(relatedPhrases))
        bundle.putInt("position", position)
        fragmentRelatedPhraseDialog!!.arguments = bundle

        val fragmentManager = parentActivity!!.supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.dialog_pop_in_y,
                R.anim.dialog_pop_out_y, R.anim.dialog_pop_in_y,
                R.anim.dialog_pop_out_y)
        fragmentTransaction.add(R.id.fragment_container, fragmentRelatedPhraseDialog!!)
        fragmentTransaction.addToBackStack(RelatedPhraseDialogFragment::class.java.name)
        fragmentTransaction.commitAllowingStateLoss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showYellowFullDialog(onShowFullYellowDialog: EventsCardDialogs.OnShowFullYellowDialog) {
        if (!canShowDialogIfValidPageAndActivity()) return
        // A second request closes the full dialog and refreshes the small one beneath it
        if (ViewsUtils.isFragmentActive(fragmentDialogYellowWordFull)) {
            parentActivity!!.supportFragmentManager.popBackStack()
            if (ViewsUtils.isFragmentActive(fragmentDialogYellowWordSmall))
                // Re-applies the small dialog's own current data so it redraws after the full
                // dialog closes.
                fragmentDialogYellowWordSmall?.setNewData(fragmentDialogYellowWordSmall!!.currentData)
            return
        }
        // Unlike the blue full dialog, the position is passed to the fragment as well as used to
        // pick the animation.
        fragmentDialogYellowWordFull = DialogYellowWordFullFragment.newInstance(onShowFullYellowDialog.term
                ?: "", onShowFullYellowDialog.position)
        val fragmentManager = parentActivity!!.supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        if (onShowFullYellowDialog.position == 1) {
            fragmentTransaction.setCustomAnimations(R.anim.dialog_expand_top,
                    R.anim.dialog_pop_out_y, R.anim.dialog_expand_top,
                    R.anim.dialog_pop_out_y)
        } else if (onShowFullYellowDialog.position == 2) {
            fragmentTransaction.setCustomAnimations(R.anim.dialog_expand_bottom,
                    R.anim.dialog_pop_out_y, R.anim.dialog_expand_bottom,
                    R.anim.dialog_pop_out_y)
        }
        fragmentTransaction.replace(R.id.fragment_container,
                fragmentDialogYellowWordFull!!)
        fragmentTransaction.addToBackStack(DialogYellowWordFullFragment::class.java.name)
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Same flow as showBluePopDialog for the yellow popup; note the term key "tvTerm".
     */
    fun showYellowPopDialog(term: String, position: Int) {
        if (!canShowDialogIfValidPageAndActivity()) return
        parentActivity!!.supportFragmentManager.popBackStack()
        parentActivity!!.overridePendingTransition(0, 0)
        fragmentDialogYellowWordSmall = DialogYellowWordSmallFragment()
        val bundle = Bundle()
        bundle.putString("tvTerm", term)
        bundle.putInt("position", position)
        fragmentDialogYellowWordSmall!!.arguments = bundle
        val fragmentManager = parentActivity!!.supportFragmentManager
        val ft = fragmentManager.beginTransaction()
        ft.setCustomAnimations(R.anim.dialog_pop_in_y,
                R.anim.dialog_pop_out_y, R.anim.dialog_pop_in_y,
                R.anim.dialog_pop_out_y)
        ft.add(R.id.fragment_container, fragmentDialogYellowWordSmall!!)
        ft.addToBackStack(DialogYellowWordSmallFragment::class.java.name)
        ft.commitAllowingStateLoss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showDictionaryView(showDictionaryView: EventsCardDialogs.ShowDictionaryView) {
        if (!canShowDialogIfValidPageAndActivity()) return
        if (fragmentDictionaryContent != null) {
            if (fragmentDictionaryContent!!.isAdded) {
                parentActivity!!.supportFragmentManager.popBackStack()
                return
            }
        }
        val dictionaryContent = showDictionaryView.dictionary
        // The chosen dictionary is recorded globally before the content view is built.
        GlobalSettings.lastDictUsed = dictionaryContent
        // Each null field of the event becomes an empty string.
        fragmentDictionaryContent = DictionaryContentFragment.newInstance(showDictionaryView.term
                ?: "", showDictionaryView.urlToSend ?: "", showDictionaryView.dictionaryTitle
                ?: "", showDictionaryView.languageTo ?: "")
        val fragmentManager = parentActivity!!.supportFragmentManager
        val ft = fragmentManager.beginTransaction()
        ft.setCustomAnimations(R.anim.slide_in_bottom_y,
                R.anim.slide_out_bottom_y, R.anim.slide_in_bottom_y,
                R.anim.slide_out_bottom_y)
        ft.add(R.id.fragment_container, fragmentDictionaryContent!!)
        ft.addToBackStack(DictionaryContentFragment::class.java.name)
        ft.commitAllowingStateLoss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showDictionaries(showDictionaries: EventsCardDialogs.ShowDictionaries) {
        if (!canShowDialogIfValidPageAndActivity()) return
        if (ViewsUtils.isFragmentActive(fragmentDictionaries)) {
            parentActivity!!.supportFragmentManager.popBackStack()
            return
        }
        fragmentDictionaries = DictionariesFragment.newInstance(showDictionaries.term
                ?: "")
        val fragmentManager = parentActivity!!.supportFragmentManager
        val ft = fragmentManager.beginTransaction()
        ft.setCustomAnimations(R.anim.enter_from_right,
                R.anim.exit_to_left, R.anim.enter_from_left,
                R.anim.exit_to_right)
        ft.add(R.id.fragment_container, fragmentDictionaries!!)
        ft.addToBackStack(DictionariesFragment::class.java.name)
        ft.commitAllowingStateLoss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showCommunityHints(showCommunityHints: EventsCardDialogs.ShowCommunityHints) {
        if (!canShowDialogIfValidPageAndActivity()) return
        if (ViewsUtils.isFragmentActive(fragmentCommunityHints)) {
            parentActivity!!.supportFragmentManager.popBackStack()
            return
        }
        fragmentCommunityHints = CommunityHintsFragment.newInstance(showCommunityHints.term
                ?: "")
        val fragmentManager = parentActivity!!.supportFragmentManager
        val ft = fragmentManager.beginTransaction()
        ft.setCustomAnimations(R.anim.enter_from_right,
                R.anim.exit_to_left, R.anim.enter_from_left,
                R.anim.exit_to_right)
        ft.add(R.id.fragment_container, fragmentCommunityHints!!)
        ft.addToBackStack(CommunityHintsFragment::class.java.name)
        ft.commitAllowingStateLoss()
    }

    fun showUpgradeWhenLimit() {
        // Uses the fragment's current context, which is null once detached; the dialog's result
        // callback is ignored.
        ViewsUtils.showPremiumDialog(context, "Blue Word Clicked") { _ -> }
    }

}
