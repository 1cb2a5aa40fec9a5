/*
 * Runs a money transfer in two server rounds. Proceed checks the amount and requests charges. A
 * successful charge answer shows them and at once requests a transaction OTP, and a successful OTP
 * answer stores ad1 and ad2, locks the amount and channel and reveals the OTP and PIN fields.
 * Transfer then sends the beneficiary, channel, amount, coordinates, PIN, OTP, ad1 and ad2 through
 * mMakeTransaction, and a success opens a dialog with the UTR whose OK closes the screen. The
 * progress dialog opened by Proceed stays up across the charge and OTP calls.
 */
package com.pelveria.pay.MoneyTransferNewV1

import android.location.Location
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.pelveria.pay.CustomeProgressBar
import com.pelveria.pay.DetectConnection
import com.pelveria.pay.LocationDetails.MyLocation
import com.pelveria.pay.MoneyTransferExapressPay.TransferViewModelExpressPay
import com.pelveria.pay.R
import com.pelveria.pay.SharePrefManager
import org.json.JSONObject

/**
 * Sends money from the sender ("mobile") to the beneficiary given as "beneficiary": the amount's
 * charges are fetched and the transaction OTP is asked; the OTP and the transaction PIN then make
 * the transaction with the ad1 / ad2 of the OTP answer.
 */
class TransferNowNewV1 : AppCompatActivity() {

