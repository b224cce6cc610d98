/*
 * Shows one lead's profile, loaded through LeadProfileViewModel for the LeadAccountID intent
 * extra, and lets the user rate the lead, edit notes, and open the questions, actions, edit and
 * engagement screens. Each Result from the view model goes to onLeadProfileLoaded, and on success
 * setLeadData fills every section, reattaches the rating and notes observers, and rebuilds the
 * ribbon and question views. Rating changes and note saves go back through the view model, and a
 * rating that comes back false is put back to the value captured at touch-down. EventBus events
 * start the other screens, and a result launcher reloads the profile whenever one of them returns
 * RESULT_OK. ButterKnife binding in onCreate must happen before any view is touched, and pressing
 * back hands the account ID to the caller.
 */
package com.velnevio.mydefaultpname.architecture.ui.feature.leadretrieval.leadprofile

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.Base64
import android.util.Patterns
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.bumptech.glide.Glide
import com.velnevio.NABCAMeetings.R
import com.velnevio.mydefaultpname.EventScribeApplication
import com.velnevio.mydefaultpname.StringUtils
import com.velnevio.mydefaultpname.WebviewActivity
import com.velnevio.mydefaultpname.WebviewActivityWithSearch
import com.velnevio.mydefaultpname.analytics.tracking.AnalyticsTracker
import com.velnevio.mydefaultpname.appusers.AppUserRepository
import com.velnevio.mydefaultpname.architecture.domain.model.leadretrieval.Lead
import com.velnevio.mydefaultpname.architecture.domain.model.leadretrieval.LeadAnswer
import com.velnevio.mydefaultpname.architecture.domain.model.leadretrieval.LeadProfileData
import com.velnevio.mydefaultpname.architecture.domain.util.Result
import com.velnevio.mydefaultpname.architecture.ui.feature.leadretrieval.leadedit.LeadEditActivity
import com.velnevio.mydefaultpname.architecture.ui.feature.leadretrieval.leadprofile.actions.ActionListAdapter
import com.velnevio.mydefaultpname.architecture.ui.feature.leadretrieval.leadprofile.actions.LeadActionsActivity
import com.velnevio.mydefaultpname.architecture.ui.feature.leadretrieval.leadquestions.LeadQuestionsActivity
import com.velnevio.mydefaultpname.banners.BannerBuilder
import com.velnevio.mydefaultpname.base.BaseActivity
import com.velnevio.mydefaultpname.core.presentation.di.factory.LeadEditViewModelFactory
import com.velnevio.mydefaultpname.events.ConnectivityCheckEvent
import com.velnevio.mydefaultpname.events.NotesEditEvent
import com.velnevio.mydefaultpname.events.OpenActionsEvent
import com.velnevio.mydefaultpname.events.OpenLeadEditEvent
import com.velnevio.mydefaultpname.events.OpenQuestionsEvent
import com.velnevio.mydefaultpname.images.ImageOptions
import com.velnevio.mydefaultpname.menu.TertiaryMenu
import com.velnevio.mydefaultpname.menu.actions.ActionMenu
import com.velnevio.mydefaultpname.query.QueryParams
import com.velnevio.mydefaultpname.utils.NameFormatter
import com.velnevio.mydefaultpname.utils.ui.ViewUtils
import dagger.android.AndroidInjection
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber
import javax.inject.Inject

/**
 * The rating bar gets a raw touch listener that never calls performClick, and this annotation
 * silences the lint warning about that; the listener returns false, so the bar still handles the
 * touch itself.
 */
@SuppressLint("ClickableViewAccessibility")
class LeadProfileActivity : BaseActivity() {


