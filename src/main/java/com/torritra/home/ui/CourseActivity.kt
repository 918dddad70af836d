/*
 * Shows one course, a collection of lessons, from the local Realm store and keeps it in step with
 * the server. onCreate binds the views. onStart reads the user's language and rebuilds the
 * activity when the theme setting has changed. onResume first fills the header from stored data
 * through updateCollectionInfo, then calls loadCollection, which rebuilds the lesson list, fetches
 * the collection, stores it while keeping the local word counts, and requests its counters.
 * Favorite and stats changes from the list go to the repository first, then refresh the row and
 * queue a background job that needs language, so onStart must have run before those callbacks.
 */
package com.torritra.home.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.torritra.TorriTraApplication
import com.torritra.R
import com.torritra.commons.interfaces.BaseItemClickListener
import com.torritra.commons.network.RestClient
import com.torritra.commons.network.api.CollectionService
import com.torritra.commons.network.api.LessonService
import com.torritra.commons.network.beans.responses.ResponseCollectionCounterModel
import com.torritra.commons.network.beans.responses.ResponseLessonCounterModel
import com.torritra.commons.network.jobs.LessonAddFavoriteJob
import com.torritra.commons.network.jobs.LessonDeleteFavoriteJob
import com.torritra.commons.network.jobs.LessonUpdateStatsJob
import com.torritra.commons.persistent.DataRepositoryManager
import com.torritra.commons.persistent.model.CollectionModel
import com.torritra.commons.persistent.repositories.base.RepositoryResult
import com.torritra.commons.persistent.repositories.base.RepositoryResultCallback
import com.torritra.commons.ui.activities.BaseActivity
import com.torritra.commons.ui.views.LessonProgressBar
import com.torritra.home.content.helpers.CollectionsClickedData
import com.torritra.home.content.interfaces.PlaylistProtocol
import com.torritra.home.ui.adapters.LessonsAdapter
import com.torritra.lesson.ui.LessonActivity
import com.torritra.util.GlobalSettings
import com.torritra.util.LQAnalytics
import com.torritra.util.LocaleManager
import com.torritra.util.RealmUtils
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import io.realm.Realm
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale

class CourseActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    companion object {

