/*
 * Lets the user edit a lead's profile and save it. onCreate connects three view model results to
 * onLeadLoaded, onStatesLoaded and onLeadSaved, then requests screen data for the account ID
 * passed in the intent. onLeadLoaded stores the lead, colours the header, and fills the photo,
 * pronouns, country and text fields. Only after that does it attach watchers that call
 * updateSaveButton, which shows the save button once the form or photo differs from the loaded
 * lead. Choosing a country loads its states, the photo can be deleted or replaced through a
 * cropper, and a successful save returns the account ID to the caller and closes the screen.
 */
package com.velnevio.mydefaultpname.architecture.ui.feature.leadretrieval.leadedit

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.ViewModelProvider

import butterknife.BindView
import butterknife.BindViews
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnTouch
import butterknife.ViewCollections

import com.velnevio.NABCAMeetings.R
import com.velnevio.mydefaultpname.adapters.StringArrayAdapter
import com.velnevio.mydefaultpname.architecture.domain.model.leadretrieval.Lead
import com.velnevio.mydefaultpname.architecture.domain.model.leadretrieval.LeadEditScreenData
import com.velnevio.mydefaultpname.architecture.domain.util.Result
import com.velnevio.mydefaultpname.attendees.AttendeeUrlPrefixFocusListener
import com.velnevio.mydefaultpname.base.BaseActivity
import com.velnevio.mydefaultpname.core.presentation.viewmodel.factory.ViewModelFactory
import com.velnevio.mydefaultpname.images.ImageLoadListener
import com.velnevio.mydefaultpname.StringUtils
import com.velnevio.mydefaultpname.utils.FileUtils
import com.canhub.cropper.CropImageContract
import com.canhub.cropper.CropImageContractOptions
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.nostra13.universalimageloader.core.assist.FailReason

import dagger.android.AndroidInjection

import java.io.FileNotFoundException

import javax.inject.Inject

import timber.log.Timber

@JvmSuppressWildcards
class LeadEditActivity : BaseActivity() {
    /**
     * Set only on a successful screen-data load, and read by updateSaveButton, onStatesLoaded and
     * onSaveBtnClick. Like any lateinit property, reading it before that load throws. It holds the
     * values as loaded until save, so change detection compares against them.
     */
    lateinit var lead: Lead

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Built in onCreate from the injected factory, so AndroidInjection.inject must run before it.
     */
    private lateinit var viewModel: LeadEditViewModel
    /**
     * Photo currently shown. It starts as lead.photoURL, becomes null after a delete, and becomes
     * a content or file URI string after a new pick. It is compared with lead.photoURL to detect a
     * change and is written to the lead on save.
     */
    private var photoUrl: String? = null
    @BindView(R.id.attendeePhotoIV)
    lateinit var attendeePhotoIV: ImageView

    /**
     * Kept so notifyDataSetChanged can be called after a pronouns list entry is replaced in place.
     */
    private var pronounsAdapter: ArrayAdapter<String>? = null

    @BindView(R.id.bio_et)
    lateinit var bio: EditText

    @BindView(R.id.cell_phone_et)
    lateinit var cell_phone_et: EditText

    @BindView(R.id.city_et)
    lateinit var city_et: EditText

    @BindView(R.id.country_spinner)
    lateinit var countrySpinner: Spinner

    /**
     * Same order as the country spinner rows; the listener looks up the chosen name by spinner
     * position.
     */
    var countryList: List<String> = ArrayList()

    @BindView(R.id.country_et)
    lateinit var country_et: EditText

    @BindViews(
        R.id.contact_details_txt,
        R.id.personal_details_txt,
        R.id.organization_details_txt,
        R.id.location_details_txt,
        R.id.social_details_txt,
        R.id.bio_details_txt
    )
    /**
     * Section title texts recoloured with the nav background colour when one is configured.
     */
    lateinit var details: List<TextView>

    @BindView(R.id.email_et)
    lateinit var email_et: EditText

    @BindView(R.id.first_name_et)
    lateinit var first_name_et: EditText

