/*
 * Drives the UPI payment form. It pre-fills the form from a scanned link, asks the view model to
 * verify the id and then to transfer, and reacts to the two replies it observes. tv_name doubles
 * as state: only a successful verify fills it, any edit of the id empties it, and the transfer
 * button refuses to send while it is empty. The location arrives asynchronously into lat and log,
 * so a request sent before the callback fires carries 0.0.
 */
package com.pelveria.pay.UPITransferDetails

import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.ViewModelProvider
import com.pelveria.pay.CustomeProgressBar
import com.pelveria.pay.DetectConnection
import com.pelveria.pay.LocationDetails.MyLocation
import com.pelveria.pay.R
import com.pelveria.pay.SharePrefManager
import org.json.JSONObject

/**
 * Pays a UPI id from the wallet. UPIQrCodeReader passes a scanned upi://pay link in the "text"
 * extra (pa = UPI id, am = amount); without it the UPI id is typed. Either way the server
 * verifies the id and names its holder.
 */
class UPITransfer : AppCompatActivity() {

    private lateinit var viewModel: ViewModelUPITransfer
    private lateinit var progressBar: CustomeProgressBar
    private lateinit var ed_upi_id: EditText
    private lateinit var bt_verify: Button
    private lateinit var tv_name: TextView
    private lateinit var ed_amount: EditText
    private lateinit var bt_transfer: Button

    /**
     * MyLocation reports a fix through locationResult. lat and log are turned into strings at each
     * button press, so a request uses whatever fix last arrived.
     */
    var myLocation = MyLocation()
    var lat: Double = 0.0
    var log: Double = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upitransfer)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        viewModel = ViewModelProvider(this).get(ViewModelUPITransfer::class.java)
        progressBar = CustomeProgressBar(this)

        ed_upi_id = findViewById(R.id.ed_upi_id)
        bt_verify = findViewById(R.id.bt_verify)
        tv_name = findViewById(R.id.tv_name)
        ed_amount = findViewById(R.id.ed_amount)
        bt_transfer = findViewById(R.id.bt_transfer)

        if (intent.hasExtra("text")) {
            // A null extra becomes "", which parses to a Uri with no scheme, so it falls through
            // to the toast.
            val uri = Uri.parse(intent.getStringExtra("text") ?: "")
            // isHierarchical is checked before getQueryParameter because that call throws on
            // opaque URIs such as upi:foo.
            if (uri.scheme.equals("upi", true) && uri.isHierarchical && uri.getQueryParameter("pa") != null) {
                ed_upi_id.setText(uri.getQueryParameter("pa"))
                // A link without am leaves the amount empty for the user to type.
                ed_amount.setText(uri.getQueryParameter("am") ?: "")
            } else {
                mShowToast("Not a UPI QR code")
            }
        }
        // A changed UPI id needs its name verified again.
        ed_upi_id.doAfterTextChanged { tv_name.text = "" }

        // Without a location permission or provider the coordinates stay 0.0.
        myLocation.getLocation(applicationContext, locationResult)

        bt_verify.setOnClickListener {
            if (!DetectConnection.checkInternetConnection(this)) {
                mShowToast("No internet connection")
            } else if (ed_upi_id.text.toString().trim() == "") {
                mShowToast("Please enter UPI id")
            } else {
                progressBar.mShowDialog()
                // Only the trimmed id is sent. The reply comes back through verifyResponse, which
                // dismisses the dialog shown above.
                viewModel.mVerifyUPIName(
                    SharePrefManager.getInstance(this)!!.mGetApiToken()!!,
                    ed_upi_id.text.toString().trim(), lat.toString(), log.toString()
                )
            }
        }

        bt_transfer.setOnClickListener {
            if (!DetectConnection.checkInternetConnection(this)) {
                mShowToast("No internet connection")
            } else if (ed_upi_id.text.toString().trim() == "") {
                mShowToast("Please enter UPI id")
            } else if (tv_name.text.toString() == "") {
                mShowToast("Please verify UPI id")
            } else if (ed_amount.text.toString() == "") {
                mShowToast("Please enter amount")
            } else {
                // The mobile field is filled with the saved username. The name sent is the text
                // the verify reply put in tv_name.
                val prefs = SharePrefManager.getInstance(this)!!
                progressBar.mShowDialog()
                viewModel.mTransferNow(
                    prefs.mGetApiToken()!!, prefs.mGetUsername()!!, ed_upi_id.text.toString().trim(),
                    tv_name.text.toString(), ed_amount.text.toString(), lat.toString(), log.toString()
                )
            }
        }

        // The progress dialog is dismissed before parsing, so an unreadable reply still unblocks
        // the screen.
        viewModel.verifyResponse.observe(this) { response ->
            progressBar.mDismissDialog()
            val jsonObject = mParse(response) ?: return@observe
            // status is compared ignoring case. A missing status reads as "", counts as a failure
            // and shows the server's message.
            if (jsonObject.optString("status").equals("success", true)) {
                tv_name.text = jsonObject.optString("name")
            } else {
                mShowMessage(jsonObject)
            }
        }

        // On success the screen closes; the balance is refreshed where it is shown.
        viewModel.transferResponse.observe(this) { response ->
            progressBar.mDismissDialog()
            val jsonObject = mParse(response) ?: return@observe
            mShowMessage(jsonObject)
            // The message toast shows for both outcomes. Only success closes the screen; a failure
            // keeps the form filled for another try.
            if (jsonObject.optString("status").equals("success", true)) finish()
        }

        // A scanned link leaves the id filled, so verification starts through the same checks as a
        // tap. When offline it only toasts.
        if (ed_upi_id.text.isNotEmpty()) bt_verify.performClick()
    }

    /** The reply as JSON, or null (with a toast) when the server gave none. */
    private fun mParse(response: Any?): JSONObject? {
        // A body that is not a JSON object throws here. The error is printed and handled like a
        // null reply, so both end in the same toast.
        try {
            if (response != null) return JSONObject(response.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mShowToast("Server not responding")
        return null
    }

    private fun mShowMessage(jsonObject: JSONObject) {
        val message = jsonObject.optString("message")
        // An absent or empty message falls back to a generic text.
        mShowToast(if (message.length > 0) message else "Something went wrong")
    }

    private fun mShowToast(msg: String) {
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * This is initialised during construction, before onCreate hands it to getLocation. The
     * callback only overwrites the two coordinates.
     */
    var locationResult: MyLocation.LocationResult = object : MyLocation.LocationResult() {
        override fun gotLocation(location: Location) {
            lat = location.latitude
            log = location.longitude
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up closes the screen, and the call still passes to the superclass, whose result is
        // returned.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
