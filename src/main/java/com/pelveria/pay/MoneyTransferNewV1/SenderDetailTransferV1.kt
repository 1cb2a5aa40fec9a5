/*
 * Looks up a money-transfer sender by mobile number or by account number, then sends the user on
 * to the beneficiary list, a registration form, an OTP confirmation dialog or a KYC screen,
 * depending on the server's JSON reply. Button handlers call TransferViewModelExpressPay methods.
 * Each outcome is handled in the matching LiveData observer, not at the call site. Fields such as
 * ad1, ad2, is_otp, ekycId and stateresp carry values from one reply or KYC result into later
 * requests. Location fixes keep lat and lng current, and every mobile lookup sends them along.
 */
package com.pelveria.pay.MoneyTransferNewV1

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
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.pelveria.pay.CustomeProgressBar
import com.pelveria.pay.MoneyTransferExapressPay.TransferViewModelExpressPay
import com.pelveria.pay.DetectConnection
import com.pelveria.pay.LocationDetails.MyLocation
import com.pelveria.pay.MoneyTransferNewV1.SenderKYCDetails.SenderKYC
import com.pelveria.pay.MoneyTransferExapressPay.selectremitterdetails.Beneficiaries
import com.pelveria.pay.MoneyTransferExapressPay.selectremitterdetails.RemitterListBottomSheetDialogQuickTransfer
import com.pelveria.pay.R
import com.pelveria.pay.SharePrefManager

import org.json.JSONObject

/**
 * Implements LocationListener so onLocationChanged can write lat and lng directly. The MyLocation
 * callback further down writes the same two fields.
 */
class SenderDetailTransferV1 : AppCompatActivity(),LocationListener {
    private lateinit var progressBar: CustomeProgressBar
    lateinit var viewModel: TransferViewModelExpressPay
    private lateinit var edNumber: EditText
    private lateinit var tvMobile: TextView
    private lateinit var edAccount: EditText
    private lateinit var tvAccount: TextView
    private lateinit var tvSearchType: TextView
    private lateinit var btSearch: Button
    /**
     * Only ever holds "mobile" or "account". It decides which input the search button reads and
     * which view-model lookup runs, and the search-type label flips it.
     */
    private var searchType ="mobile"
    private lateinit var cvCheckSender: CardView
    /**
     * The registration card. Its visibility also drives back and up navigation: while it is shown,
     * both collapse it back to the search card instead of leaving the screen.
     */
    lateinit var cv_add_sender: CardView
    lateinit var ed_first_name: EditText
    lateinit var ed_last_name: EditText
    private lateinit var ed_aadhaar: EditText
    lateinit var ed_address: EditText
    private lateinit var ed_state_name: EditText
    lateinit var ed_pin_code: EditText
    lateinit var add_sender: Button
    /**
     * ad1 and ad2 are copied from lookup replies, add-sender replies and KYC results, and sent
     * back unchanged with mAddSender and mConfirmAddSender. They start empty, so a registration
     * before any reply carried them sends two empty strings.
     */
    private var ad1: String = ""
    private var ad2: String = ""
    /**
     * Holds the most recently built OTP dialog so the confirm observer can dismiss it on success.
     * Each mShowOtpDialog call replaces the reference with a new dialog.
     */
    private var otpAlertDialog: AlertDialog? = null
    /**
     * Set only from the "data" object of a mobile-lookup reply and never cleared. "1" makes a
     * failed lookup open the OTP dialog and makes the dialog's resend link repeat the lookup
     * instead of resubmitting registration.
     */
    private var is_otp: String = ""
    private var serviceName = ""
    /**
     * Overwritten only when a reply or KYC result carries the key. A reply without the key keeps
     * the previous value.
     */
    private var ekycId: String = ""
    private var responseCode: String = ""
    private var stateresp: String = ""
    // location
    var myLocation = MyLocation()
    /**
     * Both start at 0.0 and are overwritten by either location callback. Every mobile lookup reads
     * them and sends them as strings.
     */
    var lat:Double =0.0
    var lng :Double=0.0
    /**
     * Passed to startResolutionForResult when Play services offers to switch location on.
     * REQUEST_ENABLE_GPS is the request code for the system location settings screen.
     */
    val REQUEST_CHECK_SETTINGS = 214
    /**
     * Both are lateinit and assigned in mShowEnabledLocationDialog, so they are only usable after
     * that call in onCreate.
     */
    private lateinit var mSettingsClient: SettingsClient
    private lateinit var mLocationSettingsRequest: LocationSettingsRequest
    val REQUEST_ENABLE_GPS = 516


