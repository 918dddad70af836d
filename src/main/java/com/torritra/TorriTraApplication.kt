/*
 * Sets up process-wide services once, when the app process starts and before any activity runs.
 * onCreate wires lifecycle and analytics hooks, debug logging, date-time data, a cached image
 * loader, a background job queue, a local Realm database and a default font. It also publishes
 * itself as a static instance. Other code that reads that instance or the job queue before
 * onCreate runs gets an exception, because both are lateinit.
 */
package com.torritra

import android.app.Application
import com.birbit.android.jobqueue.JobManager
import com.birbit.android.jobqueue.config.Configuration
import com.clevertap.android.sdk.ActivityLifecycleCallback
import com.clevertap.android.sdk.CleverTapAPI
import com.facebook.FacebookSdk
import com.torritra.util.LQAnalytics
import com.torritra.util.TorriTraUtils
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.realm.Realm
import io.realm.RealmConfiguration
import net.danlew.android.joda.JodaTimeAndroid
import timber.log.Timber

open class TorriTraApplication : Application() {

    lateinit var jobManager: JobManager

    override fun onCreate() {

        ActivityLifecycleCallback.register(this)

        CleverTapAPI.getDefaultInstance(this)?.enableDeviceNetworkInfoReporting(true)

        super.onCreate()
        // Must come before the image loader setup below, which reads instance.
        instance = this
        if (TorriTraUtils.isDebug()) {
            Timber.plant(Timber.DebugTree())
            FacebookSdk.setIsDebugEnabled(true)
        }

        JodaTimeAndroid.init(this)

        val options = DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .resetViewBeforeLoading(true)
            .build()

        val config = ImageLoaderConfiguration.Builder(instance)
            .defaultDisplayImageOptions(options)
            .build()

        ImageLoader.getInstance().init(config)

        // Keeps between 1 and 5 consumer threads, grows the pool as pending jobs per consumer pass
        // the load factor of 5, and lets idle threads beyond the minimum exit after 120 seconds.
        val jobConfig = Configuration.Builder(this)
            .minConsumerCount(1)
            .maxConsumerCount(5)
            .loadFactor(5)
            .consumerKeepAlive(120) // seconds
            .build()
        jobManager = JobManager(jobConfig)

        // Initialize Realm (just once per application)
        Realm.init(this)
        val realmConfiguration = RealmConfiguration.Builder()
            .name("torriTra.realm")
            .schemaVersion(5)
            .deleteRealmIfMigrationNeeded()
            .build()
        Realm.setDefaultConfiguration(realmConfiguration)

        ViewPump.init(ViewPump.builder()
            .addInterceptor(CalligraphyInterceptor(CalligraphyConfig.Builder()
                .setDefaultFontPath("bariol_regular.ttf")
                .setFontAttrId(R.attr.fontPath).build()))
            .build())

        LQAnalytics.initialize(this)
    }

    companion object {
        /**
         * Only this class can assign it, and it does so in onCreate.
         */
        lateinit var instance: TorriTraApplication
            private set
    }
}
