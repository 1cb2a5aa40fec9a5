/*
 * Collects a beneficiary's bank, IFSC code, account number and name for the sender number passed
 * in as the "mobile" extra, and sends them through TransferViewModelExpressPay.mAddBeneficiary.
 * The answer arrives on the addBeneficiary LiveData: a success closes the screen, while a pending
 * status keeps the ad1 and ad2 values it carries and opens an OTP dialog. Submitting that dialog
 * calls mConfirmAddBeneficiary with the OTP, ad1 and ad2, and a success on confirmAddBeneficiary
 * closes the screen. bankId is set only in mShowBankName, so the form cannot pass validation until
 * a bank has been picked in the bank sheet.
 */
package com.pelveria.pay.MoneyTransferNewV1

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.pelveria.pay.CustomeProgressBar
import com.pelveria.pay.DetectConnection
import com.pelveria.pay.MoneyTransferExapressPay.TransferViewModelExpressPay
import com.pelveria.pay.MoneyTransferExapressPay.bankdetailsquicktransfer.BankList
import com.pelveria.pay.MoneyTransferNewV1.bankdetailsquicktransfer.BankListBottomSheetDialogFragmentTransferNewV1
import com.pelveria.pay.R
import com.pelveria.pay.SharePrefManager
import org.json.JSONObject

/**
 * Adds a beneficiary to the sender given as "mobile": the bank comes from the bank sheet, which
 * also fills the IFSC code. A "pending" answer asks for the OTP; a confirmed add closes the screen.
 */
class AddBeneficiaryTransferNewV1 : AppCompatActivity() {