        const val DEFAULT_VALUE = 0
    }

    /**
     * Key of the shown collection, read from the "key_collection_pk" extra in onCreate; it is 0
     * when the extra is absent, and every Realm query and request in this class filters by it.
     */
    var collectionId: Int = 0
    /**
     * Language of the stored user, set in onStart. loadCollection returns before sending a request
     * while it is null, and the job callbacks in setupLessons apply !! to it.
     */
    var language: String? = null
    /**
     * Theme in use when the activity was created; onStart compares it with the current setting to
     * decide whether to recreate.
     */
    var darkThemeEnabled: Boolean = false
    /**
     * Created by the first successful setupLessons call; later calls give it new lessons instead
     * of replacing it.
     */
    var lessonsAdapter: LessonsAdapter? = null
    var swipeRefresh: SwipeRefreshLayout? = null
    var recyclerView: RecyclerView? = null
    var courseBackgroundView: View? = null
    var courseImage: ImageView? = null
    var courseTitle: String? = null
    var lessonCountView: TextView? = null
    var titleView: TextView? = null
    var newWordsView: TextView? = null
    var yellowWordsView: TextView? = null
    var likesView: TextView? = null
    var progressBar: LessonProgressBar? = null
    var playButton: View? = null
    var progressView: View? = null
    /**
     * Latest counter request; once collectionService exists, loadCollection cancels the previous
     * request before starting a new one, so only the newest reply reaches
     * CollectionCounterCallback.
     */
    var collectionCounterCall: Call<HashMap<Int, ResponseCollectionCounterModel>>? = null
    var lessonCounterCall: Call<HashMap<Int, ResponseLessonCounterModel>>? = null

    /**
     * Created on the first successful collection response and reused for later counter requests.
     */
    var collectionService: CollectionService? = null
    var lessonService: LessonService? = null

    /**
     * Applies the stored locale to the base context and then wraps it with ViewPump, so resources
     * and inflation both go through the chosen locale.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleManager.setLocale(newBase)))
    }

    /**
     * Fills the header from the stored collection and may raise its stored completion ratio;
     * nothing happens when the collection or its lessons are missing. Example: 3 of 12 lessons
     * completed gives 3.0 / 12 * 100 = 25.0, which is written only if it exceeds the stored ratio,
     * so the ratio never drops here; 12 of 12 sets it to 100.
     */
    fun updateCollectionInfo() {
        Realm.getDefaultInstance()
                .use {
                    val collection = it.where(CollectionModel::class.java)
                            .equalTo(CollectionModel.KEY, collectionId)
                            .findFirst()
                    if (collection?.lessons != null) {
                        var completedLessonsCount = 0
                        // Completion comes from each lesson's isCompleted flag and is compared
                        // with lessonsCount, not with the list size.
                        collection.lessons!!.forEach { lesson ->
                            if (lesson.isCompleted) completedLessonsCount++
                        }
                        // The stored ratio is only raised here, or set to full once every lesson is completed
                        if (completedLessonsCount == collection.lessonsCount && collection.lessonsCount > 0) {
                            // When every lesson is completed the ratio is forced to 100; a course
                            // with no lessons is not completed.
                            it.beginTransaction()
                            collection.completedRatio = 100.0
                            it.commitTransaction()
                        } else if (completedLessonsCount > 0 && collection.lessonsCount > 0) {
                            if ((completedLessonsCount.toDouble() / collection.lessonsCount * 100) > collection.completedRatio) {
                                // A Realm object returned by a query can only be changed inside a
                                // write transaction on the same Realm instance.
                                it.beginTransaction()
                                collection.completedRatio = (completedLessonsCount.toDouble() / collection.lessonsCount * 100)
                                it.commitTransaction()
                            }
                        }
                        // Corners are rounded with radius 10 and results are cached in memory and
                        // on disk; the same options go to the listener for its fallback image.
                        val courseImageOptions = DisplayImageOptions.Builder()
                                .displayer(RoundedBitmapDisplayer(10))
                                .resetViewBeforeLoading(true)
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .build()

                        // The listener tints the header from the loaded bitmap and loads a
                        // fallback image when this load fails.
                        ImageLoader.getInstance().displayImage(collection.imageUrl, courseImage, courseImageOptions, CourseImageLoadingListener(courseImageOptions, this))

                        // Formatted with the default locale as the lessons label followed by the
                        // count, e.g. ": 12".
                        lessonCountView!!.text = String.format(Locale.getDefault(), "%s: %d", getString(R.string.torritra_lessons), collection.lessonsCount)
                        courseTitle = collection.title
                        titleView!!.text = courseTitle
                        newWordsView!!.text = String.format(Locale.getDefault(), "%d", collection.newWordsCount)
                        yellowWordsView!!.text = String.format(Locale.getDefault(), "%d", collection.cardsCount)
                        likesView!!.text = String.format(Locale.getDefault(), "%d", collection.rosesCount)
                        // Shows the ratio after any raise above, truncated to an int, so 33.3
                        // becomes 33.
                        progressBar!!.secondaryProgress = collection.completedRatio.toInt()
                    }
                }
    }

    /**
     * Builds the adapter on the first call or hands the fresh lesson list to the existing one,
     * then sets all listeners again and scrolls back to the position noted at the start. If the
     * collection or its lessons are missing while no adapter exists, the list gets a null adapter
     * and the next call tries again; if the collection is missing later, the old lessons stay
     * shown.
     */
    fun setupLessons() {
        // Read before the adapter changes, because the list update can move the scroll position;
        // it is -1 when no item is fully visible.
        val firstVisiblePosition = (recyclerView!!.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
        Realm.getDefaultInstance().use {
            val collection = it.where(CollectionModel::class.java)
                    .equalTo(CollectionModel.KEY, collectionId).findFirst()
            if (lessonsAdapter == null) {
                val lessons = collection?.lessons
                if (collection == null || lessons == null) {
                    lessonsAdapter = null
                } else {
                    lessonsAdapter = LessonsAdapter(this, collection.lessons!!, 8, false, true)
                }
                recyclerView!!.adapter = lessonsAdapter
            } else if (collection != null) {
                // Only the lesson data changes; the same adapter object stays attached to the
                // list.
                lessonsAdapter?.updateLessons(collection.lessons!!)
            }
            // Listeners are set on every call, including calls that only updated the lessons.
            lessonsAdapter?.setItemClickListener(object : BaseItemClickListener<Any> {
                override fun onItemClick(data: Any) {
                    // The cast expects CollectionsClickedData from the adapter; any other type
                    // throws ClassCastException.
                    val collectionClickedData = data as CollectionsClickedData
                    val intent = Intent(this@CourseActivity, LessonActivity::class.java)
                    intent.putExtra("lessonId", collectionClickedData.lessonId)
                    intent.putExtra("courseId", collectionClickedData.collectionId)
                    intent.putExtra("courseTitle", collectionClickedData.collectionTitle)
                    intent.putExtra("sourceId", "Library")
                    // Request code 111 is matched in onActivityResult, where RESULT_OK also closes
                    // this course screen.
                    startActivityForResult(intent, 111)
                }
            })
            lessonsAdapter?.setPlaylistProtocolListener(object : PlaylistProtocol {

                override fun onPlaylistAdd(lessonId: Int) {
                    // The change is written through the repository first; only on success is the
                    // row refreshed from Realm and a background job queued. Errors are ignored,
                    // and the row stays as it was.
                    DataRepositoryManager.getInstance().lessonAddFavorite(lessonId, object : RepositoryResultCallback<RepositoryResult> {
                        override fun onError() {}
                        override fun onSuccess(result: RepositoryResult) {
                            Realm.getDefaultInstance().use {
                                // Read again after the repository write, so the adapter gets the
                                // lesson in its updated state.
                                val lesson = RealmUtils.fetchHomeLesson(it, lessonId)
                                if (lesson != null) {
                                    lessonsAdapter?.updateLesson(lessonId, lesson)
                                    // The job is skipped when the application instance or its job
                                    // manager is null; language!! throws if onStart found no user.
                                    TorriTraApplication.instance
                                            ?.jobManager
                                            ?.addJobInBackground(LessonAddFavoriteJob(lessonId, language!!))
                                }
                            }
                        }
                    })
                }

                override fun onPlaylistRemove(lessonId: Int) {
                    // Follows the same steps as onPlaylistAdd, using the remove call and the
                    // delete job.
                    DataRepositoryManager.getInstance().lessonRemoveFavorite(lessonId, object : RepositoryResultCallback<RepositoryResult> {
                        override fun onSuccess(result: RepositoryResult) {
                            Realm.getDefaultInstance().use {
                                val lesson = RealmUtils.fetchHomeLesson(it, lessonId)
                                if (lesson != null) {
                                    lessonsAdapter?.updateLesson(lessonId, lesson)
                                    TorriTraApplication.instance
                                            ?.jobManager
                                            ?.addJobInBackground(LessonDeleteFavoriteJob(lessonId, language!!))
                                }
                            }
                        }

                        override fun onError() {}
                    })
                }
            })
            lessonsAdapter?.setLessonTimesListenerProtocol(object : LessonsAdapter.LessonTimesListenerProtocol {
                // Time and word counts for a lesson take the same path as the favorite changes and
                // end in an update-stats job.
                override fun onUpdateStats(lessonId: Int, time: Int, words: Int) {
                    DataRepositoryManager.getInstance().lessonUpdateStats(lessonId, time, words, object : RepositoryResultCallback<RepositoryResult> {
                        override fun onError() {}
                        override fun onSuccess(result: RepositoryResult) {
                            Realm.getDefaultInstance().use {
                                val lesson = RealmUtils.fetchHomeLesson(it, lessonId)
                                if (lesson != null) {
                                    lessonsAdapter?.updateLesson(lessonId, lesson)
                                    TorriTraApplication.instance
                                            ?.jobManager
                                            ?.addJobInBackground(LessonUpdateStatsJob(lessonId, language!!, time, words, false))
                                }
                            }
                        }
                    })
                }
            })
            // Restores the position read before the adapter was built or updated.
            recyclerView!!.layoutManager!!.scrollToPosition(firstVisiblePosition)
        }
    }

    /**
     * With reload false and stored lessons present, only stored data is shown. Otherwise the
     * stored lessons are shown, the collection is fetched from the server and stored, and its
     * counters are requested. onResume and onRefresh both pass true, so each of their calls
     * fetches.
     */
    fun loadCollection(reload: Boolean) {
        Realm.getDefaultInstance().use {
            val collection = it.where(CollectionModel::class.java).equalTo(CollectionModel.KEY, collectionId).findFirst()
            // An empty lesson list counts the same as a missing one.
            val hasLessons = collection != null && collection.lessons != null && collection.lessons?.size != 0
            if (!reload && hasLessons) {
                setProgressVisible(false)
                setupLessons()
            } else {
                // Stored lessons are shown before the request, so the list has content while the
                // request is pending.
                setupLessons()
                setProgressVisible(true)
                // This request uses a new service instance, while the counter request below reuses
                // collectionService; it returns without sending when language is null.
                RestClient.getInstance().retrofit.create(CollectionService::class.java)
                        .getCollectionModelData(language ?: return, collectionId).enqueue(object : Callback<CollectionModel> {
                            // A failure hides the progress view; the stored lessons stay shown.
                            override fun onFailure(call: Call<CollectionModel>, t: Throwable) {
                                setProgressVisible(false)
                            }

                            override fun onResponse(call: Call<CollectionModel>, response: Response<CollectionModel>) {
                                // An unsuccessful response leaves local data as it is and hides the
                                // progress view.
                                if (!response.isSuccessful) {
                                    setProgressVisible(false)
                                    return
                                }

                                // Keep the locally known word counts when storing the fresh collection
                                Realm.getDefaultInstance().use {
                                    val collectionToUpdate = it.where(CollectionModel::class.java).equalTo(CollectionModel.KEY, collectionId).findFirst()
                                    // Counts fall back to 0 when the collection is not stored yet.
                                    val wordsCount = collectionToUpdate?.newWordsCount ?: 0
                                    val cardsCount = collectionToUpdate?.cardsCount ?: 0
                                    val newCollection = response.body()
                                    it.beginTransaction()
                                    // The server copy replaces the stored one, so the counts read
                                    // above are put on it first; otherwise they would be
                                    // overwritten. Example: a stored newWordsCount of 40 stays 40
                                    // whatever the response holds.
                                    newCollection!!.newWordsCount = wordsCount
                                    newCollection.cardsCount = cardsCount
                                    // Inserts the collection or updates it by primary key, inside
                                    // the open transaction.
                                    it.copyToRealmOrUpdate(newCollection)
                                    it.commitTransaction()
                                }

                                if (collectionService == null) collectionService = RestClient.getInstance().retrofit.create(CollectionService::class.java)
                                else collectionCounterCall?.cancel()
                                // Counters are requested for a list that holds only this
                                // collection.
                                val collectionIds = ArrayList<Int>().also { ids -> ids.add(collectionId) }
                                collectionCounterCall = collectionService!!.getCollectionCounters(language ?: return, collectionIds)
                                collectionCounterCall!!.enqueue(CollectionCounterCallback(this@CourseActivity))
                            }
                        })
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the view's space in the layout, so the page does not shift
     * when it toggles.
     */
    fun setProgressVisible(visible: Boolean) {
        progressView!!.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the lesson launch in setupLessons uses request code 111.
        if (requestCode == 111 && resultCode == RESULT_OK)
            finish()
    }

    /**
     * The theme must be set before setContentView so the layout is inflated with it. The views
     * bound here are later used with !!, so the other methods expect onCreate to have run first.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        darkThemeEnabled = GlobalSettings.darkTheme
        if (darkThemeEnabled) setTheme(R.style.TorriTraTheme_Dark)
        else setTheme(R.style.TorriTraTheme_Light)
        setContentView(R.layout.activity_course)

        LQAnalytics.logEvent("open_course", null)

        // A missing extra gives collection key 0.
        collectionId = intent.getIntExtra("key_collection_pk", 0)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (delegate.supportActionBar != null) {
            delegate.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            delegate.supportActionBar!!.title = ""
        }

        swipeRefresh = findViewById(R.id.swipe_container)
        swipeRefresh!!.setColorSchemeResources(android.R.color.holo_blue_dark, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_red_dark)
        swipeRefresh!!.setOnRefreshListener(this)

        progressView = findViewById(R.id.progress_circular)
        recyclerView = findViewById(R.id.lessons_view)
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The decoration gets this activity and the same layout manager that is set on the list
        // below.
        val itemDecorator = LessonItemDecoration(this, layoutManager, this, layoutManager.orientation)
        recyclerView!!.addItemDecoration(itemDecorator)
        recyclerView!!.layoutManager = layoutManager

        val collapsingToolbar = findViewById<CollapsingToolbarLayout>(R.id.collapse_toolbar)
        val appBarLayout = findViewById<AppBarLayout>(R.id.appbar)
        // AppBarOffsetListener receives the app bar's offset changes together with the collapsing
        // toolbar.
        appBarLayout.addOnOffsetChangedListener(AppBarOffsetListener(this, collapsingToolbar))

        courseBackgroundView = findViewById(R.id.view_course_bg)
        courseImage = findViewById(R.id.iv_course)
        lessonCountView = findViewById(R.id.tv_number_lessons)
        titleView = findViewById(R.id.tv_course_title)
        newWordsView = findViewById(R.id.tv_course_new_words)
        yellowWordsView = findViewById(R.id.tv_course_yellow_words)
        likesView = findViewById(R.id.tv_likes)
        progressBar = findViewById(R.id.progress_course)
        playButton = findViewById(R.id.view_play_course)
        playButton!!.setOnClickListener(PlayClickListener(this))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The Up arrow acts like Back, and the call still continues to the superclass.
            android.R.id.home -> onBackPressed()
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRefresh() {
        // The swipe spinner is hidden at once; the progress view shown by loadCollection marks the
        // reload instead.
        swipeRefresh!!.isRefreshing = false
        loadCollection(true)
    }

    override fun onResume() {
        super.onResume()
        // Header from stored data first, then a reload from the server each time the screen comes
        // back to the front.
        updateCollectionInfo()
        loadCollection(true)
    }

    override fun onStart() {
        super.onStart()
        // recreate() builds the activity again, so onCreate applies the new theme.
        if (darkThemeEnabled != GlobalSettings.darkTheme) recreate()
        // Runs before onResume, so language is set before loadCollection; it keeps its old value
        // when no user is stored.
        Realm.getDefaultInstance().use { RealmUtils.fetchUser(it)?.let { user -> language = user.language } }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }
}