    @BindViews(
        R.id.personal_details_iv,
        R.id.organization_details_iv,
        R.id.bio_details_iv,
        R.id.social_media_details_iv,
        R.id.location_details_iv,
        R.id.contact_details_iv
    )
    /**
     * Section icons tinted with the same nav background colour as the titles.
     */
    lateinit var icons: List<ImageView>

    @BindView(R.id.last_name_et)
    lateinit var last_name_et: EditText

    @BindView(R.id.linkedin_et)
    lateinit var linkedIn: EditText

    @BindView(R.id.loading)
    lateinit var loading: LinearLayout

    @BindView(R.id.office_phone_et)
    lateinit var office_phone_et: EditText

    @BindView(R.id.organization_website_et)
    lateinit var organizationWebsite: EditText

    @BindView(R.id.organization_et)
    lateinit var organization_et: EditText

    @BindView(R.id.position_et)
    lateinit var position_et: EditText

    @BindView(R.id.pronouns_Self_describe_et)
    lateinit var pronounsSelfDescribe: EditText

    @BindView(R.id.pronouns_spinner)
    lateinit var pronounsSpinner: Spinner

    /**
     * Mutable because entry 5 is overwritten with either the lead's own pronouns or the typed
     * self-description.
     */
    lateinit var pronounsList: MutableList<String>

    @BindView(R.id.pronouns_et)
    lateinit var pronouns_et: EditText

    /**
     * Covers the state spinner until the first state list arrives.
     */
    @BindView(R.id.state_hider_view)
    lateinit var stateHider: View

    @BindView(R.id.state_spinner)
    lateinit var stateSpinner: Spinner

    /**
     * Same order as the state spinner rows, replaced on every successful state load.
     */
    var stateList: List<String> = ArrayList()

    @BindView(R.id.state_et)
    lateinit var state_et: EditText

    @BindView(R.id.twitter_et)
    lateinit var twitter: EditText

    /**
     * Attached to the twitter and linkedIn fields in onCreate.
     */
    private val twitterFocusListener = AttendeeUrlPrefixFocusListener("https://twitter.com/")
    private val linkedInFocusListener = AttendeeUrlPrefixFocusListener("https://www.linkedin.com/in/")

    /**
     * "1" after the user chooses delete and "0" after a new photo is picked. It is initialised
     * from the lead, and any difference from lead.photoDeleteFlag forces the save button visible.
     */
    private var photoDeleteFlag = "0"

    /**
     * Image loader URI built from the default photo resource ID; shown when the lead has no photo,
     * after a delete, or when loading fails.
     */
    private var defaultPhotoUri = "drawable://${R.drawable.default_lead_photo}"