    lateinit var ed_amount: EditText
    lateinit var rg_channel: RadioGroup
    lateinit var tv_charges: TextView
    lateinit var bt_proceed: Button
    lateinit var ll_otp: LinearLayout
    lateinit var ed_otp: EditText
    lateinit var ed_pin: EditText
    lateinit var bt_transfer: Button
    private lateinit var viewModel: TransferViewModelExpressPay
    private lateinit var progressBar: CustomeProgressBar
    private lateinit var beneficiary: Beneficiaries
    private var mobile = ""
    /**
     * Both stay "" until the location callback fires, so a request made before a fix sends empty
     * coordinates.
     */
    private var latitude = ""
    private var longitude = ""
    /**
     * Set from a successful OTP answer and sent back with the transaction request.
     */
    private var ad1 = ""
    private var ad2 = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_now_new_v1)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A missing service_name leaves the title empty.
        supportActionBar?.title = intent.getStringExtra("service_name") ?: ""
        progressBar = CustomeProgressBar(this)
        viewModel = ViewModelProvider(this).get(TransferViewModelExpressPay::class.java)
        // The screen needs this extra: the non-null cast throws if it is missing.
        beneficiary = intent.getSerializableExtra("beneficiary") as Beneficiaries
        mobile = intent.getStringExtra("mobile").toString()

        findViewById<TextView>(R.id.tv_name).text = beneficiary.beneficiaryName
        findViewById<TextView>(R.id.tv_bank).text = "${beneficiary.bankName}  IFSC : ${beneficiary.ifscCode}"
        findViewById<TextView>(R.id.tv_account).text = "A/c : ${beneficiary.accountNumber}"
        ed_amount = findViewById(R.id.ed_amount)
        rg_channel = findViewById(R.id.rg_channel)
        tv_charges = findViewById(R.id.tv_charges)
        bt_proceed = findViewById(R.id.bt_proceed)
        ll_otp = findViewById(R.id.ll_otp)
        ed_otp = findViewById(R.id.ed_otp)
        ed_pin = findViewById(R.id.ed_pin)
        bt_transfer = findViewById(R.id.bt_transfer)

        // The coordinates go with the OTP and transaction requests once a fix arrives.
        MyLocation().getLocation(this, object : MyLocation.LocationResult() {
            override fun gotLocation(location: Location) {
                latitude = location.latitude.toString()
                longitude = location.longitude.toString()
            }
        })

        bt_proceed.setOnClickListener {
            val amount = ed_amount.text.toString()
            if (amount == "")
                mShowToast("Please enter amount")
            else if ((amount.toIntOrNull() ?: 0) <= 0)
                mShowToast("Please enter a valid amount")
            else if (!DetectConnection.checkInternetConnection(this))
                mShowToast("No internet connection")
            else {
                progressBar.mShowDialog()
                // Only the charges are requested here; the OTP request is made from the charge
                // observer.
                viewModel.mGetCharges(mApiToken(), amount)
            }
        }

        bt_transfer.setOnClickListener {
            if (ed_otp.text.toString() == "")
                mShowToast("Please enter OTP")
            else if (ed_pin.text.toString() == "")
                mShowToast("Please enter transaction PIN")
            else if (!DetectConnection.checkInternetConnection(this))
                mShowToast("No internet connection")
            else {
                progressBar.mShowDialog()
                viewModel.mMakeTransaction(this, mApiToken(), mobile, beneficiary.beneficiaryId.toString(),
                    beneficiary.accountNumber.toString(), beneficiary.ifscCode.toString(), mChannelId(),
                    ed_amount.text.toString(), latitude, longitude, ed_pin.text.toString(), "0",
                    ed_otp.text.toString(), ad1, ad2)
            }
        }

        // On success the progress dialog is left open because the OTP request follows straight
        // away; only the failure branch closes it here.
        viewModel.chargeResponse.observe(this) { response ->
            val jsonObject = mRead(response?.toString()) ?: return@observe
            if (jsonObject.optString("status").equals("success", ignoreCase = true)) {
                tv_charges.text = "Charges : ${resources.getText(R.string.Rs)} ${jsonObject.optString("charges")}"
                tv_charges.visibility = View.VISIBLE
                // The OTP request uses the amount, channel and coordinates as they are when the
                // charge answer arrives.
                viewModel.mGetTransactionOTP(this, mApiToken(), mobile, beneficiary.beneficiaryId.toString(),
                    beneficiary.accountNumber.toString(), beneficiary.ifscCode.toString(), mChannelId(),
                    beneficiary.beneficiaryName.toString(), beneficiary.bankName.toString(),
                    ed_amount.text.toString().toInt(), latitude, longitude)
            } else {
                progressBar.mDismissDialog()
                mShowMessage(jsonObject)
            }
        }

        // The message is shown for success and failure alike. After a failure the amount stays
        // editable and Proceed stays visible, so the user can try again.
        viewModel.transactionOTPResponse.observe(this) { response ->
            progressBar.mDismissDialog()
            val jsonObject = mRead(response) ?: return@observe
            if (jsonObject.optString("status").equals("success", ignoreCase = true)) {
                ad1 = jsonObject.optString("ad1")
                ad2 = jsonObject.optString("ad2")
                // The OTP belongs to this amount and channel, so they are fixed from here on.
                ed_amount.isEnabled = false
                // Every radio button is disabled, so the checked channel, and with it mChannelId,
                // can no longer change.
                for (i in 0 until rg_channel.childCount) rg_channel.getChildAt(i).isEnabled = false
                bt_proceed.visibility = View.GONE
                ll_otp.visibility = View.VISIBLE
            }
            mShowMessage(jsonObject)
        }

        viewModel.transactionResponse.observe(this) { response ->
            progressBar.mDismissDialog()
            val jsonObject = mRead(response) ?: return@observe
            if (jsonObject.optString("status").equals("success", ignoreCase = true)) {
                // The dialog can't be cancelled, so the screen closes only through OK.
                AlertDialog.Builder(this)
                    .setTitle("Transaction successful")
                    .setMessage("${jsonObject.optString("message")}\nAmount : ${resources.getText(R.string.Rs)} " +
                            "${jsonObject.optString("amount")}\nUTR : ${jsonObject.optString("utr")}")
                    .setCancelable(false)
                    .setPositiveButton("OK") { _, _ -> finish() }
                    .show()
            } else {
                // A wrong OTP or PIN leaves the fields for another try.
                mShowMessage(jsonObject)
            }
        }
    }

    /**
     * SharePrefManager returns "" for a token that was never saved, and that empty value is sent.
     */
    private fun mApiToken() = SharePrefManager.getInstance(this)!!.mGetApiToken()!!

    /**
     * NEFT gives "1"; any other state, including no button checked, gives "2".
     */
    private fun mChannelId() = if (rg_channel.checkedRadioButtonId == R.id.rb_neft) "1" else "2"

    /** The answer as JSON, or null after telling the user that none came. */
    private fun mRead(response: String?): JSONObject? {
        if (response == null) {
            progressBar.mDismissDialog()
            mShowToast("Server not responding")
            return null
        }
        // Text that isn't a JSON object is logged and yields null without a toast and without
        // closing the progress dialog.
        return try {
            JSONObject(response)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun mShowMessage(jsonObject: JSONObject) {
        // optString gives "" for a missing message, which selects the fallback text.
        val message = jsonObject.optString("message")
        mShowToast(if (message.isNotEmpty()) message else "Something went wrong...")
    }

    private fun mShowToast(msg: String) {
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up closes the screen at any step, and a received OTP and its ad1 and ad2 are dropped
        // with it.
        if (item.itemId == android.R.id.home)
            finish()
        return super.onOptionsItemSelected(item)
    }
}