    lateinit var tv_bank_name: TextView
    lateinit var ed_ifsc: EditText
    lateinit var ed_account_number: EditText
    lateinit var ed_beneficiary_name: EditText
    lateinit var bt_add: Button
    private lateinit var viewModel: TransferViewModelExpressPay
    private lateinit var progressBar: CustomeProgressBar
    /**
     * Holds the latest OTP dialog: a resend replaces it with a new one, and a successful confirm
     * dismisses it.
     */
    private var otpAlertDialog: AlertDialog? = null
    /**
     * Sender number, sent with both the add request and the confirm request.
     */
    private var mobile = ""
    /**
     * Stays empty until mShowBankName runs, and mAddBeneficiary refuses to send while it is empty.
     */
    private var bankId = ""
    /**
     * ad1 and ad2 come from a pending add answer and go back unchanged with the OTP; a later
     * pending answer after a resend overwrites both.
     */
    private var ad1 = ""
    private var ad2 = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_beneficiary_new_v1)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Add beneficiary"
        progressBar = CustomeProgressBar(this)
        // toString() turns a missing extra into the text "null" instead of failing.
        mobile = intent.getStringExtra("mobile").toString()
        // ViewModelProvider hands back the same ViewModel when this activity is recreated after a
        // configuration change.
        viewModel = ViewModelProvider(this).get(TransferViewModelExpressPay::class.java)

        tv_bank_name = findViewById(R.id.tv_bank_name)
        ed_ifsc = findViewById(R.id.ed_ifsc)
        ed_account_number = findViewById(R.id.ed_account_number)
        ed_beneficiary_name = findViewById(R.id.ed_beneficiary_name)
        bt_add = findViewById(R.id.bt_add)

        tv_bank_name.setOnClickListener {
            BankListBottomSheetDialogFragmentTransferNewV1().show(supportFragmentManager, "bank_list")
        }
        bt_add.setOnClickListener { mAddBeneficiary() }

        // The progress dialog is dismissed before anything else, so every outcome ends the wait,
        // including a null answer and one that fails to parse.
        viewModel.addBeneficiary.observe(this) { response ->
            progressBar.mDismissDialog()
            if (response == null) {
                mShowToast("Server not responding")
                return@observe
            }
            try {
                // optString gives "" for a missing key, so an answer without a status falls to the
                // error toast; text that isn't a JSON object is only logged.
                val jsonObject = JSONObject(response.toString())
                val status = jsonObject.optString("status")
                val message = jsonObject.optString("message")
                if (status.equals("success", ignoreCase = true)) {
                    if (message.isNotEmpty()) mShowToast(message)
                    finish()
                } else if (status.equals("pending", ignoreCase = true)) {
                    // On pending, ad1 and ad2 are kept for the confirm request and the OTP dialog
                    // is opened.
                    ad1 = jsonObject.optString("ad1")
                    ad2 = jsonObject.optString("ad2")
                    mShowOtpDialog()
                } else {
                    mShowToast(if (message.isNotEmpty()) message else "Something went wrong...")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Only a success here dismisses the OTP dialog and closes the screen; every other status
        // leaves the dialog open.
        viewModel.confirmAddBeneficiary.observe(this) { response ->
            progressBar.mDismissDialog()
            if (response == null) {
                mShowToast("Server not responding")
                return@observe
            }
            try {
                val jsonObject = JSONObject(response.toString())
                val message = jsonObject.optString("message")
                if (jsonObject.optString("status").equals("success", ignoreCase = true)) {
                    // The dialog is dismissed before finish() so it doesn't outlive the activity's
                    // window.
                    otpAlertDialog?.dismiss()
                    if (message.isNotEmpty()) mShowToast(message)
                    finish()
                } else {
                    // A wrong OTP keeps the dialog open for another try or a resend.
                    mShowToast(if (message.isNotEmpty()) message else "Something went wrong...")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /** Called by the bank sheet with the chosen bank. */
    fun mShowBankName(bank: BankList) {
        // bankId is kept as text so that the empty-string check in mAddBeneficiary can tell
        // whether a bank was chosen.
        bankId = bank.bankId.toString()
        tv_bank_name.text = bank.bankName
        // The IFSC code comes from the chosen bank but stays editable, and mAddBeneficiary sends
        // whatever the field holds at that moment.
        ed_ifsc.setText(bank.ifscCode)
    }

    private fun mAddBeneficiary() {
        // The checks run in order and only the first failure is reported: with no bank chosen and
        // every field empty, only "Please select bank" shows. Empty means exactly "", so a field
        // holding only spaces passes.
        when {
            bankId == "" -> mShowToast("Please select bank")
            ed_ifsc.text.toString() == "" -> mShowToast("Please enter IFSC code")
            ed_account_number.text.toString() == "" -> mShowToast("Please enter account number")
            ed_beneficiary_name.text.toString() == "" -> mShowToast("Please enter beneficiary name")
            !DetectConnection.checkInternetConnection(this) -> mShowToast("No internet connection")
            else -> {
                val apiToken = SharePrefManager.getInstance(this)!!.mGetApiToken()
                // The progress dialog stays up until an answer arrives on addBeneficiary.
                progressBar.mShowDialog()
                viewModel.mAddBeneficiary(apiToken!!, mobile, bankId, ed_ifsc.text.toString(),
                    ed_account_number.text.toString(), ed_beneficiary_name.text.toString())
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun mShowOtpDialog() {
        // Inflated with a null parent because the AlertDialog provides its own window, hence the
        // InflateParams suppression.
        val root: View = LayoutInflater.from(this).inflate(R.layout.custome_alert_for_otp, null)
        otpAlertDialog = AlertDialog.Builder(this).setView(root).create()
        // Back presses and outside taps don't close it; only Cancel, a resend or a successful
        // confirm does.
        otpAlertDialog?.setCancelable(false)
        otpAlertDialog?.show()

        root.findViewById<TextView>(R.id.tv_title).text = "Confirm beneficiary"
        val edittext_otp: EditText = root.findViewById(R.id.edittext_otp)
        root.findViewById<TextView>(R.id.textview_resend_otp).setOnClickListener {
            // Asking again gives a new OTP and a new dialog.
            otpAlertDialog?.dismiss()
            // The resend runs the form checks and the add request again with the current field
            // values. A new pending answer then stores fresh ad1 and ad2.
            mAddBeneficiary()
        }
        root.findViewById<Button>(R.id.button_submit).setOnClickListener {
            // Only an empty OTP is refused here; nothing else about it is checked before sending.
            if (edittext_otp.text.toString() == "") {
                mShowToast("Please enter OTP")
            } else if (DetectConnection.checkInternetConnection(this)) {
                val apiToken = SharePrefManager.getInstance(this)!!.mGetApiToken()
                progressBar.mShowDialog()
                viewModel.mConfirmAddBeneficiary(apiToken!!, mobile, edittext_otp.text.toString(), ad1, ad2)
            } else {
                mShowToast("No internet connection")
            }
        }
        // Cancel only closes the dialog; the form stays filled, so Add can start the flow again.
        root.findViewById<Button>(R.id.button_cancel).setOnClickListener { otpAlertDialog?.dismiss() }
    }

    private fun mShowToast(msg: String) {
        // Uses the application context, so the toast still shows when it is raised just before
        // finish().
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes the screen, and the super call's result is still returned.
        if (item.itemId == android.R.id.home)
            finish()
        return super.onOptionsItemSelected(item)
    }
}
