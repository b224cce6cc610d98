/*
 * Runs as a WorkManager RxJava worker that syncs one conference's data while showing a foreground
 * notification. createWork reads the conference id, waits until a network is connected, downloads
 * the config and attaches it to the conference, then starts most data downloads in parallel and
 * finally the image downloads. Each data download goes through downloadData, which retries it and
 * turns any failure into false, so one failed item does not stop the rest. The conferenceId and
 * conference fields are set at the start of createWork and read by every later method. Errors
 * inside the chain are logged and swallowed, so the worker reports failure only when building the
 * chain throws.
 */
package com.velnevio.mydefaultpname.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager

import androidx.annotation.CheckResult
import androidx.annotation.WorkerThread
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import androidx.work.rxjava3.RxWorker

import com.velnevio.NABCAMeetings.R
import com.velnevio.mydefaultpname.StringUtils
import com.velnevio.mydefaultpname.appusers.AppUserDownloader
import com.velnevio.mydefaultpname.appusers.AppUserImageDownloader
import com.velnevio.mydefaultpname.attendees.AttendeeDownloader
import com.velnevio.mydefaultpname.booths.BoothDownloader
import com.velnevio.mydefaultpname.booths.BoothImageDownloader
import com.velnevio.mydefaultpname.booths.BoothListDownloader
import com.velnevio.mydefaultpname.booths.notes.BoothNotesDownloader
import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.config.ConfigAssetDownloader
import com.velnevio.mydefaultpname.config.ConfigDao
import com.velnevio.mydefaultpname.config.ConfigDataDownloader
import com.velnevio.mydefaultpname.config.ConfigDownloader
import com.velnevio.mydefaultpname.config.ConfigImageDownloader
import com.velnevio.mydefaultpname.config.ConfigInfo
import com.velnevio.mydefaultpname.database.Dao
import com.velnevio.mydefaultpname.database.QueryBuilder
import com.velnevio.mydefaultpname.documents.DocumentDownloader
import com.velnevio.mydefaultpname.documents.DocumentImageDownloader
import com.velnevio.mydefaultpname.events.ConfigUpdatedEvent
import com.velnevio.mydefaultpname.events.EventDataDownloadedEvent
import com.velnevio.mydefaultpname.favorites.FavoriteSync
import com.velnevio.mydefaultpname.feed.FeedDownloader
import com.velnevio.mydefaultpname.gdpr.GdprDownloader
import com.velnevio.mydefaultpname.grabbag.GrabBagDownloader
import com.velnevio.mydefaultpname.grabbag.GrabBagImageDownloader
import com.velnevio.mydefaultpname.home.HomeScreenDownloader
import com.velnevio.mydefaultpname.home.HomeScreenImageDownloader
import com.velnevio.mydefaultpname.leads.domain.download.model.LeadFetchRequest
import com.velnevio.mydefaultpname.leads.domain.download.usecase.LeadDownloadUseCase
import com.velnevio.mydefaultpname.maps.MapDownloader
import com.velnevio.mydefaultpname.meeting.MeetingDownloader
import com.velnevio.mydefaultpname.menu.MenuDownloader
import com.velnevio.mydefaultpname.messages.MessageDownloader
import com.velnevio.mydefaultpname.missions.MissionDownloader
import com.velnevio.mydefaultpname.network.DownloadHelper
import com.velnevio.mydefaultpname.network.Downloader
import com.velnevio.mydefaultpname.news.NewsDownloader
import com.velnevio.mydefaultpname.news.NewsImageDownloader
import com.velnevio.mydefaultpname.pages.PageDownloader
import com.velnevio.mydefaultpname.posters.PosterDownloader
import com.velnevio.mydefaultpname.posters.PosterNotesDownloader
import com.velnevio.mydefaultpname.posters.images.PosterImageDownloader
import com.velnevio.mydefaultpname.presentations.PresentationDownloader
import com.velnevio.mydefaultpname.presentations.PresentationImageDownloader
import com.velnevio.mydefaultpname.presentations.slides.SlideDataDownloader
import com.velnevio.mydefaultpname.presentations.slides.SlideListDownloader
import com.velnevio.mydefaultpname.presenters.PresenterDownloader
import com.velnevio.mydefaultpname.presenters.PresenterListDownloader
import com.velnevio.mydefaultpname.presenters.PresenterNotesDownloader
import com.velnevio.mydefaultpname.schedules.ScheduleListDownloader
import com.velnevio.mydefaultpname.sponsors.SponsorDownloader
import com.velnevio.mydefaultpname.surveys.SurveyDownloader
import com.velnevio.mydefaultpname.tasks.TaskDownloader
import com.velnevio.mydefaultpname.tasks.TaskImageDownloader
import com.velnevio.mydefaultpname.tasks.achievements.AchievementDownloader
import com.velnevio.mydefaultpname.tasks.players.PlayerDownloader
import com.velnevio.mydefaultpname.tasks.players.PlayerImageDownloader
import com.velnevio.mydefaultpname.team_members.TeamMemberDownloader
import com.velnevio.mydefaultpname.team_members.TeamMemberImageDownloader
import com.velnevio.mydefaultpname.todos.TodoDownloader
import com.velnevio.mydefaultpname.whoswho.WhosWhoDownloader
import com.velnevio.mydefaultpname.whoswho.WhosWhoImageDownloader

