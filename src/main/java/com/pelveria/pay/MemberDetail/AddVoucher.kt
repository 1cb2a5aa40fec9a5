/*
 * Collects a voucher's date, payment method, amount, reference number and remark, checks them, and
 * submits them through VoucherViewModel together with the child id taken from the launching
 * intent. On creation it asks the view model for payment methods. The methodResponse observer
 * fills the popup menu and stores each method id as the menu item's group id. The method click
 * listener reads that id back into methodId. The addResponse observer parses the JSON reply and
 * either shows toasts or returns to the caller; back, up and success all use RESULT_OK, so callers
 * tell them apart only by the "status" extra.
 */
package com.pelveria.pay.MemberDetail

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.pelveria.pay.CustomeProgressBar
import com.pelveria.pay.DetectConnection
import com.pelveria.pay.MemberDetail.VoucherListDetails.VoucherViewModel
import com.pelveria.pay.R
import com.pelveria.pay.SharePrefManager
import java.util.Calendar
import org.json.JSONException
import org.json.JSONObject

class AddVoucher : AppCompatActivity() {
    /**
     * Calendar fields of the current day, set each time the date row is tapped; mMonth is
     * zero-based, as Calendar gives it.
     */
    private var mYear = 0
    private var mMonth = 0
    private var mDay = 0
    /**
     * Built as year-month-day without zero padding, so monthOfYear 2 and dayOfMonth 5 give
     * "...-3-5"; empty means no date picked yet, which the submit check relies on.
     */
    private var date = ""

