/*
 * Looks up a money-transfer sender by mobile number or account number, registers a missing sender
 * with OTP confirmation, and sends a found sender on to BeneficiaryList. Button handlers call
 * TransferViewModelExpressPay, and four LiveData observers parse the JSON replies and choose the
 * next screen state. Values the server returns (ad1, ad2, is_otp, ekycId, stateresp) are kept in
 * fields and sent back on later add and confirm calls. Mobile lookups also carry lat and lng,
 * which are filled in by location callbacks after onResume. Most successful steps end by running
 * the mobile lookup again, so a sender reaches BeneficiaryList only through the
 * senderDetailByMobile observer.
 */
package com.pelveria.pay.MoneyTransferExapressPay

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.pelveria.pay.CustomeProgressBar
import com.pelveria.pay.DetectConnection
import com.pelveria.pay.LocationDetails.MyLocation
import com.pelveria.pay.MoneyTransferNewV1.BeneficiaryList
import com.pelveria.pay.MoneyTransferExapressPay.selectremitterdetails.Beneficiaries
import com.pelveria.pay.MoneyTransferExapressPay.selectremitterdetails.RemitterListBottomSheetDialogQuickTransfer
import com.pelveria.pay.R
import com.pelveria.pay.SharePrefManager
import org.json.JSONObject

/**
 * Implements LocationListener only so that onLocationChanged can refresh lat and lng. The screen
 * state is two cards: cvCheckSender holds the search form and cv_add_sender holds the registration
 * form.
 */