import dagger.android.HasAndroidInjector

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

/**
 * A worker whose work is one Single chain; WorkManager subscribes to the Single returned by
 * createWork and maps its Result.
 */
class RetrieveEventInfoRxWorkService(
    private val context: Context,
    workerParameters: WorkerParameters
) : RxWorker(context, workerParameters) {

    /**
     * Filled in by the injection in init; used only in downloadAllData, and only when the account
     * and config allow lead fetching.
     */
    @Inject
    lateinit var leadDownloadUseCase: LeadDownloadUseCase

    /**
     * Both fields stay null until createWork sets them; downloadAllData dereferences them with !!,
     * so they must be set before the chain is built.
     */
    private var conferenceId: String? = null
    private var conference: Conference? = null

    /**
     * The Context handed to the worker must implement HasAndroidInjector, otherwise the cast
     * throws while the worker is constructed.
     */
    init {
        (context as HasAndroidInjector).androidInjector().inject(this)
    }

    /**
     * Builds a lazy chain: nothing is downloaded until WorkManager subscribes, except the work
     * done directly in the calls below.
     */
    override fun createWork(): Single<Result> {
        try {
            // The returned future is not awaited, so downloads start without waiting for the
            // foreground promotion.
            setForegroundAsync(createForegroundInfo())

            // Missing input data gives a null id, which is passed on to Conference.getConference
            // unchanged.
            conferenceId = inputData.getString("conferenceIdExtra")
            conference = Conference.getConference(conferenceId)

            val checkInternet = internetAvailable()

            val configDownloader = ConfigDownloader(conference)
            // Uses id 8 on the io scheduler; map hands the Boolean to downloadConfig, which throws
            // on false and so skips every later step.
            val downloadConfigCompletable = downloadData(configDownloader, 8, Schedulers.io())
                .map { downloaded -> downloadConfig(downloaded) }

            // Order is connectivity, config, all data, then images; onErrorComplete turns any
            // error into completion, so Result.success() is returned even when the config download
            // failed.
            return checkInternet
                .andThen(downloadConfigCompletable)
                .flatMapCompletable { configInfo -> downloadAllData(configInfo) }
                .andThen(downloadImages())
                .ignoreElements()
                .doOnError { Timber.e(it) }
                .onErrorComplete()
                .andThen(Single.just(Result.success()))
        } catch (e: Exception) {
            // Reached only for exceptions thrown while setting up the chain, not for errors raised
            // once it runs.
            Timber.d(e, "Error")
            return Single.just(Result.failure())
        }
    }

    /**
     * Builds the notification WorkManager needs to run this worker in the foreground.
     */
    private fun createForegroundInfo(): ForegroundInfo {
        val notificationChannelId = "com.velnevio.NABCAMeetings"
        val title = "Syncing..."

        // NotificationChannel exists only from API 26, so the channel is created only behind this
        // check.
        if (StringUtils.isOreoOrLater()) {
            val channel = NotificationChannel(
                notificationChannelId,
                "Syncing...",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.lightColor = Color.BLUE
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            channel.enableVibration(false)
            // Passing null for the sound and disabling vibration keeps the repeated sync
            // notification silent.
            channel.setSound(null, null)

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel with an id that already exists does not add a second channel, so
            // doing this on every run is harmless.
            notificationManager.createNotificationChannel(channel)
        }

        val notification = NotificationCompat.Builder(context, notificationChannelId)
            .setSmallIcon(R.drawable.ic_cloud_download)
            .setContentTitle(title)
            .setCategory(Notification.CATEGORY_SERVICE)
            .setOngoing(true)
            .build()

        // The fixed id 1 means a later run replaces this notification instead of adding another.
        return ForegroundInfo(1, notification)
    }

    // Retries the download three times; a failed download yields false instead of an error.
    private fun downloadData(
        downloader: Downloader,
        downloaderId: Int,
        scheduler: Scheduler = Schedulers.newThread()
    ): Single<Boolean> {
        // downloadOrFail throws on a false result, which lets retry see it: one first call plus
        // three retries is four attempts before the error becomes false. The default newThread
        // scheduler gives each download its own thread, which lets the zips in downloadAllData run
        // them in parallel.
        return Single.fromCallable { downloadOrFail(downloader, downloaderId) }
            .retry(3)
            .doOnSuccess { Timber.d("Download %d finished", downloaderId) }
            .doOnError { Timber.e(it, "Download %d failed", downloaderId) }
            .onErrorReturnItem(false)
            .subscribeOn(scheduler)
    }

    /**
     * Called while the chain is built, so the list uses whatever conference is set at that moment.
     */
    private fun downloadImages(): Observable<Boolean> {
        val imageDownloaders = listOf(
            AppUserImageDownloader(conference),
            ConfigImageDownloader(conference),
            MenuDownloader(conference),
            MapDownloader(conference),
            ConfigAssetDownloader(conference),
            PageDownloader(conference),
            MissionDownloader(conference),
            SponsorDownloader(conference),
            PosterNotesDownloader(conference),
            BoothImageDownloader(conference),
            BoothDownloader(conference),
            TaskImageDownloader(conference),
            PresenterNotesDownloader(conference),
            PresentationImageDownloader(conference),
            NewsImageDownloader(conference),
            WhosWhoImageDownloader(conference),
            PlayerImageDownloader(conference),
            HomeScreenImageDownloader(conference),
            GrabBagImageDownloader(conference),
            DocumentImageDownloader(conference),
            TeamMemberImageDownloader(conference),
            AppUserImageDownloader(conference),
            AppUserImageDownloader(conference),
            AppUserImageDownloader(conference),
            AppUserImageDownloader(conference),
            AppUserImageDownloader(conference),
            AppUserImageDownloader(conference),
            AppUserImageDownloader(conference)
        )

        // flatMap runs at most 10 downloads at once, each on the io scheduler. A thrown error
        // becomes true, so one failing downloader never ends the stream. Items arrive in
        // completion order, and createWork discards them with ignoreElements.
        return Observable.fromIterable(imageDownloaders)
            .flatMap({ downloader ->
                Observable.fromCallable { downloader.download(applicationContext) }
                    .subscribeOn(Schedulers.io())
                    .onErrorReturnItem(true)
            }, 10)
    }

    // Keeps retrying with a growing delay until a network connection is available.
    private fun internetAvailable(): Completable {
        // Shared by every retry of the returned Completable, so the wait grows each time: 1 s
        // after the first failure, 2 s after the second, and so on, with no upper limit.
        var retryCount = 0

        return Completable.fromAction {
            // A null activeNetworkInfo makes the comparison below false, so it counts as not
            // connected.
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (connectivityManager.activeNetworkInfo?.isConnected != true) {
                throw IllegalStateException("No internet connection")
            }
        }.retryWhen { errors ->
            errors.flatMap { Flowable.timer((++retryCount).toLong(), TimeUnit.SECONDS) }
        }
    }

    /**
     * Turns DownloadHelper's Boolean result into an exception so that the retry in downloadData
     * applies; a new helper is created for each attempt.
     */
    @WorkerThread
    @Throws(Exception::class)
    private fun downloadOrFail(downloader: Downloader, downloaderId: Int): Boolean {
        if (!DownloadHelper<Any>(conference).download(downloader, downloaderId)) {
            throw Exception("Unable to download " + StringUtils.downloadTypeName(downloaderId) + " data")
        }
        return true
    }

    @Throws(Exception::class)
    private fun downloadConfig(downloaded: Boolean): ConfigInfo {
        if (!downloaded) {
            throw Exception("Unable to download " + StringUtils.downloadTypeName(8) + " data")
        }
        val configDao: Dao<ConfigInfo, Int> = ConfigDao(applicationContext)
        val query = QueryBuilder()
        // Selects the config whose appEventID equals the id read from the input data.
        query.equalTo("appEventID", conferenceId)
        val configInfo = configDao.findFirst(query)
        // Subscribers get the event before conference.config is assigned on the next line.
        EventBus.getDefault().post(ConfigUpdatedEvent(configInfo))
        // downloadAllData reads conference.config for the lead check, so this assignment must
        // happen before it runs.
        conference?.config = configInfo
        return configInfo
    }

    /**
     * The returned Completable does nothing until it is subscribed, which createWork does through
     * flatMapCompletable.
     */
    @CheckResult
    private fun downloadAllData(configInfo: ConfigInfo): Completable {
        val sources = mutableListOf<Single<Boolean>>()

        // With homeScreenVersion 2 the home screen download (23) runs first and grab bag (24)
        // starts after it; with 1 or less only grab bag runs.
        if (configInfo.homeScreenVersion > 1) {
            sources.add(
                downloadData(HomeScreenDownloader(conference), 23)
                    .flatMap { downloadData(GrabBagDownloader(conference), 24) }
            )
        } else {
            sources.add(downloadData(GrabBagDownloader(conference), 24))
        }

        sources.add(downloadData(AppUserDownloader(conference), 3))

        // The zip waits for presentations (1) and the presenter list (6), ignores both results,
        // then downloads slide data and schedules together, and finally the slide list.
        sources.add(
            Single.zip(
                downloadData(PresentationDownloader(conference), 1),
                downloadData(PresenterListDownloader(conference), 6),
                BiFunction<Boolean, Boolean, Boolean> { _, _ -> true }
            ).flatMap { downloadSlidesAndSchedules() }.flatMap { downloadSlides() }
        )

        // Poster images (22) start only after the poster download (2) has finished, whatever its
        // result.
        sources.add(
            downloadData(PosterDownloader(conference), 2).flatMap { downloadPosters() }
        )

        // Each of these stands alone and starts when Single.zip subscribes to the list.
        sources.add(downloadData(BoothListDownloader(conference), 5))
        sources.add(downloadData(AttendeeDownloader(conference), 4))
        sources.add(downloadData(MessageDownloader(conference), 14))
        sources.add(downloadData(TaskDownloader(conference), 17))
        sources.add(downloadData(BoothNotesDownloader(conference), 16))
        sources.add(downloadData(ConfigDataDownloader(conference), 25))
        sources.add(downloadData(SurveyDownloader(conference), 18))
        // Here conference is forced non-null; a null would throw inside flatMapCompletable, and
        // createWork's onErrorComplete would then swallow the error.
        sources.add(downloadData(PresenterDownloader(conference!!), 7))
        sources.add(downloadData(AchievementDownloader(conference), 19))
        sources.add(downloadData(NewsDownloader(conference), 9))
        sources.add(downloadData(WhosWhoDownloader(conference), 20))
        sources.add(downloadData(PlayerDownloader(conference), 21))
        sources.add(downloadData(MeetingDownloader(conference), 26))
        sources.add(downloadData(DocumentDownloader(conference), 27))
        sources.add(downloadData(TeamMemberDownloader(conference), 28))
        sources.add(downloadData(TodoDownloader(conference), 29))
        sources.add(downloadData(GdprDownloader(conference), 31))
        sources.add(downloadData(FeedDownloader(conference, "General", 30, null, false), 30))

        val accountDetails = conference!!.account
        val configDetails = conference!!.config

        // Leads are only fetched when the account has lead data and lead retrieval is configured
        val hasLeadQueue = accountDetails.leadJson != null && accountDetails.leadJson.isNotEmpty() &&
            configDetails!!.leadRetrievalMenu != null && configDetails.leadRetrievalMenu.isNotEmpty() &&
            configDetails.leadRetrieval != null
        // With leads, up to four attempts are made and any remaining error becomes false; without
        // leads, a constant true takes its place in the zip.
        if (hasLeadQueue) {
            sources.add(
                leadDownloadUseCase
                    .execute(LeadFetchRequest())
                    .retry(3)
                    .andThen(Single.just(true))
                    .onErrorReturnItem(false)
                    .subscribeOn(Schedulers.newThread())
            )
        } else {
            sources.add(Single.just(true))
        }

        // Single.zip subscribes to every source at once; because each source turns its errors into
        // false, the zip succeeds after all of them finish, and the individual false results are
        // ignored.
        return Completable.fromSingle(
            Single.zip(sources) { true }
                .doOnSuccess {
                    Timber.d("Downloading favorite")
                    // Runs on the thread of whichever source finished last, after all data
                    // downloads are done.
                    FavoriteSync.download(applicationContext, conference)
                    Timber.d("Starting Analytics services")
                    // Starts the Analytics foreground service for the event id of the downloaded
                    // config.
                    ContextCompat.startForegroundService(
                        applicationContext,
                        Analytics.createIntent(applicationContext, configInfo.appEventID)
                    )
                    Timber.d("Downloading of events data completed")
                    // Tells listeners the event data is ready; conferenceId is forced non-null
                    // here.
                    EventBus.getDefault().post(EventDataDownloadedEvent(conferenceId!!))
                }
        )
    }

    /**
     * Both downloads run in parallel on their own new threads; the combined result is always true.
     */
    private fun downloadSlidesAndSchedules(): Single<Boolean> {
        return Single.zip(
            downloadData(SlideDataDownloader(conference, "0"), 32),
            downloadData(ScheduleListDownloader(conference), 12),
            BiFunction<Boolean, Boolean, Boolean> { _, _ -> true }
        )
    }

    /**
     * The trampoline scheduler runs the download on the thread that completed the previous step,
     * so it stays strictly after the slide data and schedule downloads.
     */
    private fun downloadSlides(): Single<Boolean> {
        return downloadData(SlideListDownloader(conference), 15, Schedulers.trampoline())
    }

    /**
     * Also uses the trampoline scheduler, so it runs on the thread that finished the poster
     * download, directly after it.
     */
    private fun downloadPosters(): Single<Boolean> {
        return downloadData(PosterImageDownloader(conference), 22, Schedulers.trampoline())
    }
}