    var popupMenu_method: PopupMenu?=null
    /**
     * Holds the picked item's group id as a string; it stays empty until a method is chosen.
     */
    private var methodId = ""
    /**
     * Empty when the intent has no "id" extra; it is still sent to mAddVoucher as is.
     */
    private var childId = ""
    private lateinit var tv_voucher_date: TextView
    private lateinit var tv_method: TextView
    private lateinit var ed_amount: EditText
    private lateinit var ed_reference_no: EditText
    private lateinit var ed_remark: EditText
    private lateinit var bt_add_now: Button
    private lateinit var progressBar: CustomeProgressBar
    private lateinit var viewModel: VoucherViewModel
    private lateinit var rl_date: RelativeLayout
    private lateinit var rl_method: RelativeLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_voucher)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Scoped to this activity, so the view model and its LiveData outlive configuration
        // changes.
        viewModel = ViewModelProvider(this).get(VoucherViewModel::class.java)
        progressBar = CustomeProgressBar(this)
        if (intent.hasExtra("id")) {
            childId = intent.getStringExtra("id").toString()
        }
        rl_date = findViewById(R.id.rl_date)
        rl_date.setOnClickListener {
            // The picker always opens on today rather than on a previously chosen date.
            val c = Calendar.getInstance()
            mYear = c[Calendar.YEAR]
            mMonth = c[Calendar.MONTH]
            mDay = c[Calendar.DAY_OF_MONTH]


            val datePickerDialog = DatePickerDialog(
                this,
                { view, year, monthOfYear, dayOfMonth ->
                    date = year.toString() + "-" + (monthOfYear + 1) + "-" + dayOfMonth

                    tv_voucher_date.text = date
                },
                mYear, mMonth, mDay
            )
            datePickerDialog.show()
            // Caps selection at the current moment so future dates cannot be chosen; it is applied
            // after show() on the same dialog.
            datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
        }
        tv_voucher_date = findViewById(R.id.tv_voucher_date)
        rl_method = findViewById(R.id.rl_method)
        tv_method = findViewById(R.id.tv_method)

        // Created empty and filled only when methodResponse delivers items, so tapping before that
        // shows no entries.
        popupMenu_method = PopupMenu(this, rl_method)
        rl_method.setOnClickListener {
            if (popupMenu_method != null) {
                popupMenu_method?.show()
            }
            // Registered on every tap, replacing the previous listener; the effect is the same
            // each time.
            popupMenu_method?.setOnMenuItemClickListener { menuItem: MenuItem ->
                methodId = menuItem.groupId.toString()
                tv_method.text = menuItem.title.toString()
                true
            }
        }

        ed_amount = findViewById(R.id.ed_amount)
        ed_reference_no = findViewById(R.id.ed_reference_no)
        ed_remark = findViewById(R.id.ed_remark)
        bt_add_now = findViewById(R.id.bt_add_now)
        bt_add_now.setOnClickListener {
            if (DetectConnection.checkInternetConnection(this)) {
                // Checks run in this order and only the first empty field is reported;
                // whitespace-only input counts as filled.
                if (date == "") {
                    mShowToast("Please select date")
                } else if (methodId == "") {
                    mShowToast("Please select method")
                } else if (ed_amount.text.toString() == "") {
                    mShowToast("Please enter amount")
                } else if (ed_reference_no.text.toString() == "") {
                    mShowToast("Please enter reference no")
                } else if (ed_remark.text.toString() == "") {
                    mShowToast("Please enter remark")
                } else {
                    val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
                    val amount = ed_amount.text.toString()
                    val refNo = ed_reference_no.text.toString()
                    val remark = ed_remark.text.toString()

                    // The dialog stays up until the addResponse observer receives any reply and
                    // dismisses it.
                    progressBar.mShowDialog()
                    // The token is force-unwrapped, so a null stored token throws here.
                    viewModel.mAddVoucher(
                        apiToken!!,
                        date,
                        methodId,
                        amount,
                        refNo,
                        remark,
                        childId
                    )
                }
            } else {
                mShowToast("No internet connection")
            }
        }


        viewModel.addResponse.observe(this) {
            progressBar.mDismissDialog()
            println("add response $it")
            try {

                var status = ""
                var message = ""
                // A reply that is not JSON throws, and the catch below only prints it, so the user
                // sees the dialog close with no toast.
                val jsonObject = JSONObject(it.toString())
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status")
                }
                if (jsonObject.has("message")) {
                    message = jsonObject.getString("message")
                }
                // When an "errors" object exists, status and message are ignored. Each field's
                // text such as ["Amount is required"] is stripped of brackets and quotes to give
                // the bare message. Several failing fields produce several toasts in this order.
                if (jsonObject.has("errors")) {
                    val errors = jsonObject.getJSONObject("errors")
                    if (errors.has("voucher_date")) {
                        val err = errors.getString("voucher_date")
                            .replace("[", "")
                            .replace("\"", "").replace("]", "")
                        mShowToast(err)
                    }
                    if (errors.has("paymentmethod_id")) {
                        val err = errors.getString("paymentmethod_id")
                            .replace("[", "")
                            .replace("\"", "").replace("]", "")
                        mShowToast(err)
                    }
                    if (errors.has("amount")) {
                        val err = errors.getString("amount")
                            .replace("[", "")
                            .replace("\"", "").replace("]", "")
                        mShowToast(err)
                    }
                    if (errors.has("ref_no")) {
                        val err = errors.getString("ref_no")
                            .replace("[", "")
                            .replace("\"", "").replace("]", "")
                        mShowToast(err)
                    }
                    if (errors.has("remarks")) {
                        val err = errors.getString("remarks")
                            .replace("[", "")
                            .replace("\"", "").replace("]", "")
                        mShowToast(err)
                    }

                    if (errors.has("child_id")) {
                        val err = errors.getString("child_id")
                            .replace("[", "")
                            .replace("\"", "").replace("]", "")

                        mShowToast(err)
                    }
                } else {
                    if (status.isNotEmpty()) {
                        if (status == "success") {
                            // Success hands back status "success" and closes the screen. The toast
                            // after finish() still appears because mShowToast uses the application
                            // context.
                            val intent = Intent()
                            intent.putExtra("status", status)
                            setResult(RESULT_OK, intent)
                            finish()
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
                        // With neither errors nor status, the message alone decides what is shown.
                        if (message.isNotEmpty()) {
                            mShowToast(message)
                        } else {
                            mShowToast("Something went wrong")
                        }
                    }

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Methods are requested only when the connectivity check passes; otherwise the popup stays
        // empty for this screen's lifetime.
        if (DetectConnection.checkInternetConnection(this)) {
            val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
            viewModel.mGetMethod(apiToken)
        }
        viewModel.methodResponse.observe(this) {
            println("method $it")
            try {
                var status = ""
                val jsonObject = JSONObject(it.toString())
                if (jsonObject.has("status")) {
                    status = jsonObject.getString("status")
                }
                // The match here ignores case, while the add reply requires exactly "success".
                if (status.equals("success", ignoreCase = true)) {
                    // Each entry must have an int paymentmethod_id and a payment_type. A missing
                    // key throws and stops the loop, but items added before it remain in the menu.
                    val jsonArray = jsonObject.getJSONArray("methods")
                    var i = 0
                    val length = jsonArray.length()
                    while (i < length) {
                        val data = jsonArray.getJSONObject(i)

                        // Item id and order are both 0, so the group id is the only per-method
                        // value, and items keep the server's order.
                        popupMenu_method!!.menu.add(
                            data.getInt("paymentmethod_id"),
                            0,
                            0,
                            data.getString("payment_type")
                        )

                        i++
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }


        // System back reports "cancel" through RESULT_OK rather than RESULT_CANCELED.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val intent = Intent()
                intent.putExtra("status", "cancel")
                setResult(RESULT_OK, intent)
                finish()
            }
        })
    }

    /**
     * Uses the application context so toasts survive this activity finishing.
     */
    private fun mShowToast(msg: String) {
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The action bar up arrow, enabled in onCreate, ends the screen the same way as back.
        if (item.itemId == android.R.id.home) {
            val intent = Intent()
            intent.putExtra("status", "cancel")
            setResult(RESULT_OK, intent)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }


}