class SenderDetailTransferExpressPay : AppCompatActivity(),LocationListener {
    private lateinit var cvCheckSender: CardView
    lateinit var cv_add_sender: CardView
    private lateinit var tvMobile: TextView
    private lateinit var tvAccount: TextView
    private lateinit var btSearch: Button
    private lateinit var progressBar: CustomeProgressBar
    private lateinit var edNumber: EditText
    private lateinit var edAccount: EditText
    private lateinit var tvSearchType: TextView
    lateinit var viewModel: TransferViewModelExpressPay
    /**
     * Either "mobile" or "account". It decides which input the search button validates and which
     * view model call it makes. tvSearchType is hidden in onCreate, so a search starts in mobile
     * mode.
     */
    private var searchType = "mobile"
    private lateinit var ed_aadhaar: EditText
    private lateinit var ed_state_name: EditText
    lateinit var ed_first_name: EditText
    lateinit var ed_last_name: EditText
    lateinit var ed_address: EditText
    lateinit var ed_pin_code: EditText
    lateinit var add_sender: Button
    /**
     * ad1 and ad2 are read from lookup and add-sender replies and from the result launcher, and
     * are passed back to mAddSender and mConfirmAddSender. Each reply that has these keys
     * overwrites the values held here.
     */
    private var ad1 = ""
    private var ad2 = ""
    /**
     * Set only from the "data" object of a mobile lookup. "1" makes a failed lookup open the OTP
     * dialog and makes resend repeat the lookup. The value stays set across later responses that
     * omit it.
     */
    private var is_otp = ""
    /**
     * Kept as a field so the confirm-sender observer can close the dialog once the OTP is
     * accepted.
     */
    private var otpAlertDialog: AlertDialog? = null
    private lateinit var mLocationSettingsRequest: LocationSettingsRequest
    private lateinit var mSettingsClient: SettingsClient
    /**
     * lat and lng start at 0.0 and are sent as "0.0" until a location fix arrives.
     */
    var lat = 0.0
    var lng = 0.0
    private var serviceName = ""
    private var stateresp = ""
    var myLocation = MyLocation()
    /**
     * Request code passed to startResolutionForResult when the location settings check can be
     * resolved by a system dialog.
     */
    val REQUEST_CHECK_SETTINGS = 214
    val REQUEST_ENABLE_GPS = 516
    /**
     * Filled from the mobile lookup reply and from the result launcher extras, with a later value
     * replacing an earlier one.
     */
    private var ekycId= ""
    private var responseCode = ""
    /**
     * Order here: bind the views, register the click handlers, create the view model, attach the
     * observers, bind the add-sender form, and then check the location settings.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sender_detail_transfer_newv1)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        progressBar = CustomeProgressBar(this)
        // If the extra exists but holds null, toString() turns it into the text "null", which
        // becomes the action bar title.
        if (intent.hasExtra("service_name")) {
            serviceName = intent.getStringExtra("service_name").toString()
        }
        supportActionBar?.title = serviceName
        ed_aadhaar = findViewById(R.id.ed_aadhaar)
        ed_state_name = findViewById(R.id.ed_state_name)
        cvCheckSender = findViewById(R.id.cv_check_sender)
        tvMobile = findViewById(R.id.tv_mobile)
        edNumber = findViewById(R.id.ed_number)
        tvAccount = findViewById( R.id.tv_account)
        edAccount = findViewById(R.id.ed_account)
        tvSearchType = findViewById(R.id.tv_search_type)
        tvSearchType.visibility = View.GONE
        // Swaps the visible input pair and the label. The label always names the other mode, for
        // example "Search by Mobile" while account search is active.
        tvSearchType.setOnClickListener {
            if (searchType == "mobile") {
                tvAccount.visibility = View.VISIBLE
                edAccount.visibility = View.VISIBLE
                tvMobile.visibility = View.GONE
                edNumber.visibility = View.GONE
                tvSearchType.text = "Search by Mobile"
                searchType = "account"
            } else {
                tvAccount.visibility = View.GONE
                edAccount.visibility = View.GONE
                tvMobile.visibility = View.VISIBLE
                edNumber.visibility = View.VISIBLE
                tvSearchType.text = "Search by Account"
                searchType = "mobile"
            }
        }
        btSearch = findViewById(R.id.bt_search)
        // The mobile check rejects an empty field or fewer than 10 characters, so "98765" fails
        // and any 10 or more characters pass. The account check rejects only an empty field.
        btSearch.setOnClickListener {
            if (DetectConnection.checkInternetConnection(this)) {
                if (searchType == "mobile") {
                    //called api by mobile number
                    if (edNumber.text.toString() == "") {
                        mShowToast("Please enter mobile number")
                    } else if (edNumber.text.toString().length < 10) {
                        mShowToast("Please enter a valid mobile number")
                    } else {
                        // The token is force-unwrapped, so a missing stored token throws here
                        // before any request is made.
                        val token = SharePrefManager.getInstance(this).mGetApiToken()
                        val mobileNumber = edNumber.text.toString()
                        progressBar.mShowDialog()
                        // Its reply arrives in the senderDetailByMobile observer, which also
                        // dismisses the progress dialog shown just above.
                        viewModel.mGetSenderDetailsByMobile(
                            token!!,
                            mobileNumber,
                            lat.toString(),
                            lng.toString()
                        )
                    }
                } else {
                    //called api by account number
                    if (edAccount.text.toString() == "") {
                        mShowToast("Please enter account number")
                    } else {
                        val token = SharePrefManager.getInstance(this).mGetApiToken()
                        val accountNumber = edAccount.text.toString()
                        progressBar.mShowDialog()
                        viewModel.mGetSenderDetailsByAccount(token!!, accountNumber)
                    }
                }
            } else {
                mShowToast("No internet connection")
            }
        }

        // The view model is assigned after the search listener is set. This works because the
        // listener reads viewModel only when clicked, and that cannot happen before onCreate
        // returns.
        viewModel = ViewModelProvider(this)[TransferViewModelExpressPay::class.java]

        //observe mobile api response
        viewModel.senderDetailByMobile.observe(this) {
            progressBar.mDismissDialog()
            println("search by mobile $it")
            var status = ""
            var message = ""
            var name = ""
            var mobile = ""
            var limit = ""
            var isKyc = ""
            try {
                if (it != null) {
                    // A reply that is not a JSON object throws JSONException, which the catch
                    // below turns into a toast of its message.
                    val mainObject = JSONObject(it.toString())
                    if (mainObject.has("status")) {
                        status = mainObject.getString("status")
                    }
                    if (mainObject.has("message")) {
                        message = mainObject.getString("message")
                    }
                    if (mainObject.has("ad1")) {
                        ad1 = mainObject.getString("ad1")
                    }
                    if (mainObject.has("ad2")) {
                        ad2 = mainObject.getString("ad2")
                    }
                    if (mainObject.has("stateresp")) {
                        stateresp = mainObject.getString("stateresp")
                    }
                    if (mainObject.has("ekyc_id")) {
                        ekycId = mainObject.getString("ekyc_id")
                    }
                    if(mainObject.has("response_code")){
                        responseCode = mainObject.getString("response_code")
                    }
                    if (mainObject.has("mobile_number")) {
                        mobile = mainObject.getString("mobile_number")
                    }
                    if (mainObject.has("name")) {
                        name = mainObject.getString("name")
                    }
                    if (mainObject.has("total_limit")) {
                        limit = mainObject.getString("total_limit")
                    }
                    if (mainObject.has("is_kyc")) {
                        isKyc = mainObject.getString("is_kyc")
                    }
                    if (mainObject.has("data")) {
                        val dataObject = mainObject.getJSONObject("data")
                        if (dataObject.has("name")) {
                            name = dataObject.getString("name")
                        }
                        if (dataObject.has("mobile_number")) {
                            mobile = dataObject.getString("mobile_number")
                        }
                        if (dataObject.has("total_limit")) {
                            limit = dataObject.getString("total_limit")
                        }
                        if (dataObject.has("is_kyc")) {
                            isKyc = dataObject.getString("is_kyc")
                        }
                        if (dataObject.has("is_otp")) {
                            is_otp = dataObject.getString("is_otp")
                        }
                        if(dataObject.has("ekyc_id")){
                            ekycId = dataObject.getString("ekyc_id")
                        }
                        if(dataObject.has("response_code")){
                            responseCode = dataObject.getString("response_code")
                        }
                    }
                    if (status.isNotEmpty()) {
                        // On success the sender details are handed to BeneficiaryList and this
                        // screen finishes, so the back stack skips the search screen.
                        if (status.equals("success", true)) {
                            val intent = Intent(this, BeneficiaryList::class.java)
                            intent.putExtra("name", name)
                            intent.putExtra("mobile", mobile)
                            intent.putExtra("limit", limit)
                            intent.putExtra("is_kyc", isKyc)
                            intent.putExtra("service_name", serviceName)
                            startActivity(intent)
                            finish()
                        } else if (status.equals("failure", true)) {
                            if (is_otp.equals("1")) {
                                mShowOtpDialog()
                            } else {
                                cv_add_sender.visibility = View.VISIBLE
                            }
                            if (message.isNotEmpty()) {
                                mShowToast(message)
                            }
                        }else if (status == "pending") {
                            cvCheckSender.visibility = View.GONE
                            cv_add_sender.visibility = View.VISIBLE
                            if (message.isNotEmpty()) {
                                mShowToast(message)
                            }
                        } else {
                            if (message.isNotEmpty()) {
                                mShowToast(message)
                            } else {
                                mShowToast("Something went wrong")
                            }
                        }
                    } else {
                        if (message.isNotEmpty()) {
                            mShowToast(message)
                        } else {
                            mShowToast("Something went wrong")
                        }
                    }
                } else {
                    mShowToast("Server not responding")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                e.localizedMessage?.let { mShowToast(it) }
            }
        }

        // Only the "beneficiaries" array is checked. A reply without that key shows nothing, and a
        // parse error is only printed, never toasted.
        viewModel.senderDetailByAccount.observe(this) {
            progressBar.mDismissDialog()
            println("search by account $it")
            try {
                if (it != null) {
                    val mainObject = JSONObject(it.toString())
                    if (mainObject.has("beneficiaries")) {
                        val beneficiaryArray = mainObject.getJSONArray("beneficiaries")
                        if (beneficiaryArray.length() != 0) {
                            //open bottom sheet
                            val dialog = RemitterListBottomSheetDialogQuickTransfer()
                            val bundle = Bundle()
                            bundle.putString("data", it.toString())
                            dialog.arguments = bundle
                            dialog.show(supportFragmentManager, dialog.tag)
                        } else {
                            mShowToast("Remitter not found")
                        }
                    }
                } else {
                    mShowToast("Server not responding")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        cv_add_sender = findViewById(R.id.cv_add_sender)
        ed_first_name = findViewById(R.id.ed_first_name)
        ed_last_name = findViewById(R.id.ed_last_name)
        ed_address = findViewById(R.id.ed_address)
        ed_pin_code = findViewById(R.id.ed_pin_code)
        add_sender = findViewById(R.id.add_sender)
        // The checks run in form order and stop at the first problem. Aadhaar needs at least 12
        // characters and the PIN code at least 6, so "56001" is rejected.
        add_sender.setOnClickListener {
            if (DetectConnection.checkInternetConnection(this)) {
                if (ed_first_name.text.toString() == "") {
                    mShowToast("Please enter first name")
                } else if (ed_last_name.text.toString() == "") {
                    mShowToast("Please enter last name")
                } else if (ed_aadhaar.text.toString() == ""){
                    mShowToast("Please enter aadhaar number")
                }else if(ed_aadhaar.text.toString().length<12){
                    mShowToast("Please enter a valid aadhaar number")
                }else if(ed_address.text.toString() == ""){
                    mShowToast("Please enter address")
                }else if(ed_state_name.text.toString() ==""){
                    mShowToast("Please enter state name")
                }else if(ed_pin_code.text.toString() == ""){
                    mShowToast("Please enter area PIN code")
                }else if (ed_pin_code.text.toString().length<6){
                    mShowToast("Please enter a valid PIN code")
                } else {
                    val token = SharePrefManager.getInstance(this).mGetApiToken()
                    // The sender's mobile number is taken from the search field, not the
                    // registration form, so it must still hold the number that was searched.
                    val mobileNumber = edNumber.text.toString()
                    val firstName = ed_first_name.text.toString()
                    val lastName = ed_last_name.text.toString()
                    val aadhaar = ed_aadhaar.text.toString()
                    val address = ed_address.text.toString()
                    val state = ed_state_name.text.toString()
                    val pinCode = ed_pin_code.text.toString()
                    progressBar.mShowDialog()
                    // The arguments put pinCode before address and state, so this order must match
                    // the view model's parameters.
                    viewModel.mAddSender(token!!, mobileNumber, firstName, lastName,aadhaar, pinCode,address,state,ad1, ad2)
                }
            } else {
                mShowToast("No internet connection")
            }
        }
        //observe add sender response
        viewModel.addSenderResponse.observe(this) {
            progressBar.mDismissDialog()
            println("add sender response $it")
            var status = ""
            var message = ""
            try {
                if (it != null) {
                    val mainObject = JSONObject(it.toString())
                    if (mainObject.has("status")) {
                        status = mainObject.getString("status")
                    }
                    if (mainObject.has("message")) {
                        message = mainObject.getString("message")
                    }
                    if (mainObject.has("ad1")) {
                        ad1 = mainObject.getString("ad1")
                    }
                    if (mainObject.has("ad2")) {
                        ad2 = mainObject.getString("ad2")
                    }
                    if (status.isNotEmpty()) {
                        if (status.equals("success", true)) {
                            val token = SharePrefManager.getInstance(this).mGetApiToken()
                            val mobileNumber = edNumber.text.toString()
                            progressBar.mShowDialog()
                            viewModel.mGetSenderDetailsByMobile(
                                token!!,
                                mobileNumber,
                                lat.toString(),
                                lng.toString()
                            )
                        } else if (status.equals("pending", true)) {
                            mShowOtpDialog()
                        } else {
                            if (message.isNotEmpty()) {
                                mShowToast(message)
                            } else {
                                mShowToast("Something went wrong...")
                            }
                        }
                    } else {
                        if (message.isNotEmpty()) {
                            mShowToast(message)
                        } else {
                            mShowToast("Something went wrong...")
                        }
                    }
                } else {
                    mShowToast("Server not responding")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                e.localizedMessage?.let { mShowToast(it) }
            }
        }

        //observe response api of add sender
        viewModel.confirmAddSenderResponse.observe(this) {
            progressBar.mDismissDialog()
            println("confirm sender response $it")
            var status = ""
            var message = ""
            try {
                if (it != null) {
                    val mainObject = JSONObject(it.toString())
                    if (mainObject.has("status")) {
                        status = mainObject.getString("status")
                    }
                    if (mainObject.has("message")) {
                        message = mainObject.getString("message")
                    }
                    if (status.isNotEmpty()) {
                        if (status.equals("success", true)) {
                            otpAlertDialog?.let {
                                if (it.isShowing) {
                                    it.dismiss()
                                }
                            }
                            val token = SharePrefManager.getInstance(this).mGetApiToken()
                            val mobileNumber = edNumber.text.toString()
                            progressBar.mShowDialog()
                            viewModel.mGetSenderDetailsByMobile(
                                token!!,
                                mobileNumber,
                                lat.toString(),
                                lng.toString()
                            )
                        } else {
                            if (message.isNotEmpty()) {
                                mShowToast(message)
                            } else {
                                mShowToast("Something went wrong")
                            }
                        }
                    } else {
                        if (message.isNotEmpty()) {
                            mShowToast(message)
                        } else {
                            mShowToast("Something went wrong")
                        }
                    }
                } else {
                    mShowToast("Server not responding")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                e.localizedMessage?.let { mShowToast(it) }
            }
        }
        // Runs last, after all observers are attached, so the settings check cannot delay setting
        // up the screen.
        mShowEnabledLocationDialog()
    }

    /**
     * Uses the application context, so the toast does not depend on this activity's window.
     */
    private fun mShowToast(msg: String) {
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Up navigation first returns from the registration card to the search card, and closes the
     * screen only when the search card is showing.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            if (cv_add_sender.visibility == View.VISIBLE) {
                cv_add_sender.visibility = View.GONE
                cvCheckSender.visibility = View.VISIBLE
            } else {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds a new dialog on each call and replaces the reference in otpAlertDialog. Resend,
     * submit and cancel each act on the current dialog through that field.
     */
    private fun mShowOtpDialog() {
        //to get layout inflater object
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        //it will get layout
        val dialogView = inflater.inflate(R.layout.custome_alert_for_otp, null)
        //here we are creating our dialog alert builder object
        val dialogBuilder = AlertDialog.Builder(this)
        //here we are setting our custome layout in that alert builder.
        dialogBuilder.setView(dialogView)
        //here we are creating the alert using its builder here.
        otpAlertDialog = dialogBuilder.create()
        // Not cancelable, so back presses and outside taps do not close it. It closes only through
        // cancel, resend, or a successful confirm.
        otpAlertDialog?.setCancelable(false)
        otpAlertDialog?.show()

        val tv_title = dialogView.findViewById<TextView>(R.id.tv_title)
        tv_title.text="Confirm sender registration"
        val textview_resend_otp = dialogView.findViewById<TextView>(R.id.textview_resend_otp)
        // With is_otp "1" resend repeats the mobile lookup, whose failure reply reopens this
        // dialog. Otherwise it sends the registration again from the form fields, and a "pending"
        // reply reopens the dialog.
        textview_resend_otp.setOnClickListener {
            if (DetectConnection.checkInternetConnection(this)) {
                if (is_otp.equals("1")) {
                    otpAlertDialog?.dismiss()
                    progressBar.mShowDialog()
                    val token = SharePrefManager.getInstance(this).mGetApiToken()
                    val mobileNumber = edNumber.text.toString()
                    viewModel.mGetSenderDetailsByMobile(
                        token!!,
                        mobileNumber,
                        lat.toString(),
                        lng.toString()
                    )
                } else {
                    otpAlertDialog?.dismiss()
                    val token = SharePrefManager.getInstance(this).mGetApiToken()
                    val mobileNumber = edNumber.text.toString()
                    val firstName = ed_first_name.text.toString()
                    val lastName = ed_last_name.text.toString()
                    val aadhaar = ed_aadhaar.text.toString()
                    val address = ed_address.text.toString()
                    val state = ed_state_name.text.toString()
                    val pinCode = ed_pin_code.text.toString()
                    progressBar.mShowDialog()
                    viewModel.mAddSender(token!!, mobileNumber,firstName,lastName,aadhaar,pinCode,address,state, ad1, ad2)
                }
            } else {
                mShowToast("No internet connection")
            }
        }

        val edittext_otp = dialogView.findViewById<EditText>(R.id.edittext_otp)
        val button_submit = dialogView.findViewById<Button>(R.id.button_submit)
        // Only an empty OTP is rejected here. The number, OTP, ad1 and ad2 go to
        // mConfirmAddSender, whose reply the confirm observer handles.
        button_submit.setOnClickListener {
            if (DetectConnection.checkInternetConnection(this)) {
                if (edittext_otp.text.toString() == "") {
                    mShowToast("Please enter OTP")
                } else {
                    val token = SharePrefManager.getInstance(this).mGetApiToken()
                    val mobileNumber = edNumber.text.toString()
                    val otp = edittext_otp.text.toString()
                    progressBar.mShowDialog()
                    viewModel.mConfirmAddSender(token!!, mobileNumber, otp, ad1, ad2)
                }
            } else {
                mShowToast("No internet connection")
            }
        }
        val button_cancel = dialogView.findViewById<Button>(R.id.button_cancel)
        button_cancel.setOnClickListener {
            otpAlertDialog?.dismiss()
        }
    }

    /**
     * Back mirrors Up navigation: it leaves the registration card before it leaves the screen.
     */
    override fun onBackPressed() {
        if (cv_add_sender.visibility == View.VISIBLE) {
            cv_add_sender.visibility = View.GONE
            cvCheckSender.visibility = View.VISIBLE
        } else {
            super.onBackPressed()
        }
    }

    //in this function we are getting the remitter detail when selected from bottom sheet dialog
    fun mGetSelectedRemitter(remitter: Beneficiaries) {
        val token = SharePrefManager.getInstance(this).mGetApiToken()
        progressBar.mShowDialog()
        viewModel.mGetSenderDetailsByMobile(
            token!!,
            remitter.getRemiterNumber()!!,
            lat.toString(),
            lng.toString()
        )
    }

    /**
     * Opens the system location settings screen with REQUEST_ENABLE_GPS as its request code.
     */
    private fun openGpsEnableSetting() {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        startActivityForResult(intent, REQUEST_ENABLE_GPS)
    }

    /**
     * Asks Play services whether a high-accuracy request is possible. setAlwaysShow(true) asks for
     * the enable dialog to be shown instead of being skipped. RESOLUTION_REQUIRED opens that
     * dialog, and SETTINGS_CHANGE_UNAVAILABLE is only logged.
     */
    private fun mShowEnabledLocationDialog() {
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY))
        builder.setAlwaysShow(true)
        mLocationSettingsRequest = builder.build()
        mSettingsClient = LocationServices.getSettingsClient(this)
        val task: Task<LocationSettingsResponse> =
            mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
        // Settings already allow high accuracy, so nothing needs to change.
        task.addOnSuccessListener { }
            .addOnFailureListener(OnFailureListener { e ->
                when ((e as ApiException).statusCode) {
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->                             // Location settings are not satisfied, but this can be fixed
                        // by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            val rae: ResolvableApiException = e as ResolvableApiException
                            rae.startResolutionForResult(
                                this,
                                REQUEST_CHECK_SETTINGS
                            )
                        } catch (sie: IntentSender.SendIntentException) {
                            Log.e("GPS", "Unable to execute request.")
                        }

                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> Log.e(
                        "GPS",
                        "Location settings are inadequate, and cannot be "
                                +
                                "fixed here. Fix in Settings."
                    )
                }
            })
            .addOnCanceledListener(OnCanceledListener {
                Log.e(
                    "GPS",
                    "checkLocationSettings -> onCanceled"
                )
            })
    }

    /**
     * A fix is requested only when fine or coarse permission is already granted and the GPS
     * provider is on. No permission is requested here, so otherwise lat and lng keep their last
     * values, which start at 0.0.
     */
    override fun onResume() {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            || ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val gps_enabled: Boolean = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            if (gps_enabled) {

                // The boolean result is only logged. Coordinates arrive later through
                // locationResult.gotLocation.
                val result = myLocation.getLocation(applicationContext, locationResult)
                if (result) {
                    Log.e("location", "found")
                } else {
                    Log.e("location", "Not found")
                }
            }
        }
        super.onResume()
    }

    /**
     * Declared as a property so it already exists when onResume passes it to getLocation. Each
     * callback overwrites lat and lng for the next lookup.
     */
    var locationResult: MyLocation.LocationResult =
        object : MyLocation.LocationResult() {
            override fun gotLocation(location: Location) {
                try {
                    lat = location.latitude
                    lng = location.longitude
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    /**
     * Overwrites the same coordinates as locationResult, so the latest update from either source
     * wins.
     */
    override fun onLocationChanged(location: Location) {
        lat = location.latitude
        lng = location.longitude
    }

    /**
     * Registered as a property initializer so it runs while the activity is constructed;
     * registerForActivityResult must be called before the activity reaches STARTED. A screen that
     * returns no Intent (left by back) changes nothing.
     */
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        var status: String? = ""
        var message: String? = ""
        // Every extra is read with the non-null data, and ekycId, stateresp, ad1 and ad2 are
        // stored even when the status later turns out not to be success.
        if (result.data == null) return@registerForActivityResult
        if (result.data!!.hasExtra("status")) {
            status = result.data!!.getStringExtra("status")
        }
        if (result.data!!.hasExtra("message")) {
            message = result.data!!.getStringExtra("message")
        }
        if (result.data!!.hasExtra("ekyc_id")) {
            ekycId = result.data!!.getStringExtra("ekyc_id").toString()
        }
        if (result.data!!.hasExtra("stateresp")) {
            stateresp = result.data!!.getStringExtra("stateresp").toString()
        }
        if (result.data!!.hasExtra("message")) {
            message = result.data!!.getStringExtra("message")
        }
        if (result.data!!.hasExtra("ad1")) {
            ad1 = result.data!!.getStringExtra("ad1").toString()
        }
        if (result.data!!.hasExtra("ad2")) {
            ad2 = result.data!!.getStringExtra("ad2").toString()
        }
        // A missing status stays "" and shows the message or a fallback. A null extra fails the
        // "success" check and goes to the else branch. "SUCCESS" matches because case is ignored.
        if (status != "") {
            if(status.equals("success",true)){
                // On success the mobile lookup runs again with the number in the search field, so
                // its observer decides the next screen.
                if (DetectConnection.checkInternetConnection(this)) {
                    val token = SharePrefManager.getInstance(this).mGetApiToken()
                    val mobileNumber = edNumber.text.toString()
                    progressBar.mShowDialog()
                    viewModel.mGetSenderDetailsByMobile(
                        token!!,
                        mobileNumber,
                        lat.toString(),
                        lng.toString()
                    )
                } else {
                    Toast.makeText(applicationContext, "No internet connection", Toast.LENGTH_SHORT)
                        .show()
                }
            }else{
                if (message != "") {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show()
                }
            }
        }else{
            if (message != "") {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