    /**
     * All bound views are lateinit and only filled by ButterKnife.bind in onCreate, so reading any
     * of them before that throws UninitializedPropertyAccessException.
     */
    @BindView(R.id.lead_profile_lead_banners) lateinit var leadBannerLinearLayout: LinearLayout
    @BindView(R.id.lead_profile_lead_pic) lateinit var leadProfilePic: ImageView
    @BindView(R.id.progress_bar) lateinit var progressbar: ProgressBar
    @BindView(R.id.lead_profile_lead_name) lateinit var leadName: AppCompatTextView
    @BindView(R.id.lead_profile_lead_designation) lateinit var leadDesignation: AppCompatTextView
    @BindView(R.id.lead_profile_lead_work) lateinit var leadWork: AppCompatTextView
    @BindView(R.id.lead_profile_lead_place) lateinit var leadPlace: AppCompatTextView
    @BindView(R.id.lead_profile_lead_linkedin) lateinit var leadLinkedin: AppCompatImageView
    @BindView(R.id.lead_profile_lead_twitter) lateinit var leadTwitter: AppCompatImageView
    @BindView(R.id.lead_profile_lead_presentation) lateinit var leadPresentation: AppCompatImageView
    @BindView(R.id.ll_contact_information) lateinit var llContactInformation: LinearLayout
    @BindView(R.id.lead_profile_cell_phone) lateinit var leadCellPhone: AppCompatTextView
    @BindView(R.id.lead_profile_office_phone) lateinit var leadOfficePhone: AppCompatTextView
    @BindView(R.id.lead_profile_email) lateinit var leadEmail: AppCompatTextView
    @BindView(R.id.lead_profile_lead_notes) lateinit var leadNotes: AppCompatTextView
    @BindView(R.id.lead_profile_lead_notes_detail) lateinit var leadNotesDetail: AppCompatTextView
    @BindView(R.id.llQuestions) lateinit var llQuestions: LinearLayout
    @BindView(R.id.lead_profile_lead_biography) lateinit var leadBiographyTitle: AppCompatTextView
    @BindView(R.id.lead_profile_lead_biography_Detail) lateinit var leadBiographyDetail: AppCompatTextView
    @BindView(R.id.llActions) lateinit var leadActions: RecyclerView
    @BindView(R.id.lead_profile_lead_rating) lateinit var leadRating: RatingBar
    @BindView(R.id.tertiary_menu) lateinit var tertiaryMenuLayout: RelativeLayout
    @BindView(R.id.tertiary_menu_icons) lateinit var tertiaryMenuIconLayout: LinearLayout
    @BindView(R.id.lead_profile_bottom_menu_background_iv) lateinit var bottomMenuBackground: RelativeLayout
    @BindView(R.id.tertiary_menu_background_iv) lateinit var tertiaryMenuBackground: ImageView

    /**
     * Disk and memory caching plus EXIF handling, used only when the profile photo is loaded
     * through imageLoader.display.
     */
    private val imageOptions = ImageOptions.Builder()
        .cacheOnDisc(true)
        .cacheInMemory(true)
        .considerExifParams(true)
        .build()

    /**
     * Set to true only while onRatingUpdated writes an old value back into the rating bar, so
     * onRatingChanged sends no second update and onRatingTouch records nothing during that write.
     */
    private var suppressRatingCallback = false
    /**
     * Text last submitted from the notes dialog; it only reaches the screen once onNotesSaved gets
     * a true result.
     */
    private var notesDraft: String = ""
    /**
     * Text the notes dialog opens with, taken from the loaded lead's notes or from the last
     * successful save.
     */
    private var savedNotes: String = ""

    private lateinit var viewModel: LeadProfileViewModel
    /**
     * Set on each successful load; the connectivity handler checks isInitialized before reading
     * it, because an event can arrive before the first load finishes.
     */
    private lateinit var leadProfileData: LeadProfileData

    /**
     * The getter is renamed on the JVM because a plain getter would have the same signature as the
     * getViewModelFactory override declared further down.
     */
    @get:JvmName("getInjectedViewModelFactory") @Inject lateinit var viewModelFactory: LeadEditViewModelFactory

    companion object {
        const val INITIAL_FLAG = 0
    }

    /**
     * Launchers have to be registered before the activity is started, which is why they are
     * property initializers; the results go to the extension handlers further down, and each
     * handler may reload the profile.
     */
    private val questionsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { it.onLeadQuestionsResult() }

