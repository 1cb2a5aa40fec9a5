/*
 * Reads the amount, reference number and remark, and checks that each is non-blank and that a
 * network is up. It then POSTs them as form fields through CallResAPIPOSTMethod, with the stored
 * api token sent as a Bearer header. The progress dialog opens before the request and closes in
 * the overridden onPostExecute, which hands the reply to mShowResult. That method toasts the
 * reply's message and closes the screen only when the status reads "success" in any letter case.
 */
package com.pelveria.pay.FundRequesDetails

import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.pelveria.pay.BaseURL.BaseURL
import com.pelveria.pay.CallResAPIPOSTMethod
import com.pelveria.pay.CustomeProgressBar
import com.pelveria.pay.DetectConnection
import com.pelveria.pay.R
import com.pelveria.pay.SharePrefManager
import org.json.JSONException
import org.json.JSONObject

/** Asks the company to credit the wallet: amount, payment reference and remark. */
class FundRequest : AppCompatActivity() {
    private lateinit var ed_amount: EditText
    private lateinit var ed_reference_number: EditText
    private lateinit var ed_remark: EditText
    private lateinit var btn_submit: Button
    private lateinit var progressBar: CustomeProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fund_request)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        ed_amount = findViewById(R.id.ed_amount)
        ed_reference_number = findViewById(R.id.ed_reference_number)
        ed_remark = findViewById(R.id.ed_remark)
        btn_submit = findViewById(R.id.btn_submit)
        progressBar = CustomeProgressBar(this)

        // Checks stop at the first failure, so each tap shows a single error. The network is
        // tested only once all three fields are filled.
        btn_submit.setOnClickListener {
            when {
                ed_amount.text.toString().trim().isEmpty() -> ed_amount.error = "Enter amount"
                ed_reference_number.text.toString().trim().isEmpty() -> ed_reference_number.error = "Enter reference number"
                ed_remark.text.toString().trim().isEmpty() -> ed_remark.error = "Enter remark"
                !DetectConnection.checkInternetConnection(this) -> mShowToast("No internet connection")
                else -> mSendFundRequest()
            }
        }
    }

    private fun mSendFundRequest() {
        val builder = Uri.Builder()
        builder.appendQueryParameter("amount", ed_amount.text.toString().trim())
        builder.appendQueryParameter("reference_number", ed_reference_number.text.toString().trim())
        builder.appendQueryParameter("remark", ed_remark.text.toString().trim())
        // getInstance is asserted non-null. The token may still be null, and it is then sent as
        // the text "Bearer null".
        val api_token = SharePrefManager.getInstance(this)!!.mGetApiToken()
        progressBar.mShowDialog()
        object : CallResAPIPOSTMethod(
            this, builder, BaseURL.BASEURL_B2C + "api/application/v1/fund-request", true, "POST", api_token
        ) {
            // Runs on the main thread, so dismissing the dialog and showing toasts here is
            // allowed.
            override fun onPostExecute(data: String) {
                super.onPostExecute(data)
                progressBar.mDismissDialog()
                mShowResult(data)
            }
        }.execute()
    }

    private fun mShowResult(response: String) {
        try {
            // The "" returned on a network failure is not valid JSON, so it reaches the catch and
            // shows the generic toast.
            val jsonObject = JSONObject(response)
            // optString gives "" when "message" is absent, so such a reply shows an empty toast.
            mShowToast(jsonObject.optString("message"))
            if (jsonObject.optString("status").equals("success", ignoreCase = true)) {
                finish()
            }
        } catch (e: JSONException) {
            mShowToast("Something went wrong")
        }
    }

    private fun mShowToast(msg: String) {
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