    /**
     * Binds views, installs the click handlers and the four view-model observers, and finally asks
     * for location settings. The click lambdas reference viewModel before it is assigned, which
     * works because taps can only arrive after onCreate returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sender_detail_transfer_newv1)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        progressBar=CustomeProgressBar(this)
        // The string template turns a null extra into the text "null". Without the extra the title
        // stays empty, and the same value is forwarded to BeneficiaryList.
        if(intent.hasExtra("service_name")){
            serviceName="${intent.getStringExtra("service_name")}"
        }
        supportActionBar?.title=serviceName
        ed_aadhaar=findViewById(R.id.ed_aadhaar)
        ed_state_name=findViewById(R.id.ed_state_name)
        cvCheckSender=findViewById(R.id.cv_check_sender)
        tvMobile=findViewById(R.id.tv_mobile)
        edNumber=findViewById(R.id.ed_number)
        tvAccount=findViewById(R.id.tv_account)
        edAccount=findViewById(R.id.ed_account)
        /*Search Type*/
        tvSearchType=findViewById(R.id.tv_search_type)
        tvSearchType=findViewById(R.id.tv_search_type)
        // Swaps which input and caption are visible and flips searchType. The label always names
        // the other mode, so tapping it again switches back.
        tvSearchType.setOnClickListener {
            if(searchType=="mobile"){
                edAccount.visibility=View.VISIBLE
                tvAccount.visibility=View.VISIBLE
                edNumber.visibility=View.GONE
                tvMobile.visibility=View.GONE
                searchType="account"
                tvSearchType.text="Search by Mobile"
            }else{
                searchType="mobile"
                tvAccount.visibility=View.GONE
                edAccount.visibility=View.GONE
                edNumber.visibility=View.VISIBLE
                tvMobile.visibility=View.VISIBLE
                tvSearchType.text="Search by Account"
            }
        }
        btSearch=findViewById(R.id.bt_search)
        // Checks connectivity first, then validates only the visible mode's field. A mobile number
        // needs at least 10 characters, with no upper bound here: "98765432" is rejected,
        // "9876543210" passes. An account number only has to be non-empty. The progress dialog
        // shown here is dismissed by the matching observer.
        btSearch.setOnClickListener {
            if(DetectConnection.checkInternetConnection(this)) {
                if (searchType == "mobile") {
                    if (edNumber.text.toString() == "") {
                        mShowToast("Please enter mobile number")
                    } else if (edNumber.text.toString().length < 10) {
                        mShowToast("Please enter a valid mobile number")
                    } else {
                        // The token is asserted non-null, so a null token throws
                        // NullPointerException inside the click handler.
                        val token = SharePrefManager.getInstance(this).mGetApiToken()
                        val number = edNumber.text.toString()
                        progressBar.mShowDialog()
                        // lat and lng stay 0.0 until a location fix arrives, so early lookups send
                        // "0.0". A fix of 28.6139 is sent as "28.6139".
                        viewModel.mGetSenderDetailsByMobile(token!!, number,lat.toString(),lng.toString())
                    }
                } else {
                    if (edAccount.text.toString() == "") {
                        mShowToast("Please enter account number")
                    } else {
                        val token = SharePrefManager.getInstance(this).mGetApiToken()
                        val number = edAccount.text.toString()
                        progressBar.mShowDialog()
                        // The account lookup sends no coordinates. Its reply goes to the
                        // senderDetailByAccount observer.
                        viewModel.mGetSenderDetailsByAccount(token!!, number)
                    }
                }
            }else{
                mShowToast("No internet connection")
            }
        }
        // The provider scopes the view model to this activity, so the same instance and its
        // LiveData survive configuration changes. Observers registered with this activity receive
        // updates only while it is active.
        viewModel = ViewModelProvider(this).get(TransferViewModelExpressPay::class.java)
        // Handles a mobile-lookup reply, whichever path started it: the search button, the KYC
        // result, the OTP resend link or mGetSelectedRemitter. Top-level keys are read first, then
        // "data" overrides several of them. The status then picks the next step.
        viewModel.senderDetailByMobile.observe(this) {
            progressBar.mDismissDialog()
            println("search by mobile $it")
            var status = ""
            var message = ""
            var name = ""
            var mobileno = ""
            var mtotal_limit = ""

            // A null value means the view model got no usable response, so only the fallback toast
            // is shown.
            if (it != null) {
                try {
                    // Text that is not a JSON object throws JSONException. The catch below shows
                    // the exception's message.
                    val jsonObject = JSONObject(it.toString())
                    if (jsonObject.has("status")) {
                        status = jsonObject.getString("status")
                    }
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message")
                    }
                    if (jsonObject.has("ad1")) {
                        ad1 = jsonObject.getString("ad1")
                    }
                    if (jsonObject.has("ad2")) {
                        ad2 = jsonObject.getString("ad2")
                    }
                    if (jsonObject.has("stateresp")) {
                        stateresp = jsonObject.getString("stateresp")
                    }

                    if (jsonObject.has("ekyc_id")) {
                        ekycId = jsonObject.getString("ekyc_id")
                    }
                    if (jsonObject.has("response_code")) {
                        responseCode = jsonObject.getString("response_code")
                    }
                    if (jsonObject.has("mobile_number")) {
                        mobileno = jsonObject.getString("mobile_number")
                    }
                    if (jsonObject.has("name")) {
                        name = jsonObject.getString("name")
                    }
                    if (jsonObject.has("total_limit")) {
                        mtotal_limit = jsonObject.getString("total_limit")
                    }
                    // Values inside "data" take precedence over top-level ones. For example,
                    // top-level name "A" with data.name "B" forwards "B". A "data" value that is
                    // not an object makes getJSONObject throw, which lands in the catch.
                    if (jsonObject.has("data")) {
                        val jobj = jsonObject.getJSONObject("data")
                        if (jobj.has("name")) {
                            name = jobj.getString("name")
                        }
                        if (jobj.has("mobile_number")) {
                            mobileno = jobj.getString("mobile_number")
                        }
                        if (jobj.has("total_limit")) {
                            mtotal_limit = jobj.getString("total_limit")
                        }

                        if (jobj.has("is_otp")) {
                            is_otp = jobj.getString("is_otp")
                        }
                        if (jobj.has("ekyc_id")) {
                            ekycId = jobj.getString("ekyc_id")
                        }
                        if (jobj.has("response_code")) {
                            responseCode = jobj.getString("response_code")
                        }

                    }

                    // "success" and "failure" match case-insensitively, so "SUCCESS" still opens
                    // the beneficiary list. Only the exact lowercase "pending" reaches the third
                    // branch.
                    if (status.isNotEmpty()) {
                        if (status.equals("success", true)) {
                            // finish() removes this screen, so backing out of the beneficiary list
                            // does not return to the search.
                            val intent = Intent(this, BeneficiaryList::class.java)
                            intent.putExtra("name", name)
                            intent.putExtra("mobile", mobileno)
                            intent.putExtra("limit", mtotal_limit)
                            intent.putExtra("service_name", serviceName)
                            startActivity(intent)
                            finish()
                        } else if (status.equals("failure", true)) {
                            // is_otp reflects the latest reply that carried it, so a failure reply
                            // without data.is_otp reuses the value from an earlier reply.
                            if (is_otp == "1") {
                                mShowOtpDialog()
                            } else {
                                // On plain failure the search card stays visible with the
                                // registration card added. The pending branch below also hides the
                                // search card.
                                cv_add_sender.visibility=View.VISIBLE
                            }
                            if (message != "") {
                                mShowToast(message)
                            }
                        }else if (status=="pending"){
                            cvCheckSender.visibility = View.GONE
                            cv_add_sender.visibility = View.VISIBLE
                            if (message != "") {
                                mShowToast(message)
                            }
                        } else {
                            if (message != "") {
                                mShowToast(message)
                            } else {
                                mShowToast("Something went wrong")
                            }
                        }
                    } else {
                        if (message != "") {
                            mShowToast(message)
                        } else {
                            mShowToast("Something went wrong")
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    e.localizedMessage?.let { errorMessage ->
                        mShowToast(errorMessage)
                    }
                }
            } else {
                mShowToast("Server not responding")
            }
        }
        // Handles an account-lookup reply. The remitter bottom sheet opens only when
        // "beneficiaries" is a non-empty array. A parse error shows a fixed message rather than
        // the exception text.
        viewModel.senderDetailByAccount.observe(this){
            progressBar.mDismissDialog()
            println("search by account $it")
            it?.let{
                try {
                    val jsonObject=JSONObject(it.toString())
                    // The bottom sheet receives the whole raw response under "data", not just the
                    // array. A missing "beneficiaries" key shows nothing at all.
                    if (jsonObject.has("beneficiaries")){
                        val jsonArray=jsonObject.getJSONArray("beneficiaries")
                        if(jsonArray.length()!=0){
                            val bottomsheet = RemitterListBottomSheetDialogQuickTransfer()
                            val bundle = Bundle();
                            bundle.putString("data", it.toString())
                            bottomsheet.setArguments(bundle);
                            bottomsheet.show(supportFragmentManager, bottomsheet.getTag())
                        }else{
                            mShowToast("Remitter not found")
                        }
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                    mShowToast("Something went wrong")
                }
            }?: kotlin.run {
                mShowToast("Server not responding")
            }
        }
        // These views are bound after the observers but still inside onCreate, so they exist
        // before any click or reply arrives. ed_aadhaar and ed_state_name were bound earlier.
        cv_add_sender=findViewById(R.id.cv_add_sender)
        ed_first_name=findViewById(R.id.ed_first_name)
        ed_last_name=findViewById(R.id.ed_last_name)
        ed_address=findViewById(R.id.ed_address)
        ed_pin_code=findViewById(R.id.ed_pin_code)
        add_sender=findViewById(R.id.add_sender)
        // Validation stops at the first failing field, in on-screen order. Lengths are minimums
        // only: Aadhaar needs 12 or more characters and PIN needs 6 or more. For example, PIN
        // "11000" is rejected and "110001" passes.
        add_sender.setOnClickListener {
            if (DetectConnection.checkInternetConnection(this)) {
                if (ed_first_name.text.toString() == "") {
                    mShowToast("Please enter first name")
                } else if (ed_last_name.text.toString() == "") {
                    mShowToast("Please enter last name")
                } else if (ed_aadhaar.text.toString() == "") {
                    mShowToast("Please enter aadhaar number")
                } else if (ed_aadhaar.text.toString().length < 12) {
                    mShowToast("Please enter a valid aadhaar number")
                } else if (ed_address.text.toString() == "") {
                    mShowToast("Please enter address")
                } else if (ed_state_name.text.toString() == "") {
                    mShowToast("Please enter state name")
                } else if (ed_pin_code.text.toString() == "") {
                    mShowToast("Please enter area PIN code")
                } else if (ed_pin_code.text.toString().length < 6) {
                    mShowToast("Please enter a valid PIN code")
                } else {
                    val token = SharePrefManager.getInstance(this).mGetApiToken()
                    // The number comes from the search field, not the registration form. It is
                    // whatever was last typed there or set by mGetSelectedRemitter.
                    val number = edNumber.text.toString()
                    val firstName = ed_first_name.text.toString()
                    val lastName = ed_last_name.text.toString()
                    val aadhaar = ed_aadhaar.text.toString()
                    val address = ed_address.text.toString()
                    val statename = ed_state_name.text.toString()
                    val pin = ed_pin_code.text.toString()
                    progressBar.mShowDialog()
                    // The view model takes pin before address and state name, with ad1 and ad2
                    // last. Keep this order if the signature changes.
                    viewModel.mAddSender(
                        token!!,
                        number,
                        firstName,
                        lastName,
                        aadhaar,
                        pin,
                        address,
                        statename,
                        ad1,
                        ad2
                    )
                }
            }else{
                mShowToast("No internet connection")
            }
        }
        // Handles the add-sender reply. It refreshes ad1 and ad2 first, so a following OTP
        // confirmation sends the new values. Success launches KYC, "pending" (any case) opens the
        // OTP dialog, and anything else shows a toast.
        viewModel.addSenderResponse.observe(this){
            progressBar.mDismissDialog()
            println("add sender response $it")
            var status=""
            var message=""
            if (it != null) {
                try {
                    val jsonObject = JSONObject(it.toString())
                    if (jsonObject.has("status")){
                        status=jsonObject.getString("status")
                    }
                    if (jsonObject.has("message")){
                        message=jsonObject.getString("message")
                    }
                    if (jsonObject.has("ad1")) {
                        ad1 = jsonObject.getString("ad1")
                    }
                    if (jsonObject.has("ad2")) {
                        ad2 = jsonObject.getString("ad2")
                    }
                    if(status.isNotEmpty()){
                        if (status.equals("success",true)){
                            val intent=Intent(this,SenderKYC::class.java)
                            intent.putExtra("mobile", edNumber.text.toString())
                            // The KYC outcome comes back through resultLauncher, while the server
                            // message is shown at once after launching.
                            resultLauncher.launch(intent)
                            if (message!=""){
                                mShowToast(message)
                            }
                        }else if (status.equals("pending",true)){
                            mShowOtpDialog()
                        }
                        else{
                            if (message.isNotEmpty()){
                                mShowToast(message)
                            }
                            else{
                                mShowToast("Something went wrong...")
                            }
                        }
                    }else{
                        if (message.isNotEmpty()){
                            mShowToast(message)
                        }
                        else{
                            mShowToast("Something went wrong...")
                        }
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                    e.localizedMessage?.let { errorMessage ->
                        mShowToast(errorMessage)
                    }
                }
            } else {
                mShowToast("Server not responding")
            }
        }
        // Handles the OTP confirmation reply. Success closes the OTP dialog if it is still
        // showing, then launches KYC the same way the add-sender success path does. Unlike that
        // path, ad1 and ad2 are not refreshed from this reply.
        viewModel.confirmAddSenderResponse.observe(this){
            progressBar.mDismissDialog()
            println("confirm sender response $it")
            var status=""
            var message=""
            it?.let { response->
                try {
                    val jsonObject = JSONObject(response.toString())
                    if (jsonObject.has("status")){
                        status=jsonObject.getString("status")
                    }
                    if (jsonObject.has("message")){
                        message=jsonObject.getString("message")
                    }
                    if(status.isNotEmpty()){
                        if (status.equals("success",true)){
                            otpAlertDialog?.let { dialog->
                                if (dialog.isShowing){
                                    dialog.dismiss()
                                }
                            }
                            val intent=Intent(this,SenderKYC::class.java)
                            intent.putExtra("mobile", edNumber.text.toString())
                            resultLauncher.launch(intent)
                            if (message!=""){
                                mShowToast(message)
                            }
                        }else{
                            if (message.isNotEmpty()){
                                mShowToast(message)
                            }
                            else{
                                mShowToast("Something went wrong")
                            }
                        }
                    }else{
                        if (message.isNotEmpty()){
                            mShowToast(message)
                        }
                        else{
                            mShowToast("Something went wrong")
                        }
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                    e.localizedMessage?.let { mShowToast(it) }
                }
            }?: kotlin.run {
                mShowToast("Server not responding")
            }
        }
        // Runs once per creation, after the views and observers exist. Actual fixes are requested
        // in onResume.
        mShowEnabledLocationDialog()
    }
    /**
     * Uses the application context, so a toast raised while the activity is finishing still
     * appears.
     */
    private fun mShowToast(msg: String) {
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }
    /**
     * The up arrow mirrors onBackPressed: it first collapses the registration card and only
     * finishes when that card is hidden.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home->{
                if (cv_add_sender.visibility==View.VISIBLE){
                    cv_add_sender.visibility=View.GONE
                    cvCheckSender.visibility=View.VISIBLE
                }else{
                    finish()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }
    /**
     * Registered as a property initializer, so the launcher exists before the activity starts, as
     * the Activity Result API requires. The KYC screen may return status, message, ekyc_id,
     * stateresp, ad1 and ad2. On success the mobile lookup runs again, so a newly registered
     * sender continues to the beneficiary list.
     */
    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            var status_param: String? = ""
            var message_param: String? = ""
            // A KYC screen left without a result (back) changes nothing here.
            val data: Intent = result.data ?: return@registerForActivityResult
            if (data.hasExtra("status")) {
                status_param = data.getStringExtra("status")
            }
            if (data.hasExtra("message")) {
                message_param = data.getStringExtra("message")
            }
            if (data.hasExtra("ekyc_id")) {
                // Prefixing with "" turns a null extra into the text "null" rather than storing
                // null in a non-null field.
                ekycId = "" + data.getStringExtra("ekyc_id")
            }
            if (data.hasExtra("stateresp")) {
                stateresp = "" + data.getStringExtra("stateresp")
            }
            if (data.hasExtra("message")) {
                message_param = data.getStringExtra("message")
            }
            if (data.hasExtra("ad1")) {
                ad1 = "" + data.getStringExtra("ad1")
            }
            if (data.hasExtra("ad2")) {
                ad2 = "" + data.getStringExtra("ad2")
            }
            // A status extra that is present but null is not equal to "", so it enters this
            // branch. There equals("success", true) on null is false, so it falls through to the
            // message toast.
            if (status_param != "") {
                if (status_param.equals("success",true)) {
                    if (DetectConnection.checkInternetConnection(this)) {
                        val token = SharePrefManager.getInstance(this).mGetApiToken()
                        val number = edNumber.text.toString()
                        progressBar.mShowDialog()
                        viewModel.mGetSenderDetailsByMobile(token!!, number,lat.toString(),lng.toString())
                    } else {
                        Toast.makeText(applicationContext, "No internet connection", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    if (message_param != "") {
                        Toast.makeText(this, message_param, Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                if (message_param != "") {
                    Toast.makeText(this, message_param, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show()
                }
            }
        }
    /**
     * Hardware back follows the same rule as the up arrow: collapse the registration card first,
     * otherwise leave normally.
     */
    override fun onBackPressed() {
        if (cv_add_sender.visibility==View.VISIBLE){
            cv_add_sender.visibility=View.GONE
            cvCheckSender.visibility=View.VISIBLE
        }else{
            super.onBackPressed()
        }
    }
    /**
     * Builds a fresh non-cancelable dialog on every call, so tapping outside or pressing back does
     * not close it. Cancel, resend and a successful confirm reply are the ways it closes.
     */
    private fun mShowOtpDialog() {
        val inflator = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val root = inflator.inflate(R.layout.custome_alert_for_otp, null)
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setView(root)
        otpAlertDialog = alertDialogBuilder.create()
        otpAlertDialog?.setCancelable(false)
        otpAlertDialog?.show()
        val tv_title: TextView = root.findViewById(R.id.tv_title)
        tv_title.text = "Confirm sender registration"
        val textview_resend_otp: TextView =
            root.findViewById(R.id.textview_resend_otp)
        // Resend repeats whichever request led to the OTP. With is_otp "1" it reruns the mobile
        // lookup, and a failed lookup reopens a new dialog. Otherwise it resubmits the
        // registration form with the current field values and the stored ad1 and ad2.
        textview_resend_otp.setOnClickListener {
            if (DetectConnection.checkInternetConnection(this)) {
                if (is_otp == "1") {
                    otpAlertDialog?.dismiss()
                    progressBar.mShowDialog()
                    val token = SharePrefManager.getInstance(this).mGetApiToken()
                    val number = edNumber.text.toString()
                    viewModel.mGetSenderDetailsByMobile(token!!, number,lat.toString(),lng.toString())
                } else {
                    otpAlertDialog?.dismiss()
                    val token = SharePrefManager.getInstance(this).mGetApiToken()
                    val number = edNumber.text.toString()
                    val firstName = ed_first_name.text.toString()
                    val lastName = ed_last_name.text.toString()
                    val aadhaar = ed_aadhaar.text.toString()
                    val address = ed_address.text.toString()
                    val statename = ed_state_name.text.toString()
                    val pin = ed_pin_code.text.toString()
                    progressBar.mShowDialog()
                    viewModel.mAddSender(
                        token!!,
                        number,
                        firstName,
                        lastName,
                        aadhaar,
                        pin,
                        address,
                        statename,
                        ad1,
                        ad2
                    )
                }
            } else {
                mShowToast("No internet connection")
            }
        }
        val button_submit: Button = root.findViewById(R.id.button_submit)
        val edittext_otp: EditText = root.findViewById(R.id.edittext_otp)
        // Submitting leaves the dialog open. The confirm observer dismisses it only on success, so
        // a wrong OTP can be retyped in the same dialog.
        button_submit.setOnClickListener {
            if (DetectConnection.checkInternetConnection(this)) {
                if (edittext_otp.text.toString() == "") {
                    mShowToast("Please enter OTP")
                } else {
                    val token = SharePrefManager.getInstance(this).mGetApiToken()
                    val number = edNumber.text.toString()
                    val otp = edittext_otp.text.toString()
                    progressBar.mShowDialog()
                    viewModel.mConfirmAddSender(token!!, number, otp, ad1, ad2)
                }
            } else {
                mShowToast("No internet connection")
            }
        }
        val button_cancel: Button = root.findViewById(R.id.button_cancel)
        button_cancel.setOnClickListener {
            otpAlertDialog?.dismiss()
        }
    }

    /**
     * Public entry that takes a Beneficiaries item and turns it into a mobile lookup with the
     * current coordinates. It does not change searchType, so the mobile field stays hidden if
     * account mode is active. A null remiterNumber throws at the non-null assertion.
     */
    fun mGetSelectedRemitter(beneficiaries: Beneficiaries){
        val token = SharePrefManager.getInstance(this).mGetApiToken()
        progressBar.mShowDialog()
        val remiterNumber=beneficiaries.remiterNumber
        // The add-sender form and KYC read the mobile field, should this lookup ask for them.
        edNumber.setText(remiterNumber)
        viewModel.mGetSenderDetailsByMobile(token!!,remiterNumber!!,lat.toString(),lng.toString())
    }

    // location
    private fun openGpsEnableSetting() {
        // Opens the system location settings screen with REQUEST_ENABLE_GPS as its request code.
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        startActivityForResult(intent, REQUEST_ENABLE_GPS)
    }
    /**
     * Asks Play services whether high-accuracy location is currently possible. When the user can
     * fix it, the resolution starts a system dialog. When settings cannot be changed from here,
     * the failure is only logged. Success does nothing, since coordinates are fetched in onResume.
     */
    private fun mShowEnabledLocationDialog() {
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY))
        builder.setAlwaysShow(true)
        mLocationSettingsRequest = builder.build()
        mSettingsClient = LocationServices.getSettingsClient(this)
        mSettingsClient
            .checkLocationSettings(mLocationSettingsRequest)
            .addOnSuccessListener {}
            .addOnFailureListener { e ->
                when ((e as ApiException).statusCode) {
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED ->
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            val rae = e as ResolvableApiException
                            rae.startResolutionForResult(this, REQUEST_CHECK_SETTINGS)
                        } catch (sie: IntentSender.SendIntentException) {
                            Log.e("GPS", "Unable to execute request.")
                        }
                    LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> Log.e(
                        "GPS",
                        "Location settings are inadequate, and cannot be fixed here. Fix in Settings."
                    )
                }
            }
            .addOnCanceledListener { Log.e("GPS", "checkLocationSettings -> onCanceled") }
    }
    /**
     * On every resume, if fine or coarse location permission is already granted and the GPS
     * provider is on, MyLocation is asked for a fix. Nothing in this class requests the
     * permission, so without it lat and lng keep their last values.
     */
    override fun onResume() {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val lm =
                getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // The boolean is only logged. The coordinates themselves arrive later through
                // locationResult.gotLocation.
                val res: Boolean = myLocation.getLocation(applicationContext, locationResult)
                if (res) {
                    Log.e("location", "found")
                } else {
                    Log.e("location", "Not found")
                }
            }
        }
        super.onResume()
    }

    /**
     * This callback only copies the coordinates into lat and lng. Nothing is sent until the next
     * lookup reads them.
     */
    var locationResult: MyLocation.LocationResult = object: MyLocation.LocationResult() {
        // Each delivered fix overwrites the previous one, so the next lookup sends the newest
        // pair.
        override fun gotLocation(location: Location) {
            try {
                lat=location.latitude
                lng=location.longitude
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
    /**
     * Performs the same assignment as the MyLocation callback. Whichever source reports last
     * decides the coordinates sent.
     */
    override fun onLocationChanged(location: Location) {
      lat=location.latitude
        lng=location.longitude
    }
}