    private val actionsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { it.onLeadActionsResult() }

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lead_retrieval_profile)
        ButterKnife.bind(this)

        viewModel = ViewModelProvider(this, viewModelFactory)[LeadProfileViewModel::class.java]
        // The observer is attached before the load is requested; LiveData then hands over the
        // latest Result once the activity is started, so the LOADING state is not missed.
        viewModel.leadProfile.observe(this) { onLeadProfileLoaded(it) }

        // Without the extra no load is started, and the screen keeps its layout defaults.
        intent.getStringExtra("LeadAccountID")?.let { viewModel.loadLeadProfile(it) }

        bottomMenuBackground.background =
            resources.getDrawable(R.drawable.menu_navbar_blue, null)

        // The tertiary menu is built only when the config has a lead-profile menu; otherwise its
        // layout is collapsed to zero height so it takes up no space.
        val menuList = getConfigInfo().leadProfileMenu
        if (!menuList.isNullOrEmpty()) {
            val bottomTertiaryBuilder = ActionMenu.Builder(this)
            bottomTertiaryBuilder.setConference(getConference())
            bottomTertiaryBuilder.setApplication(EventScribeApplication.getInstance())
            bottomTertiaryBuilder.setSettings(getSettings())
            bottomTertiaryBuilder.setFacebookUrl(getConference().config.facebookURL)
            bottomTertiaryBuilder.setTwitterUrl(getConfigInfo().twitterURL)

            val tertiaryMenuBuilder = TertiaryMenu.Builder()
            tertiaryMenuBuilder.setActivity(this)
            tertiaryMenuBuilder.setImageLoader(imageLoader)
            tertiaryMenuBuilder.setConference(getConference())
            tertiaryMenuBuilder.setMenu(getConfigInfo().leadProfileMenu)
            tertiaryMenuBuilder.setBackground(tertiaryMenuBackground)
            tertiaryMenuBuilder.setMenuLayout(tertiaryMenuLayout)
            tertiaryMenuBuilder.setIconLayout(tertiaryMenuIconLayout)
            tertiaryMenuBuilder.setActionMenuBuilder(bottomTertiaryBuilder)
            tertiaryMenuBuilder.build().display()
        } else {
            ViewUtils.setHeight(tertiaryMenuLayout, 0)
        }
    }

    // ---------------- UI state handlers ----------------

    private fun onLeadProfileLoaded(result: Result<*>) {
        // SUCCESS fills the views before hiding the spinner, ERROR shows the message in a webview
        // alert, and LOADING shows the spinner.
        when (result.status) {
            Result.Status.SUCCESS -> {
                setLeadData(result.data as LeadProfileData)
                hideProgress()
            }
            Result.Status.ERROR -> {
                hideProgress()
                openWebviewAlert("Alert", result.error?.message)
            }
            Result.Status.LOADING -> showProgress()
            else -> Unit
        }
    }

    /**
     * The data is stored even when it has no lead, but in that case the method returns at once and
     * every view keeps what the previous load put there.
     */
    private fun setLeadData(data: LeadProfileData) {
        leadProfileData = data
        val lead: Lead = data.lead ?: return

        // rating
        val stars = lead.stars
        if (!stars.isNullOrEmpty()) {
            // Only the first character of stars is parsed; for example "4" gives 4.0 and "35"
            // gives 3.0.
            leadRating.rating = stars.substring(0, 1).toFloat()
        } else {
            leadRating.rating = 0f
        }
        // The listener is reassigned on every load, and it passes every change it receives to
        // onRatingChanged, whatever the value of fromUser.
        leadRating.onRatingBarChangeListener =
            RatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser -> onRatingChanged(ratingBar, rating, fromUser) }

        // A mutable box shared by the touch listener and the rating observer below, so the value
        // captured at touch-down is the one a rejected update restores; each load creates a new
        // box.
        val previousRating = Ref.FloatRef()
        leadRating.setOnTouchListener { view, event ->
            onRatingTouch(previousRating, view, event)
        }

        // The listeners above are set each time a profile loads. The ratingResult observer is
        // replaced, and it skips the result already held, so a reload repeats no earlier result.
        viewModel.ratingResult.removeObservers(this)
        val heldRating = viewModel.ratingResult.value
        // The check uses reference identity, so a new Result object with the same content as the
        // held one is still handled.
        viewModel.ratingResult.observe(this) { if (it !== heldRating) onRatingUpdated(previousRating, it) }

        // profile image
        val photoUrl = lead.photoURL
        // A missing or empty URL hides the image view completely instead of leaving an empty
        // frame.
        if (!photoUrl.isNullOrEmpty()) {
            leadProfilePic.visibility = View.VISIBLE
            imageLoader.display(leadProfilePic, photoUrl, imageOptions)
        } else {
            leadProfilePic.visibility = View.GONE
        }

        // name
        val fullName = NameFormatter.formatName(
            lead.fulln,
            lead.pronouns,
            leadName.textSize
        )
        // When the formatted name is empty the name view is hidden, not left blank.
        if (fullName.isNotEmpty()) {
            leadName.text = fullName
            leadName.visibility = View.VISIBLE
        } else leadName.visibility = View.GONE



        // designation
        lead.pos?.takeIf { it.isNotEmpty() }?.let {
            leadDesignation.text = it
            leadDesignation.visibility = View.VISIBLE
        } ?: run { leadDesignation.visibility = View.GONE }



        // work
        lead.org?.takeIf { it.isNotEmpty() }?.let {
            leadWork.text = it
            leadWork.visibility = View.VISIBLE
        } ?: run { leadWork.visibility = View.GONE }



        // city/state
        var place = lead.city
        // A blank city becomes "" so the checks below can use isNotEmpty. For example, city
        // "Austin" and state "TX" give "Austin, TX", a blank city with "TX" gives "TX", and a
        // blank state gives the city alone.
        if (place.isNullOrBlank()) place = ""
        val state = lead.state
        if (!state.isNullOrBlank()) {
            place = if (place.isNotEmpty()) "$place, $state" else state
        }
        if (place.isNotEmpty()) {
            leadPlace.text = place
            leadPlace.visibility = View.VISIBLE
        } else leadPlace.visibility = View.GONE

        // social
        lead.lin?.takeIf { it.isNotEmpty() && Patterns.WEB_URL.matcher(it).matches() }
            ?.let { url ->
                leadLinkedin.visibility = View.VISIBLE
                // LinkedIn, Twitter and web icons show only when the value is non-empty and fully
                // matches Patterns.WEB_URL; otherwise the icon is hidden. A click opens the URL
                // through openWebview.
                leadLinkedin.setOnClickListener { v -> onLinkedinClick(url, v) }
            } ?: run { leadLinkedin.visibility = View.GONE }

        lead.twitter?.takeIf { it.isNotEmpty() && Patterns.WEB_URL.matcher(it).matches() }
            ?.let { url ->
                leadTwitter.visibility = View.VISIBLE
                leadTwitter.setOnClickListener { v -> onTwitterClick(url, v) }
            } ?: run { leadTwitter.visibility = View.GONE }

        lead.web?.takeIf { it.isNotEmpty() && Patterns.WEB_URL.matcher(it).matches() }
            ?.let { url ->
                leadPresentation.visibility = View.VISIBLE
                leadPresentation.setOnClickListener { v -> onWebClick(url, v) }
            } ?: run { leadPresentation.visibility = View.GONE }

        // contact info
        if (StringUtils.hasValue(lead.cell) || StringUtils.hasValue(lead.office) || StringUtils.hasValue(lead.email)) {
            // The block is shown when at least one of cell, office or email has a value, and each
            // row inside it is then shown or hidden on its own.
            llContactInformation.visibility = View.VISIBLE
            if (StringUtils.hasValue(lead.cell)) {
                leadCellPhone.visibility = View.VISIBLE
                // The resource string takes a single argument, the number, so the label and the
                // number come out together.
                leadCellPhone.text = String.format(getString(R.string.cell_phone_with_arg), lead.cell)
            } else leadCellPhone.visibility = View.GONE

            if (StringUtils.hasValue(lead.office)) {
                leadOfficePhone.visibility = View.VISIBLE
                leadOfficePhone.text = String.format(getString(R.string.office_phone_with_arg), lead.office)
            } else leadOfficePhone.visibility = View.GONE

            if (StringUtils.hasValue(lead.email)) {
                leadEmail.visibility = View.VISIBLE
                leadEmail.text = lead.email
            } else leadEmail.visibility = View.GONE
        } else llContactInformation.visibility = View.GONE

        // bio
        lead.bio?.takeIf { it.isNotEmpty() }?.let { bio ->
            leadBiographyDetail.visibility = View.VISIBLE
            leadBiographyTitle.visibility = View.VISIBLE
            // API 24 and above use the compact HTML mode, and older versions fall back to the
            // deprecated one-argument call.
            val spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(bio, Html.FROM_HTML_MODE_COMPACT)
            } else @Suppress("DEPRECATION") Html.fromHtml(bio)
            leadBiographyDetail.text = spanned
        } ?: run {
            leadBiographyDetail.visibility = View.GONE
            leadBiographyTitle.visibility = View.GONE
        }

        // notes
        lead.notes?.takeIf { it.isNotEmpty() }?.let { notes ->
            leadNotes.visibility = View.VISIBLE
            leadNotesDetail.visibility = View.VISIBLE
            leadNotesDetail.text = notes
            // savedNotes changes here only when the lead has notes; when it has none, the value
            // from an earlier load or save stays in place.
            savedNotes = notes
        } ?: run {
            leadNotesDetail.visibility = View.GONE
            leadNotes.visibility = View.GONE
        }

        // banners using accountID
        var ribbonIdsList: List<String> = emptyList()
        // The account ID is looked up in the local AppUserRepository, and the user's ribbonIDs
        // text is split on commas, so "3,7" gives ["3","7"]; if there is no user or no ribbonIDs,
        // the list is empty.
        lead.accountID?.let { accountId ->
            val params = QueryParams().apply { equalTo("accountID", accountId) }
            val appUserRepository = AppUserRepository(applicationContext)
            val appUser = appUserRepository.query(params)
            ribbonIdsList = appUser?.ribbonIDs?.split(",").orEmpty()
        }

        if (ribbonIdsList.size > 0) {
            leadBannerLinearLayout.visibility = View.VISIBLE
            // Each ribbon group is sorted with its own comparator, and the groups are then joined
            // as resource, category, booth, which sets the order of the images on screen.
            val resourceRibbons = getConfigInfo().ribbonData.resourceRibbons.sortedWith(ResourceRibbonComparator())
            val categoryRibbons = getConfigInfo().ribbonData.categoryRibbons.sortedWith(CategoryRibbonComparator())
            val boothRibbons = getConfigInfo().ribbonData.boothRibbons.sortedWith(BoothRibbonComparator())

            val allRibbons = resourceRibbons + categoryRibbons + boothRibbons
            var found = false
            if (allRibbons.isNotEmpty() && ribbonIdsList.isNotEmpty()) {
                leadBannerLinearLayout.removeAllViews()
                // The outer loop runs over configured ribbons, so images follow the sorted config
                // order and not the order in ribbonIDs: IDs "7,3" against sorted ribbons [3, 7]
                // show 3 first. An ID listed twice adds its image twice.
                allRibbons.forEach { ribbon ->
                    val id = ribbon.id
                    val iconUrl = ribbon.imageUrl
                    ribbonIdsList.forEach { ribbonId ->
                        if (ribbonId.toInt() == id) {
                            val ribbonImageView =
                                layoutInflater.inflate(
                                    R.layout.app_user_ribbon,
                                    leadBannerLinearLayout,
                                    false
                                ) as ImageView
                            // Glide loads the icon asynchronously into an inflated view that is
                            // not attached to the parent (attachToRoot false), and the view is
                            // then added by hand.
                            Glide.with(this).load(iconUrl).into(ribbonImageView)
                            // Padding is given in pixels here, not dp, so the 30 px bottom gap
                            // looks smaller on denser screens.
                            ribbonImageView.setPadding(0, 0, 0, 30)
                            leadBannerLinearLayout.addView(ribbonImageView)
                            found = true
                        }
                    }
                }
            }
            // The banner row is hidden when none of the user's IDs matches a configured ribbon,
            // even though the ID list itself was not empty.
            if (!found) leadBannerLinearLayout.visibility = View.GONE
        } else {
            leadBannerLinearLayout.visibility = View.GONE
        }

        // actions
        lead.tags?.let { tags ->
            val actionsAdapter = ActionListAdapter()
            // Visibility is decided after setTags, from the adapter's own items, so tags that
            // produce no items still hide the list.
            actionsAdapter.setTags(tags, true)
            if (actionsAdapter.items.isEmpty()) {
                findViewById<RecyclerView>(R.id.llActions).visibility = View.GONE
            } else {
                findViewById<RecyclerView>(R.id.llActions).visibility = View.VISIBLE
                actionsAdapter.setSelectable(false)
                actionsAdapter.setTextColor(resources.getColor(R.color.white, null))
                // The grid is 100 spans wide, so the span size RibbonSpanSizeLookup returns for
                // each item sets that item's share of a row.
                val layoutManager = GridLayoutManager(this, 100)
                layoutManager.spanSizeLookup = RibbonSpanSizeLookup(actionsAdapter)
                findViewById<RecyclerView>(R.id.llActions).setHasFixedSize(true)
                findViewById<RecyclerView>(R.id.llActions).layoutManager = layoutManager
                findViewById<RecyclerView>(R.id.llActions).adapter = actionsAdapter
            }
        } ?: run { findViewById<RecyclerView>(R.id.llActions).visibility = View.GONE }

        // notes save results
        viewModel.notesResult.removeObservers(this)
        // Same pattern as the rating observer: the observer is replaced on each load, and the
        // Result already held is skipped so an earlier save is not applied again.
        val heldNotes = viewModel.notesResult.value
        viewModel.notesResult.observe(this) { if (it !== heldNotes) onNotesSaved(it) }

        // questions
        val questions = leadProfileData.questions
        val leadAnswers = leadProfileData.lead.leadAnswerList
        // The question views are built fresh on every load, and clearing first keeps a reload from
        // adding a second copy.
        llQuestions.removeAllViews()

        if (questions.isNullOrEmpty()) {
            llQuestions.visibility = View.GONE
        } else {
            // The section appears only if at least one question has answers, but once it is shown
            // every question gets a title row, including questions with no answers.
            val hasAnswers = questions.any { q -> findAnswersForQuestion(q.id, leadAnswers).isNotEmpty() }
            if (!hasAnswers) {
                llQuestions.visibility = View.GONE
            } else {
                llQuestions.visibility = View.VISIBLE
                llQuestions.addView(
                    TextView(this).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        text = getString(R.string.questions)
                        setTextColor(ContextCompat.getColor(this@LeadProfileActivity, R.color.white))
                        setTypeface(null, Typeface.BOLD)
                        setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            resources.getDimension(R.dimen.medium_text)
                        )
                    }
                )

                for (question in questions) {
                    llQuestions.addView(
                        TextView(this).apply {
                            layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            ).apply {
                                // Dip values are turned into pixels for the current density; for
                                // example, 18 dp at density 2.0 gives 36 px.
                                topMargin = TypedValue
                                    .applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP,
                                        18f,
                                        resources.displayMetrics
                                    ).toInt()
                            }
                            text = question.title
                            setTextColor(
                                ContextCompat.getColor(
                                    this@LeadProfileActivity,
                                    R.color.white
                                )
                            )
                            setTypeface(null, Typeface.BOLD)
                        }
                    )

                    val answers = findAnswersForQuestion(question.id, leadAnswers)
                    for (answer in answers) {
                        // A bullet is added only when a question has more than one answer: ["Yes"]
                        // shows "Yes", while ["A","B"] shows "• A" and "• B".
                        val isMultiple = answers.size > 1
                        llQuestions.addView(
                            TextView(this).apply {
                                layoutParams = LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                ).apply {
                                    topMargin = TypedValue
                                        .applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            3f,
                                            resources.displayMetrics
                                        ).toInt()
                                    leftMargin = TypedValue
                                        .applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP,
                                            15f,
                                            resources.displayMetrics
                                        ).toInt()
                                }
                                setTextColor(
                                    ContextCompat.getColor(
                                        this@LeadProfileActivity,
                                        R.color.white
                                    )
                                )
                                text = if (isMultiple) "\u2022 $answer" else answer
                            }
                        )
                    }
                }
            }
        }
    }

    /**
     * Only the first LeadAnswer whose questionId matches is used, because the loop breaks there,
     * and any later entries for the same question are ignored. A null or empty list, or no match
     * at all, returns an empty list.
     */
    private fun findAnswersForQuestion(questionId: Int, answers: List<LeadAnswer>?): ArrayList<String> {
        val list = arrayListOf<String>()
        if (!answers.isNullOrEmpty()) {
            for (answer in answers) {
                if (answer.questionId == questionId) {
                    list.addAll(answer.answers)
                    break
                }
            }
        }
        return list
    }

    /**
     * The draft is shown and becomes savedNotes only when the data is Boolean true and the draft
     * is not empty, so the next dialog opens with what was saved. The spinner is hidden on any
     * SUCCESS.
     */
    private fun onNotesSaved(result: Result<*>) {
        when (result.status) {
            Result.Status.SUCCESS -> {
                val ok = result.data as? Boolean
                if (ok == true && notesDraft.isNotEmpty()) {
                    leadNotes.visibility = View.VISIBLE
                    leadNotesDetail.visibility = View.VISIBLE
                    leadNotesDetail.text = notesDraft
                    savedNotes = notesDraft
                }
                hideProgress()
            }
            Result.Status.ERROR -> { hideProgress(); openWebviewAlert("Alert", result.error?.message) }
            Result.Status.LOADING -> showProgress()
            else -> Unit
        }
    }

    /**
     * A false result puts back the rating captured at touch-down, with the suppress flag raised so
     * that the write does not trigger another setRatings. ERROR only shows an alert and leaves the
     * bar at the new value, and LOADING changes nothing.
     */
    private fun onRatingUpdated(previousRating: Ref.FloatRef, result: Result<*>) {
        when (result.status) {
            Result.Status.ERROR -> openWebviewAlert("Alert", result.error?.message)
            Result.Status.SUCCESS -> {
                val ok = result.data as? Boolean
                if (ok == false) {
                    suppressRatingCallback = true
                    leadRating.rating = previousRating.element
                    suppressRatingCallback = false
                }
            }
            else -> Unit
        }
    }

    /**
     * The float rating is cut down to an Int before it is sent, so 3.5 becomes 3. Nothing is sent
     * if the intent has no account ID.
     */
    private fun onRatingChanged(ratingBar: RatingBar, rating: Float, fromUser: Boolean) {
        if (!suppressRatingCallback) {
            intent.getStringExtra("LeadAccountID")?.let { id ->
                viewModel.setRatings(id, rating.toInt())
            }
        }
    }

    /**
     * ACTION_DOWN records the current rating as the value to restore. ACTION_UP posts a
     * PreviousRatingRestorer holding the same box to the main looper 10 ms later. Returning false
     * leaves the touch to the rating bar's own handling.
     */
    private fun onRatingTouch(previousRating: Ref.FloatRef, v: View, event: MotionEvent?): Boolean {
        if (!suppressRatingCallback) {
            if (event?.action == MotionEvent.ACTION_DOWN) previousRating.element = leadRating.rating
            if (event?.action == MotionEvent.ACTION_UP) {
                val handler = Handler(Looper.getMainLooper())
                val runnable = PreviousRatingRestorer(previousRating, this)
                handler.postDelayed(runnable, 10)
            }
        }
        return false
    }

    /**
     * All three handlers ignore the clicked view and open the URL in the in-app webview.
     */
    private fun onTwitterClick(url: String, v: View) = openWebview(url)
    private fun onLinkedinClick(url: String, v: View) = openWebview(url)
    private fun onWebClick(url: String, v: View) = openWebview(url)

    // ---------------- Results handling ----------------

    private fun androidx.activity.result.ActivityResult.onLeadQuestionsResult() {
        // Only RESULT_OK with a LeadAccountID in the returned data reloads the profile; any other
        // code, or a missing extra, leaves the screen as it is.
        if (resultCode == Activity.RESULT_OK) {
            data?.getStringExtra("LeadAccountID")?.let { viewModel.loadLeadProfile(it) }
        }
    }

    private fun androidx.activity.result.ActivityResult.onLeadActionsResult() {
        if (resultCode == Activity.RESULT_OK) {
            data?.getStringExtra("LeadAccountID")?.let { viewModel.loadLeadProfile(it) }
        }
    }

    // ---------------- EventBus ----------------

    @Subscribe
    fun onEvent(e: OpenQuestionsEvent) {
        // Each launch passes on the account ID from this activity's intent, and nothing is
        // launched when that extra is missing.
        intent.getStringExtra("LeadAccountID")?.let { id ->
            questionsLauncher.launch(Intent(this, LeadQuestionsActivity::class.java).apply {
                putExtra("LeadAccountID", id)
            })
        }
    }

    @Subscribe
    fun onEvent(e: OpenActionsEvent) {
        intent.getStringExtra("LeadAccountID")?.let { id ->
            actionsLauncher.launch(Intent(this, LeadActionsActivity::class.java).apply {
                putExtra("LeadAccountID", id)
            })
        }
    }

    @Subscribe
    fun onEvent(e: OpenLeadEditEvent) {
        intent.getStringExtra("LeadAccountID")?.let { id ->
            questionsLauncher.launch(Intent(this, LeadEditActivity::class.java).apply {
                putExtra("LeadAccountID", id)
            })
        }
    }

    @Subscribe
    fun onEvent(e: ConnectivityCheckEvent?) {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // Four things are needed: a connected active network, a loaded profile, and a non-empty
        // lead id; if any is missing, the network-error alert is shown instead.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected && ::leadProfileData.isInitialized && !leadProfileData.lead.id.isNullOrEmpty()) {
            val id = leadProfileData.lead.id
            val exhibitorId = leadProfileData.exhibitorId
            val userId = leadProfileData.userId
            val eventId = leadProfileData.eventId
            // The values are joined with pipes, for example "12|5|9|3", then UTF-8 encoded and
            // Base64 encoded with the DEFAULT flags, and the result is passed as the lfp query
            // parameter.
            val fullString = "$id|$exhibitorId|$userId|$eventId"
            val base64fp =
                Base64.encodeToString(fullString.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
            if (base64fp != null) {
                val leadRetrievalEndpoint = String.format(
                    "%s/app/leadRetrieval/endpoints/Engagement.asp?lfp=%s",
                    "https://www.leads.example",
                    base64fp
                )
                // The engagement page opens in the search-enabled webview, with the URL and two
                // flags passed as extras.
                val engagementIntent = Intent(this, WebviewActivityWithSearch::class.java)
                engagementIntent.putExtra("webviewUrl", leadRetrievalEndpoint)
                engagementIntent.putExtra("compasseOnlyExtra", true)
                engagementIntent.putExtra("isLogin", false)
                startActivity(engagementIntent)
            }
        } else {
            openWebviewAlert(
                getString(R.string.network_error),
                getString(R.string.lead_engagement_error_string)
            )
        }
    }

    // ---------------- Events (notes dialog, etc.) ----------------

    @Subscribe
    fun onEvent(e: NotesEditEvent?) {
        // The dialog starts from the last saved notes and puts the cursor at the end; if there are
        // no notes yet, the field starts empty.
        val draftNotes = savedNotes


        val dialogView =
           LayoutInflater.from(this).inflate(R.layout.dialog_notes_edit, null)
        val editText = dialogView.findViewById<EditText>(R.id.dialog_notes_edit_text)
        val cancelView =dialogView.findViewById<TextView>(R.id.dialog_notes_cancel)
        val dateView = dialogView.findViewById<TextView>(R.id.dialog_notes_date)
        val saveView =dialogView.findViewById<TextView>(R.id.dialog_notes_save)

        if (draftNotes.isNotEmpty()) {
            editText.setText(draftNotes)
            editText.setSelection(editText.text.length)
        }

        // The dialog is built around the inflated custom view, and its window's decor background
        // is made fully transparent so that only the layout's own drawing shows.
        val alertDialog = androidx.appcompat.app.AlertDialog.Builder(this).setView(dialogView)
            .create()

        cancelView.setOnClickListener(DismissDialogListener(alertDialog))
        dateView.setOnClickListener(NotesDateClickListener(this, editText))
        // Cancel, date and save each get their own listener, and save goes through
        // onNotesSaveClicked with this dialog and field.
        saveView.setOnClickListener { v -> onNotesSaveClicked(editText, alertDialog, v) }

        val background = alertDialog.window?.decorView?.background
        if (background != null) {
            background.alpha = 0
        }
        alertDialog.show()
        // Focus is requested straight away, and FocusNotesRunnable is posted 100 ms later so that
        // it runs after the dialog has been shown.
        editText.requestFocus()
        editText.postDelayed(FocusNotesRunnable(this, editText), 100)
    }

    private fun onNotesSaveClicked(
        editText: EditText,
        alertDialog: androidx.appcompat.app.AlertDialog,
        v: View
    ) {
        // Empty input sets an error on the field and keeps the dialog open, so the error is seen.
        if (editText.text.toString().isNotEmpty()) {
            val leadAccountId = intent.getStringExtra("LeadAccountID")
            // The draft is stored before the request goes out so that onNotesSaved can show it on
            // success. With no account ID no request is made, but the dialog still closes and the
            // draft is kept.
            notesDraft = editText.text.toString()
            if (leadAccountId != null) {
                viewModel.updateNotes(leadAccountId, editText.text.toString())
            }
            alertDialog.dismiss()
        } else {
            editText.error = "Please enter notes to update"
        }
    }

    private fun openWebview(url: String) {
        // Any URL that reaches this method has already matched Patterns.WEB_URL in setLeadData.
        startActivity(WebviewActivity.createIntent(this, url, true, false))
    }

    // UI helpers
    override fun getViewModelFactory(): LeadEditViewModelFactory = viewModelFactory

    override fun loadBanners() {

        // A new tracker is created, stored in the inherited tracker field, and records a view
        // before the banner, built from the inherited banner DAO and settings, is set.
        val newTracker = AnalyticsTracker.create(27, getConference())
        tracker = newTracker
        newTracker.trackView("")
        setBanner(
            BannerBuilder(getBannerDao(), getBannerSettings(), imageLoader, getSettings())
                .build("Home")
        )
    }

    override fun onBackPressed() {
        // The account ID is always returned with RESULT_OK, even when it is null, so the caller
        // can refresh that lead; the activity finishes without calling the super implementation.
        val leadAccountId = intent.getStringExtra("LeadAccountID")
        Timber.d("onBackPressed leadAccountId = $leadAccountId")
        val returnIntent = Intent()
        returnIntent.putExtra("LeadAccountID", leadAccountId)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    override fun showProgress() {
        // The spinner is left alone once the activity is finishing or destroyed, because a late
        // Result can still reach these handlers.
        if (!isDestroyed && !isFinishing) progressbar.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        // INVISIBLE keeps the spinner's space in the layout, so hiding it does not shift the other
        // views.
        if (!isDestroyed && !isFinishing) progressbar.visibility = View.INVISIBLE
    }

    /**
     * The activity itself is both the lifecycle owner and the view-model store owner that
     * BaseActivity asks for.
     */
    override fun getLifecycleOwner(): LifecycleOwner = this

    override fun getViewModelStoreOwner(): ViewModelStoreOwner = this
}