    /**
     * Position DEFAULT_INDEX is ignored, so picking the first row leaves state_et unchanged; any
     * other row copies its name into state_et.
     */
    private val stateSpinnerListener = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {}

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
            if (pos != DEFAULT_INDEX) {
                val selected = stateList[pos]
                state_et.setText(selected)
            }
        }
    }

    /**
     * Besides filling country_et, a real choice requests that country's states, so the state
     * spinner is rebuilt when onStatesLoaded runs.
     */
    private val countrySpinnerListener = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {}

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
            if (pos != DEFAULT_INDEX) {
                val selected = countryList[pos]
                country_et.setText(selected)
                loadStates(selected)
            }
        }
    }

    /**
     * Row 0 clears pronouns_et and any other row copies its text. Row 4 also reveals the
     * self-describe field, and every other row hides it.
     */
    private val pronounsSpinnerListener = object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {}

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
            if (pos != DEFAULT_INDEX) {
                pronouns_et.text.clear()
                pronouns_et.setText(pronounsList[pos])
            } else {
                pronouns_et.setText("")
            }
            val selfDescribeIndex = 4
            if (pos == selfDescribeIndex) {
                pronounsSelfDescribe.visibility = View.VISIBLE
            } else {
                pronounsSelfDescribe.visibility = View.GONE
            }
        }
    }

    /**
     * Delegates to onPronounsSelfDescribeFocusChange; attached once the pronouns spinner is set up
     * in onLeadLoaded.
     */
    private val pronounsSelfDescribeFocusListener =
        View.OnFocusChangeListener { v, hasFocus ->
            this.onPronounsSelfDescribeFocusChange(
                v,
                hasFocus
            )
        }

    /**
     * Injection comes before super.onCreate so viewModelFactory is set, and views are bound before
     * the observers are registered because every handler touches views.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lead_edit)
        ButterKnife.bind(this)
        viewModel = ViewModelProvider(this, viewModelFactory)[LeadEditViewModel::class.java]

        // All three streams use the same LOADING / SUCCESS / ERROR shape, and each handler shows
        // or hides the loading view accordingly.
        viewModel.leadEditScreenResult.observe(this
        ) { result -> this.onLeadLoaded(result) }

        viewModel.statesResult.observe(this
        ) { result -> this.onStatesLoaded(result) }

        viewModel.updateLeadResult.observe(this
        ) { result -> this.onLeadSaved(result) }

        // The extra may be absent, in which case null is passed on unchanged.
        val accountID = intent.getStringExtra("LeadAccountID")
        viewModel.getLeadEditScreenData(accountID)
        twitter.onFocusChangeListener = twitterFocusListener
        linkedIn.onFocusChangeListener = linkedInFocusListener
    }

    override fun onPostCreateHook() {
    }

    /**
     * The guard skips the view update once the activity is finishing or destroyed.
     */
    public override fun showLoading() {
        if (!isDestroyed && !isFinishing) {
            // show loading view
            loading.visibility = View.VISIBLE
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the loading view's layout space.
     */
    public override fun hideLoading() {
        if (!isDestroyed && !isFinishing) {
            // hide loading view
            loading.visibility = View.INVISIBLE
        }
    }

    private fun onLeadLoaded(result: Result<*>) {
        when (result.status) {
            Result.Status.SUCCESS -> {
                hideLoading()
                // A SUCCESS result is expected to carry non-null LeadEditScreenData; otherwise the
                // !! or the cast throws.
                val data = result.data!! as LeadEditScreenData
                lead = data.lead
                val configInfo = data.configInfo
                val headerLayout = findViewById<RelativeLayout>(R.id.header)
                val len = headerLayout.childCount
                var i = 0
                // The colour check sits in the loop condition, so an empty navFgColor ends the
                // loop before the first child.
                while (i < len && StringUtils.isNotEmpty(configInfo.navFgColor)) {
                    val v = headerLayout.getChildAt(i)
                    if (v is TextView) {
                        // Every direct child of the header gets the nav foreground colour, when one
                        // is set. Text views are recoloured and image views get their drawable
                        // tinted. Other view types are left as they are.
                        v.setTextColor(Color.parseColor(configInfo.navFgColor))
                    } else if (v is ImageView) {
                        DrawableCompat.setTint(
                            v.drawable,
                            Color.parseColor(configInfo.navFgColor)
                        )
                    }
                    i++
                }
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse;
                // the same holds for every colour parsed here.
                if (StringUtils.isNotEmpty(configInfo.navBgColor)) headerLayout.background = ColorDrawable(Color.parseColor(configInfo.navBgColor))

                // sets the color of the icons and the text accents to the BG Color
                if (StringUtils.isNotEmpty(data.configInfo.navBgColor)) {
                    val accentColor = Color.parseColor(data.configInfo.navBgColor)
                    ViewCollections.run(
                        icons, IconColorSetter(
                            accentColor
                        )
                    )
                    ViewCollections.run(
                        details, ListRunnableColor(
                            accentColor
                        )
                    )
                }
                // Both photo values start equal to the lead's, so updateSaveButton sees no photo
                // change until the user acts.
                photoUrl = lead.photoURL
                photoDeleteFlag = lead.photoDeleteFlag
                if (!photoUrl.isNullOrEmpty()) {
                    // A failed load falls back to showDefaultPhoto, but photoUrl keeps the URL, so
                    // the failure alone does not count as a change.
                    loadPhoto(photoUrl!!)
                } else {
                    showDefaultPhoto()
                }


                // Setting up Pronouns Spinner
                pronounsList = data.pronouns.toMutableList()
                // pronounsList is a fresh mutable copy of data.pronouns, so the entry replacements
                // below do not alter the screen data.
                val adapter = StringArrayAdapter(
                    this, R.layout.attendee_profile_spinner_textview,
                    pronounsList, 5, true
                )
                pronounsAdapter = adapter
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                pronounsSpinner.adapter = pronounsAdapter
                pronounsSpinner.onItemSelectedListener = pronounsSpinnerListener
                pronounsSelfDescribe.onFocusChangeListener = pronounsSelfDescribeFocusListener


                // Select the lead pronouns if match the spinner else self describe
                val leadPronouns = lead.pronouns
                // A lead value found in the list selects its row. Otherwise it is written into
                // entry 5 and that row is selected, which requires at least six entries. Example:
                // "ze/zir" missing from the list goes to index 5 and indexOf returns 5, unless the
                // same text appears earlier.
                if (StringUtils.isNotEmpty(leadPronouns)) {
                    pronouns_et.setText(leadPronouns)
                    if (pronounsList.contains(leadPronouns)) {
                        pronounsSpinner.setSelection(pronounsList.indexOf(leadPronouns))
                    } else {
                        if (leadPronouns != null) {
                            pronounsList[5] = leadPronouns
                        }
                        pronounsAdapter?.notifyDataSetChanged()
                        pronounsSpinner.setSelection(pronounsList.indexOf(leadPronouns))
                    }
                }

                countryList = data.countries
                val leadCountry = lead.country
                val countryAdapter = StringArrayAdapter(
                    this, R.layout.attendee_profile_spinner_textview,
                    countryList, 0
                )
                countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                countrySpinner.adapter = countryAdapter
                countrySpinner.onItemSelectedListener = countrySpinnerListener
                // Stays -1 when the country is empty, and indexOf also returns -1 when the name is
                // not in the list.
                var leadCountryIndex = -1
                if (!leadCountry.isNullOrEmpty()) {
                    leadCountryIndex = countryList.indexOf(leadCountry)
                }
                if (StringUtils.isNotEmpty(leadCountry) && leadCountryIndex != -1) {
                    country_et.setText(leadCountry)
                    countrySpinner.setSelection(leadCountryIndex)
                    loadStates(leadCountry)
                } else {
                    val selectCountry = "Select a Country..."
                    country_et.setText(selectCountry)
                    countrySpinner.setSelection(
                        countryList.indexOf(
                            selectCountry
                        )
                    )
                    loadStates(selectCountry)
                }

                // Fields are filled from the same lead object. pronouns_et is set again here with
                // the lead's raw value.
                val loadedLead = data.lead
                first_name_et.setText(nullToEmpty(loadedLead.fn))
                last_name_et.setText(nullToEmpty(loadedLead.ln))
                pronouns_et.setText(nullToEmpty(loadedLead.pronouns))
                position_et.setText(nullToEmpty(loadedLead.pos))
                organization_et.setText(nullToEmpty(loadedLead.org))
                organizationWebsite.setText(nullToEmpty(loadedLead.web))
                city_et.setText(nullToEmpty(loadedLead.city))
                cell_phone_et.setText(nullToEmpty(loadedLead.cell))
                office_phone_et.setText(nullToEmpty(loadedLead.office))
                email_et.setText(nullToEmpty(loadedLead.email))
                twitter.setText(nullToEmpty(loadedLead.twitter))
                linkedIn.setText(nullToEmpty(loadedLead.lin))
                bio.setText(nullToEmpty(loadedLead.bio))

                // Watchers are attached only after the fields are filled, so this filling does not
                // run updateSaveButton from these fields.
                first_name_et.doAfterTextChanged { updateSaveButton() }
                last_name_et.doAfterTextChanged { updateSaveButton() }
                pronouns_et.doAfterTextChanged { updateSaveButton() }
                position_et.doAfterTextChanged { updateSaveButton() }
                organization_et.doAfterTextChanged { updateSaveButton() }
                organizationWebsite.doAfterTextChanged { updateSaveButton() }
                city_et.doAfterTextChanged { updateSaveButton() }
                state_et.doAfterTextChanged { updateSaveButton() }
                country_et.doAfterTextChanged { updateSaveButton() }
                cell_phone_et.doAfterTextChanged { updateSaveButton() }
                office_phone_et.doAfterTextChanged { updateSaveButton() }
                email_et.doAfterTextChanged { updateSaveButton() }
                twitter.doAfterTextChanged { updateSaveButton() }
                linkedIn.doAfterTextChanged { updateSaveButton() }
                bio.doAfterTextChanged { updateSaveButton() }
            }

            // A load error shows an alert and leaves lead unset.
            Result.Status.ERROR -> {
                hideLoading()
                val error = result.error
                showAlert("Alert", error?.message)
            }

            Result.Status.LOADING -> showLoading()
        }
    }

    /**
     * On focus the field is shown. When focus leaves with non-empty text, that text replaces entry
     * 5, is written to pronouns_et, and row 5 is selected, after which the field is hidden and the
     * spinner listener is attached again. Empty text leaves the field visible and changes nothing.
     */
    private fun onPronounsSelfDescribeFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            pronounsSelfDescribe.visibility = View.VISIBLE
        } else {
            val description = pronounsSelfDescribe.text.toString()
            if (StringUtils.isNotEmpty(description)) {
                pronounsList[5] = description
                pronouns_et.setText(description)
                pronounsSpinner.setSelection(5)
                pronounsSelfDescribe.visibility = View.GONE
                pronounsSpinner.onItemSelectedListener = pronounsSpinnerListener
            }
        }
    }

    /**
     * Returns "" for null or empty input and otherwise the value untouched, without trimming.
     */
    private fun nullToEmpty(value: String?): String {
        var v = ""
        if (!value.isNullOrEmpty()) {
            v = value
        }
        return v
    }

    /**
     * Strips leading and trailing whitespace, so "Ann " and "Ann" compare equal in
     * updateSaveButton and both save as "Ann".
     */
    private fun getTrimmedText(editText: EditText): String {
        return editText.text.toString().trim()
    }

    /**
     * Compares each loaded lead field, with null read as "", against the trimmed field text.
     * Example: lead.fn null with an empty field counts as unchanged, while lead.fn "Ann" with
     * "Anna" typed counts as changed.
     */
    private fun updateSaveButton() {
        val isPhotoSameAsInitial = lead.photoURL == photoUrl
        val isAnyFieldChanged = nullToEmpty(lead.fn) != getTrimmedText(first_name_et) ||
                nullToEmpty(lead.ln) != getTrimmedText(last_name_et) ||
                nullToEmpty(lead.pronouns) != getTrimmedText(pronouns_et) ||
                nullToEmpty(lead.pos) != getTrimmedText(position_et) ||
                nullToEmpty(lead.org) != getTrimmedText(organization_et) ||
                nullToEmpty(lead.web) != getTrimmedText(organizationWebsite) ||
                nullToEmpty(lead.city) != getTrimmedText(city_et) ||
                nullToEmpty(lead.state) != getTrimmedText(state_et) ||
                nullToEmpty(lead.country) != getTrimmedText(country_et) ||
                nullToEmpty(lead.cell) != getTrimmedText(cell_phone_et) ||
                nullToEmpty(lead.office) != getTrimmedText(office_phone_et) ||
                nullToEmpty(lead.email) != getTrimmedText(email_et) ||
                nullToEmpty(lead.twitter) != getTrimmedText(twitter) ||
                nullToEmpty(lead.lin) != getTrimmedText(linkedIn) ||
                nullToEmpty(lead.bio) != getTrimmedText(bio)
        // A delete-flag change alone shows the button. Otherwise it needs a different photo URL or
        // at least one changed field.
        val shouldShowSaveButton =
            if (lead.photoDeleteFlag == photoDeleteFlag) (!isPhotoSameAsInitial || isAnyFieldChanged) else true
        if (shouldShowSaveButton) {
            findViewById<TextView>(R.id.btnSave).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.btnSave).visibility = View.GONE
        }
    }

    /**
     * The name is passed as is, including the country placeholder; the list comes back through
     * statesResult to onStatesLoaded.
     */
    private fun loadStates(selected: String?) {
        viewModel.getStates(selected)
    }

    private fun onStatesLoaded(result: Result<*>) {
        when (result.status) {
            Result.Status.SUCCESS -> {
                hideLoading()
                // A SUCCESS result is expected to carry a non-null list of state names.
                val list = result.data!! as List<String>
                Timber.d("state list = $list")
                stateHider.visibility = View.GONE
                stateList = list
                val leadState = lead.state
                val stateAdapter = StringArrayAdapter(
                    this, R.layout.attendee_profile_spinner_textview,
                    list, 0
                )
                stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                stateSpinner.adapter = stateAdapter
                stateSpinner.onItemSelectedListener = stateSpinnerListener
                // Matches the lead's stored state, not the current text, so switching to any
                // country whose list contains that state selects it again.
                val leadStateIndex = list.indexOf(leadState)
                // When the lead's state is empty or missing from this list, state_et is cleared.
                // After a country change this counts as an edit when the lead had a state.
                if (StringUtils.isNotEmpty(leadState) && leadStateIndex != -1) {
                    state_et.setText(leadState)
                    stateSpinner.setSelection(leadStateIndex)
                } else {
                    state_et.setText("")
                }
            }

            Result.Status.ERROR -> {
                hideLoading()
                val error = result.error
                // State errors show a message instead of an alert and leave the previous spinner
                // contents in place.
                StringUtils.displayMessage(this, error?.message)
            }

            Result.Status.LOADING -> showLoading()
        }
    }

    /**
     * Calls updateSaveButton because this also runs after a delete, which changes both photoUrl
     * and photoDeleteFlag.
     */
    private fun showDefaultPhoto() {
        imageLoader.displayImage(attendeePhotoIV, defaultPhotoUri)
        attendeePhotoIV.setOnClickListener { view -> onPhotoViewClick(view) }
        updateSaveButton()
    }

    /**
     * Only a failure has an effect here, swapping in the default photo; the click listener is
     * attached whether or not loading succeeds.
     */
    private fun loadPhoto(url: String) {
        imageLoader.loadImage(attendeePhotoIV, url, object : ImageLoadListener {
            override fun onLoadingFailed(s: String, view: View, failReason: FailReason) {
                showDefaultPhoto()
            }

            override fun onLoadingStarted(s: String, view: View) {}

            override fun onLoadingComplete(s: String, view: View, bitmap: Bitmap) {}

            override fun onLoadingCancelled(s: String, view: View) {}
        })
        attendeePhotoIV.setOnClickListener { view -> onPhotoViewClick(view) }
    }

    private fun onPhotoViewClick(view: View) {
        showPhotoOptionsDialog()
    }

    /**
     * Option 0 deletes the photo and is shown in red through HTML markup; option 1 starts a new
     * photo. onPhotoDialogClick relies on this order.
     */
    private fun showPhotoOptionsDialog() {
        val options: Array<CharSequence> = arrayOf(
            Html.fromHtml(
                ("<font color='#ff0000'>"
                        + getString(R.string.delete_current_photo)) + "</font>"
            ),
            getString(R.string.new_photo)
        )
        val builder = AlertDialog.Builder(
            this
        )
        builder.setTitle(getString(R.string.add_photo_dialog_title))
        builder.setItems(options) { dialog: DialogInterface, item: Int ->
            this.onPhotoDialogClick(
                dialog,
                item
            )
        }
        builder.show()
    }

    /**
     * Item 0 deletes: the flag becomes "1" and the URL null. Any other item opens the cropper,
     * with the result coming back under request code 203.
     */
    private fun onPhotoDialogClick(dialog: DialogInterface, item: Int) {
        if (item == 0) {
            photoDeleteFlag = "1"
            photoUrl = null
            showDefaultPhoto()
        } else {
            // opens the cropper with guidelines shown and a square frame
            val options = CropImageOptions(guidelines = CropImageView.Guidelines.ON, fixAspectRatio = true, aspectRatioX = 1, aspectRatioY = 1)
            startActivityForResult(CropImageContract().createIntent(this, CropImageContractOptions(null, options)), 203)
        }
    }

    /**
     * Only RESULT_OK results are handled. Request 5 takes the intent's data URI and request 203
     * parses the crop result, and both set photoUrl and reset the delete flag before the button
     * state is recomputed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            var selectedImageUri: Uri? = null
            when (requestCode) {
                5 -> {
                    selectedImageUri = data?.data
                    loadPhoto(selectedImageUri.toString())
                    photoUrl = selectedImageUri.toString()
                    photoDeleteFlag = "0"
                }

                203 -> {
                    val result = CropImageContract().parseResult(resultCode, data)
                    selectedImageUri = result.uriContent
                    try {
                        loadPhoto(selectedImageUri.toString())
                        photoUrl = selectedImageUri.toString()
                        photoDeleteFlag = "0"
                    } catch (e: FileNotFoundException) {
                        Timber.e(e)
                    } catch (e: NullPointerException) {
                        val path = FileUtils.getPath(applicationContext, selectedImageUri)
                        loadPhoto("file://$path")
                        photoUrl = "file://$path"
                        photoDeleteFlag = "0"
                    }
                }
            }
            attendeePhotoIV.setOnClickListener { view -> onPhotoViewClick(view) }
            updateSaveButton()
        }
    }

    /**
     * Each touch requests states again for the text in country_et. Returning false leaves the
     * touch unconsumed, so the spinner still handles it.
     */
    @OnTouch(R.id.state_spinner)
    fun onStateSpinnerTouch(view: View?): Boolean {
        loadStates(country_et.text.toString())
        return false
    }

    /**
     * Copies the trimmed fields and the photo state into lead and builds both name forms. Example:
     * fn "Ann" and ln "Lee" give fulln "Ann Lee" and fulln2 "Lee, Ann". The outcome arrives in
     * onLeadSaved.
     */
    @OnClick(R.id.btnSave)
    fun onSaveBtnClick() {
        lead.photoURL = photoUrl
        lead.fn = getTrimmedText(first_name_et)
        lead.ln = getTrimmedText(last_name_et)
        lead.fulln = "${lead.fn} ${lead.ln}"
        lead.fulln2 = "${lead.ln}, ${lead.fn}"
        lead.pronouns = getTrimmedText(pronouns_et)
        lead.pos = getTrimmedText(position_et)
        lead.org = getTrimmedText(organization_et)
        lead.web = getTrimmedText(organizationWebsite)
        lead.city = getTrimmedText(city_et)
        lead.state = getTrimmedText(state_et)
        lead.country = getTrimmedText(country_et)
        lead.cell = getTrimmedText(cell_phone_et)
        lead.office = getTrimmedText(office_phone_et)
        lead.email = getTrimmedText(email_et)
        lead.twitter = getTrimmedText(twitter)
        lead.lin = getTrimmedText(linkedIn)
        lead.bio = getTrimmedText(bio)
        lead.photoDeleteFlag = photoDeleteFlag
        // Replaces the pronouns_et value set above. Row 0 saves "", row 4 saves the self-describe
        // text or "", and any other row saves that list entry.
        lead.pronouns =
            if (pronounsSpinner.selectedItemPosition != DEFAULT_INDEX)
            {
                val selfDescribeIndex = 4
                if (pronounsSpinner.selectedItemPosition != selfDescribeIndex) {
                    pronounsList[pronounsSpinner.selectedItemPosition]
                } else {
                    if (StringUtils.isNotEmpty(pronounsSelfDescribe.text)) pronounsSelfDescribe.text.toString() else ""
                }
            }
            else ""
        viewModel.updateLead(lead)
    }

    /**
     * A successful save whose Boolean data is true also sends the profile to the server. Success
     * in either case returns RESULT_OK with the account ID and finishes the activity.
     */
    private fun onLeadSaved(result: Result<*>) {
        when (result.status) {
            Result.Status.SUCCESS -> {
                hideLoading()
                if (result.data!! as Boolean) {
                    viewModel.sendLeadProfileDataToServer(lead)
                }
                val data = Intent()
                data.putExtra("LeadAccountID", lead.accountID)
                setResult(RESULT_OK, data)
                finish()
            }

            Result.Status.ERROR -> {
                hideLoading()
                val error = result.error
                StringUtils.displayMessage(this, error?.message)
            }

            Result.Status.LOADING -> showLoading()
        }
    }

    /**
     * Finishes without calling setResult, so the caller receives the default RESULT_CANCELED.
     */
    @OnClick(R.id.btnCancel)
    fun onCancelBtnClick() {
        finish()
    }

    companion object {
        /**
         * The first spinner row, which the listeners and the save step treat as no choice.
         */
        const val DEFAULT_INDEX = 0
    }
}
