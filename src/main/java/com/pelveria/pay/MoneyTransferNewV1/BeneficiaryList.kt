/*
 * Shows a money-transfer sender's saved beneficiaries, lets the user filter them by text, and runs
 * the delete and verify requests for a beneficiary, each of which may need an OTP step. The sender
 * name, mobile, limit and service name come from intent extras. onResume asks the view model for
 * the list, and the beneficiaryResponse observer parses the JSON into list and hands it to the
 * adapter. mCallDelete and mVerifyBeneficiary record the chosen row in beneficiary and send a
 * request; a "pending" reply opens an OTP dialog whose submit sends ad1 and ad2, saved from that
 * reply, with the code. A "success" on delete or on either confirmation reloads the list.
 */
package com.pelveria.pay.MoneyTransferNewV1

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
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
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.JsonElement
import com.pelveria.pay.CustomeProgressBar
import com.pelveria.pay.DetectConnection
import com.pelveria.pay.MainActivity
import com.pelveria.pay.MoneyTransferExapressPay.TransferViewModelExpressPay
import com.pelveria.pay.R
import com.pelveria.pay.SharePrefManager

import java.util.ArrayList

import org.json.JSONObject

/**
 * Screen holding the beneficiary list plus the state shared by the delete and verify flows; all
 * results arrive through LiveData observers registered once in onCreate.
 */
class BeneficiaryList : AppCompatActivity() {

    lateinit var tv_name: TextView
    lateinit var tv_mobile: TextView
    lateinit var tv_limit: TextView
    lateinit var ed_search: EditText
    lateinit var lv_beneficiary: RecyclerView
    /**
     * Full, unfiltered rows from the last list response; search results go into a separate
     * temporary list, so this one stays whole for restoring the view when the search box is
     * cleared.
     */
    lateinit var list: MutableList<Beneficiaries>
    private lateinit var adapter: BeneficiaryAdapter
    lateinit var tv_message: TextView
    private lateinit var viewModel: TransferViewModelExpressPay
    lateinit var progressBar: CustomeProgressBar
    lateinit var fab_add: FloatingActionButton
    private lateinit var sfl_layout: ShimmerFrameLayout
    /**
     * Row last passed to mCallDelete or mVerifyBeneficiary; the resend links and the "pending"
     * reply to a verify read it back, so it must be set before those requests go out.
     */
    private var beneficiary: Beneficiaries? = null
    /**
     * Only the most recently built OTP dialog; each new dialog overwrites it, and the success
     * observers dismiss whatever it holds.
     */
    private var otpAlertDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_beneficiary_list)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        progressBar = CustomeProgressBar(this)
        sfl_layout = findViewById(R.id.sfl_layout)


        // serviceName is declared further down, but property initializers run at construction, so
        // it already holds "" here when the extra is missing.
        if (intent.hasExtra("service_name"))
            serviceName = intent.getStringExtra("service_name").toString()
        supportActionBar?.title = serviceName

        viewModel = ViewModelProvider(this).get(TransferViewModelExpressPay::class.java)
        tv_name = findViewById(R.id.tv_name)
        tv_mobile = findViewById(R.id.tv_mobile)
        tv_limit = findViewById(R.id.tv_limit)
        ed_search = findViewById(R.id.ed_search)
        // The search box filters on every edit; only afterTextChanged does any work.
        ed_search.addTextChangedListener(object : TextWatcher
        {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

            override fun afterTextChanged(editable: Editable?) {
                // Non-empty text filters, e.g. typing "bank" keeps rows whose bank or beneficiary
                // name contains it in any case; clearing the box shows every row again.
                if (editable.toString() != "")
                    mUpdateList(editable.toString())
                else
                {
                    // list is assigned a few lines below, but this callback only runs on user
                    // edits after onCreate, so it is set by then.
                    adapter.submitList(list)
                    adapter.notifyDataSetChanged()
                }
            }
        })
        lv_beneficiary = findViewById(R.id.lv_beneficiary)
        lv_beneficiary.layoutManager = LinearLayoutManager(this)
        // One list object is reused for the whole screen; responses clear and refill it in place
        // instead of replacing it.
        list = ArrayList<Beneficiaries>()
        adapter = BeneficiaryAdapter(this)
        lv_beneficiary.adapter = adapter
        tv_message = findViewById(R.id.tv_message)
        // The name row is hidden only when the extra is present and empty; with no extra at all,
        // name stays "" and the view stays visible.
        if (intent.hasExtra("name"))
        {
            name = intent.getStringExtra("name").toString()
            if (name.length == 0)
                tv_name.visibility = View.GONE
        }
        if (intent.hasExtra("mobile"))
            mobile = intent.getStringExtra("mobile").toString()
        if (intent.hasExtra("limit"))
            limit = intent.getStringExtra("limit").toString()
        tv_name.text = name
        tv_mobile.text = "Mobile : $mobile"
        // Shows the limit text as received, after the currency symbol from resources; no number
        // formatting is applied.
        tv_limit.text = "Available limit : ${resources.getText(R.string.Rs)} $limit"

        // Handles every list reload; the shimmer is hidden first, even when the response is null
        // or fails to parse.
        viewModel.beneficiaryResponse.observe(
            this
        ) { response ->
            sfl_layout.visibility = View.GONE
            sfl_layout.stopShimmer()
            println("beneficiary response $response")

            // A null response changes nothing beyond hiding the shimmer, so the rows already shown
            // remain.
            if (response != null) {
                val jsonObject: JSONObject?
                try {
                    jsonObject = JSONObject(response.toString())
                    if (jsonObject.has("status"))
                        jsonObject.getString("status")

                    if (jsonObject.has("message"))
                        jsonObject.getString("message")
                    // Both list formats are read in turn
                    if (jsonObject.has("recipient_list"))
                    {
                        val jsonArray = jsonObject.getJSONArray("recipient_list")
                        val count = jsonArray.length()
                        // The new array replaces the rows shown, so an empty one (the last
                        // beneficiary deleted) empties the list.
                        list.clear()
                        for (i in 0 until count)
                        {
                            val jo_inside = jsonArray.getJSONObject(i)
                            // Each key is optional; a missing key leaves that field at whatever
                            // default Beneficiaries gives it.
                            val item = Beneficiaries()
                            if (jo_inside.has("id"))
                                item.id = jo_inside.getInt("id")
                            if (jo_inside.has("recipient_id"))
                                item.beneficiaryId = jo_inside.getInt("recipient_id")
                            if (jo_inside.has("recipient_bank"))
                                item.bankName = jo_inside.getString("recipient_bank")
                            if (jo_inside.has("recipient_mobile")) {
                                item.mobileNumber = jo_inside.getString("recipient_mobile")
                                // A blank recipient mobile falls back to the sender's mobile.
                                if (item.mobileNumber == "")
                                    item.mobileNumber = mobile
                            }
                            if (jo_inside.has("recipient_name"))
                                item.beneficiaryName = jo_inside.getString("recipient_name")
                            if (jo_inside.has("recipient_ifsc"))
                                item.ifscCode = jo_inside.getString("recipient_ifsc")
                            if (jo_inside.has("recipient_account"))
                                item.accountNumber = jo_inside.getString("recipient_account")
                            if (jo_inside.has("recipient_account_verify"))
                                item.verify = jo_inside.getString("recipient_account_verify")

                            if (jo_inside.has("recipient_status_id")) {
                                item.statusId = jo_inside.getInt("recipient_status_id")
                            }
                            // Every row carries the screen's service name and the sender mobile
                            // alongside its own fields.
                            item.serviceName = serviceName
                            item.senderNumber = mobile
                            list.add(item)
                        }
                        // The full list is submitted even when search text is present, and
                        // notifyDataSetChanged then redraws all rows.
                        adapter.submitList(list)
                        adapter.notifyDataSetChanged()
                    }
                    // When a response has both arrays, this block runs second. If its array is
                    // non-empty, it clears and replaces whatever the recipient_list block just
                    // loaded; alone, it replaces the rows even when empty.
                    if (jsonObject.has("beneficiaries"))
                    {
                        val jsonArray = jsonObject.getJSONArray("beneficiaries")

                        // Example: recipient_list with 3 rows and beneficiaries empty leaves the 3
                        // rows; beneficiaries with 2 rows replaces them with those 2.
                        if (jsonArray.length() != 0 || !jsonObject.has("recipient_list"))
                            list.clear()
                        val count = jsonArray.length()
                        for (i in 0 until count)
                        {
                            val jo_inside = jsonArray.getJSONObject(i)
                            val item = Beneficiaries()
                            if (jo_inside.has("id"))
                                item.id = jo_inside.getInt("id")
                            // Same row fields as above, read under this format's key names.
                            if (jo_inside.has("beneficiary_id"))
                                item.beneficiaryId = jo_inside.getInt("beneficiary_id")
                            if (jo_inside.has("bank_name"))
                                item.bankName = jo_inside.getString("bank_name")
                            if (jo_inside.has("mobile_number")) {
                                item.mobileNumber = jo_inside.getString("mobile_number")
                                if (item.mobileNumber == "")
                                    item.mobileNumber = mobile
                            }
                            if (jo_inside.has("beneficiary_name"))
                                item.beneficiaryName = jo_inside.getString("beneficiary_name")
                            if (jo_inside.has("ifsc_code"))
                                item.ifscCode = jo_inside.getString("ifsc_code")
                            if (jo_inside.has("account_number"))
                                item.accountNumber = jo_inside.getString("account_number")
                            if (jo_inside.has("is_verify"))
                                item.verify = jo_inside.getString("is_verify")
                            if (jo_inside.has("status_id")) {
                                item.statusId = jo_inside.getInt("status_id")
                            }
                            item.serviceName = serviceName
                            item.senderNumber = mobile
                            list.add(item)
                        }
                        adapter.submitList(list)
                        adapter.notifyDataSetChanged()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Result of the delete request sent by mCallDelete or the delete dialog's resend link:
        // success reloads, pending asks for an OTP, anything else shows a message.
        viewModel.deleteBeneficiaryResponse.observe(
            this
        ) { response ->
            progressBar.mDismissDialog()
            println("delete beneficiary $response")

            if (response != null) {
                val jsonObject: JSONObject?
                try {
                    jsonObject = JSONObject(response.toString())

                    var status = ""
                    var message = ""
                    if (jsonObject.has("status"))
                        status = jsonObject.getString("status")

                    if (jsonObject.has("message"))
                        message = jsonObject.getString("message")
                    // ad1 and ad2 are overwritten only when the reply has them; otherwise values
                    // from an earlier reply stay and are what the OTP submit sends.
                    if (jsonObject.has("ad1"))
                        ad1 = jsonObject.getString("ad1")
                    if (jsonObject.has("ad2"))
                        ad2 = jsonObject.getString("ad2")


                    // A missing or empty status falls to the message toast, the same as an unknown
                    // status.
                    if (status.isNotEmpty())
                    {
                        if (status.equals("success", ignoreCase = true))
                        {
                            // The stored API token is required; the !! throws if none is saved.
                            val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
                            // Shimmer shows during the reload, and the beneficiaryResponse
                            // observer hides it again.
                            sfl_layout.visibility = View.VISIBLE
                            sfl_layout.startShimmer()
                            viewModel.mGetBeneficiaryList(apiToken!!, mobile, name)

                            if (message.isNotEmpty())
                                mShowToast(message)
                        }
                        else if (status.equals("pending", ignoreCase = true))
                        {
                            // The OTP dialog works on the beneficiary saved by mCallDelete, and
                            // its submit uses the ad1/ad2 just stored.
                            mShowOtpDialogForDelete()
                        }
                        else {
                            if (message.isNotEmpty())
                                mShowToast(message)
                            else
                                mShowToast("Server not responding")
                        }
                    }
                    else {
                        if (message.isNotEmpty())
                            mShowToast(message)
                        else
                            mShowToast("Server not responding")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            else
            {
                mShowToast("Server not responding")
            }
        }

        fab_add = findViewById(R.id.fab_add)
        // Adding a beneficiary requires both location permissions; without them the launcher asks,
        // and its callback opens the add screen once all are granted.
        fab_add.setOnClickListener {
            if (!MainActivity.hasPermissions(this, *PERMISSIONS)) {
                requestPermissionLauncher.launch(PERMISSIONS)
            } else {

                val intent = Intent(this, AddBeneficiaryTransferNewV1::class.java)
                intent.putExtra("mobile", mobile)
                startActivity(intent)
            }
        }

        // Result of submitting the delete OTP; on failure the dialog is left open so the user can
        // correct the code or resend.
        viewModel.confirmDeleteBeneficiary.observe(
            this
        ) { response ->
            progressBar.mDismissDialog()
            println("confirm delete $response")

            var status: String = ""
            var message = ""
            if (response != null) {
                val jsonObject: JSONObject?
                try {
                    jsonObject = JSONObject(response.toString())
                    if (jsonObject.has("status"))
                        status = jsonObject.getString("status")

                    if (jsonObject.has("message"))
                        message = jsonObject.getString("message")

                    if (status.isNotEmpty())
                    {
                        if (status.equals("success", ignoreCase = true))
                        {
                            // Only a success closes the dialog, and the list is then reloaded to
                            // drop the deleted row.
                            otpAlertDialog?.dismiss()
                            val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
                            sfl_layout.visibility = View.VISIBLE
                            sfl_layout.startShimmer()
                            viewModel.mGetBeneficiaryList(apiToken!!, mobile, name)

                            if (message.isNotEmpty())
                                mShowToast(message)
                        }
                        else {
                            if (message.isNotEmpty())
                                mShowToast(message)
                            else
                                mShowToast("Something went wrong...")
                        }
                    }
                    else {
                        if (message.isNotEmpty())
                            mShowToast(message)
                        else
                            mShowToast("Something went wrong...")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            else
            {
                mShowToast("Server not responding")
            }
        }

        // Result of the verify request from mVerifyBeneficiary or the verify dialog's resend link;
        // replies are handled like the delete ones, except that success closes this screen.
        viewModel.addBeneficiary.observe(
            this
        ) { response ->
            progressBar.mDismissDialog()
            println("$response")

            if (response != null) {
                val jsonObject: JSONObject?
                try {
                    jsonObject = JSONObject(response.toString())

                    var status = ""
                    var message = ""
                    if (jsonObject.has("status"))
                        status = jsonObject.getString("status")

                    if (jsonObject.has("message"))
                        message = jsonObject.getString("message")
                    // ad1 and ad2 from this reply are what the verify OTP submit sends;
                    // dmtbeneficiary_id is stored when present.
                    if (jsonObject.has("ad1"))
                        ad1 = jsonObject.getString("ad1")
                    if (jsonObject.has("dmtbeneficiary_id"))
                        dmtbeneficiary_id = jsonObject.getString("dmtbeneficiary_id")
                    if (jsonObject.has("ad2"))
                        ad2 = jsonObject.getString("ad2")


                    if (status.isNotEmpty())
                    {
                        if (status.equals("success", ignoreCase = true))
                        {
                            // finish() runs first; the toast still shows because mShowToast uses
                            // the application context.
                            finish()
                            if (message.isNotEmpty())
                                mShowToast(message)
                        }
                        else if (status.equals("pending", ignoreCase = true))
                        {
                            // beneficiary is non-null here only because mVerifyBeneficiary set it
                            // before sending; the !! throws if this reply arrives without that.
                            mShowOtpDialog(beneficiary!!)
                        }
                        else {
                            if (message.isNotEmpty())
                                mShowToast(message)
                            else
                                mShowToast("Something went wrong...")
                        }
                    }
                    else {
                        if (message.isNotEmpty())
                            mShowToast(message)
                        else
                            mShowToast("Something went wrong...")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            else
            {
                mShowToast("Server not responding")
            }
        }

        // Result of submitting the verify OTP; success closes the dialog and reloads the list,
        // failure keeps the dialog open.
        viewModel.confirmAddBeneficiary.observe(
            this
        ) { response ->
            progressBar.mDismissDialog()
            println("add beneficiary confirm response $response")

            if (response != null) {
                val jsonObject: JSONObject?
                try {
                    jsonObject = JSONObject(response.toString())

                    var status = ""
                    var message = ""
                    if (jsonObject.has("status"))
                        status = jsonObject.getString("status")

                    if (jsonObject.has("message"))
                        message = jsonObject.getString("message")

                    if (status.isNotEmpty())
                    {
                        if (status.equals("success", ignoreCase = true))
                        {
                            otpAlertDialog?.dismiss()
                            val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
                            sfl_layout.visibility = View.VISIBLE
                            sfl_layout.startShimmer()
                            viewModel.mGetBeneficiaryList(apiToken!!, mobile, name)

                            if (message.isNotEmpty())
                                mShowToast(message)
                        }
                        else {
                            // An empty message falls back to a generic text rather than an empty
                            // toast.
                            if (message != "")
                                mShowToast(message)
                            else
                                mShowToast("Something went wrong...")
                        }
                    }
                    else {
                        if (message != "")
                            mShowToast(message)
                        else
                            mShowToast("Something went wrong...")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            else
            {
                mShowToast("Server not responding")
            }
        }
    }

    /**
     * Sender details copied from the intent in onCreate and sent with every request on this
     * screen.
     */
    private var name = ""
    private var mobile = ""
    private var limit = ""
    /**
     * Values from the last delete or verify reply, sent back with the OTP when confirming.
     */
    private var ad1 = ""
    private var ad2 = ""
    private var dmtbeneficiary_id = ""
    var PERMISSION_ALL = 1
    /**
     * Both location permissions are needed before the add screen opens.
     */
    var PERMISSIONS = arrayOf<String>(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    /**
     * Uses the application context, so toasts still appear after the activity has finished.
     */
    private fun mShowToast(msg: String)
    {
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Builds a new filtered list from list without changing it, so clearing the search can restore
     * every row.
     */
    private fun mUpdateList(searchkey: String)
    {
        val temp = mutableListOf<Beneficiaries>()
        if (list != null) {
            for (d in list) {
                // Bank and beneficiary names match in any case; the account number is searched as
                // stored, e.g. key "123" matches account "001234". All three fields must be
                // non-null or the !! throws.
                if (d.bankName!!.lowercase()
                        .contains(searchkey.lowercase()) || d.accountNumber!!.contains(searchkey.lowercase()) || d.beneficiaryName!!.lowercase()
                        .contains(searchkey.lowercase())
                ) {
                    temp.add(d)
                }
            }
        }

        adapter.submitList(temp)
        adapter.notifyDataSetChanged()
    }

    /**
     * The up arrow closes the screen, returning to whichever screen started it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            finish()
        return super.onOptionsItemSelected(item)
    }

    private var serviceName = ""
    /**
     * Reloads on each resume, e.g. when returning from the add screen, so new beneficiaries
     * appear.
     */
    override fun onResume() {
        super.onResume()
        if (DetectConnection.checkInternetConnection(this))
        {
            val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
            tv_message.visibility = View.GONE
            // The shimmer only covers the first load; later refreshes keep the current rows
            // visible until the response replaces them.
            if (list.size==0)
            {
                sfl_layout.visibility = View.VISIBLE
                sfl_layout.startShimmer()
            }
            viewModel.mGetBeneficiaryList(apiToken!!, mobile, name)
        }
        else
        {
            // Without a connection no request is made and the current rows remain under the
            // message.
            tv_message.text = "No internet connection"
            tv_message.visibility = View.VISIBLE
        }
    }

    /**
     * Starts a delete for one row; the reply goes to the deleteBeneficiaryResponse observer, which
     * may open the OTP dialog.
     */
    fun mCallDelete(item: Beneficiaries)
    {
        // Stored so the dialog's resend link can send the delete again for the same row.
        beneficiary = item
        val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
        progressBar.mShowDialog()
        // The delete request, its resend and its confirmation send the sender's mobile.
        viewModel.mDeleteBeneficiary(apiToken!!, mobile, item.beneficiaryId.toString())
    }

    @SuppressLint("InflateParams")
    private fun mShowOtpDialogForDelete()
    {
        val inflator = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val root: View = inflator.inflate(R.layout.custome_alert_for_otp, null)
        val alertDialogBuilder = AlertDialog.Builder(this@BeneficiaryList)
        alertDialogBuilder.setView(root)
        // Each call builds a new dialog and overwrites otpAlertDialog, so later dismiss calls
        // reach only this one.
        otpAlertDialog = alertDialogBuilder.create()
        otpAlertDialog?.setCancelable(false)
        otpAlertDialog?.show()

        val tv_title = root.findViewById<TextView>(R.id.tv_title)
        tv_title.text = "Confirm delete beneficiary"

        val textview_resend_otp = root.findViewById<TextView>(R.id.textview_resend_otp)

        // Resend closes this dialog and repeats the delete for the saved beneficiary; a new
        // "pending" reply opens a fresh dialog.
        textview_resend_otp.setOnClickListener {
            if (DetectConnection.checkInternetConnection(this@BeneficiaryList))
            {
                val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
                otpAlertDialog?.dismiss()
                progressBar.mShowDialog()
                viewModel.mDeleteBeneficiary(apiToken!!, mobile, beneficiary?.beneficiaryId.toString())
            }
            else
            {
                mShowToast("No internet connection")
            }

        }

        val edittext_otp: EditText = root.findViewById(R.id.edittext_otp)

        val button_submit: Button = root.findViewById(R.id.button_submit)
        button_submit.setOnClickListener {
            if (DetectConnection.checkInternetConnection(this@BeneficiaryList))
            {
                // An empty code is rejected locally without a request.
                if (edittext_otp.text.toString() == "")
                {
                    mShowToast("Please enter OTP")
                }
                else
                {
                    val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
                    val otp = edittext_otp.text.toString()
                    progressBar.mShowDialog()
                    // The confirmation pairs the typed code with ad1 and ad2 from the latest
                    // delete reply.
                    viewModel.mConfirmDeleteBeneficiary(apiToken!!, mobile, otp, ad1, ad2)
                }
            }
            else
            {
                mShowToast("No internet connection")
            }
        }

        val button_cancel: Button = root.findViewById(R.id.button_cancel)
        // Cancel only closes the dialog; no request is sent and nothing is reset.
        button_cancel.setOnClickListener {
            otpAlertDialog?.dismiss()
        }
    }

    /**
     * Starts verification of a row by sending its IFSC, account number and name through the add
     * request, with an empty third argument.
     */
    fun mVerifyBeneficiary(item: Beneficiaries)
    {
        beneficiary = item
        val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
        progressBar.mShowDialog()
        viewModel.mAddBeneficiary(apiToken!!, mobile, "", item.ifscCode.toString(), item.accountNumber.toString()
            , item.beneficiaryName.toString())
    }

    @SuppressLint("InflateParams")
    private fun mShowOtpDialog(item: Beneficiaries)
    {
        val inflator = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val root: View = inflator.inflate(R.layout.custome_alert_for_otp, null)
        val alertDialogBuilder = AlertDialog.Builder(this@BeneficiaryList)
        alertDialogBuilder.setView(root)
        otpAlertDialog = alertDialogBuilder.create()
        otpAlertDialog?.setCancelable(false)
        otpAlertDialog?.show()

        val tv_title = root.findViewById<TextView>(R.id.tv_title)
        tv_title.text = "Confirm beneficiary"

        val textview_resend_otp = root.findViewById<TextView>(R.id.textview_resend_otp)

        textview_resend_otp.setOnClickListener {
            if (DetectConnection.checkInternetConnection(this@BeneficiaryList))
            {
                val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
                // Values are read from the row passed in when the dialog was built, not from the
                // beneficiary field.
                val ifsc = item.ifscCode
                val account = item.accountNumber
                val beneficiaryName = item.beneficiaryName
                progressBar.mShowDialog()
                otpAlertDialog?.dismiss()
                viewModel.mAddBeneficiary(apiToken!!, mobile, "", ifsc.toString(), account.toString()
                    , beneficiaryName.toString())
            }
            else
            {
                mShowToast("No internet connection")
            }

        }

        val edittext_otp: EditText = root.findViewById(R.id.edittext_otp)

        val button_submit: Button = root.findViewById(R.id.button_submit)
        button_submit.setOnClickListener {
            if (DetectConnection.checkInternetConnection(this@BeneficiaryList))
            {
                if (edittext_otp.text.toString() == "")
                {
                    mShowToast("Please enter OTP")
                }
                else
                {
                    val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
                    val otp = edittext_otp.text.toString()
                    progressBar.mShowDialog()
                    // The code is sent with ad1 and ad2 from the latest add reply; the
                    // confirmAddBeneficiary observer handles the answer.
                    viewModel.mConfirmAddBeneficiary(apiToken!!, mobile,
                        otp, ad1, ad2)
                }
            }
            else
            {
                mShowToast("No internet connection")
            }

        }

        val button_cancel: Button = root.findViewById(R.id.button_cancel)
        button_cancel.setOnClickListener {
            otpAlertDialog?.dismiss()
        }
    }

    /**
     * Registered as a property initializer so it exists before the activity starts, which the
     * Activity Result API requires.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            // The add screen opens only when every requested permission came back granted.
            val areGranted = it.values.all { isGranted -> isGranted }
            if (areGranted) {
                val intent = Intent(this, AddBeneficiaryTransferNewV1::class.java)
                intent.putExtra("mobile", mobile)
                startActivity(intent)
            }
        }
}
