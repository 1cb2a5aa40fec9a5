/*
 * Screen that fills in the user's name, email and mobile from stored preferences, then on tap asks
 * the server for an agreement and opens the returned signing link in a custom tab. The button
 * checks connectivity, shows the progress dialog and calls LeegalityViewModel.mGetAgreement with
 * only the stored API token. The agreementResponse observer dismisses that dialog, reads the JSON
 * reply and either launches the tab or shows a toast. The activity finishes once the tab is
 * launched.
 */
package com.pelveria.pay.LeegalityDetails

import android.app.Activity
import android.content.ActivityNotFoundException
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import com.pelveria.pay.DetectConnection
import com.pelveria.pay.CustomeProgressBar
import com.pelveria.pay.R
import com.pelveria.pay.SharePrefManager
import org.json.JSONObject

class LeegalityCreate : AppCompatActivity() {

    /**
     * Taken from ViewModelProvider, so the same instance and its LiveData outlive configuration
     * changes of this activity.
     */
    private lateinit var viewModel: LeegalityViewModel
    /**
     * Shown when a request starts and dismissed as the first step of the observer.
     */
    private  lateinit var progressBar: CustomeProgressBar
    private lateinit var tv_name:EditText
    private lateinit var tv_email:EditText
    private lateinit var tv_mobile:EditText
    private lateinit var bt_proceed:Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_leegality_create)
        // enableEdgeToEdge lets content draw behind the system bars, so the root view is padded by
        // their insets to keep fields and button uncovered.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
       supportActionBar?.setDisplayHomeAsUpEnabled(true)

        tv_name = findViewById(R.id.tv_name)
        tv_name.setText(SharePrefManager.getInstance(this).mGetName())

        tv_email = findViewById(R.id.tv_email)
        tv_email.setText(SharePrefManager.getInstance(this).mGetEmail())

        tv_mobile = findViewById(R.id.tv_mobile)
        // The mobile field is filled from the stored username.
        tv_mobile.setText(SharePrefManager.getInstance(this).mGetUsername())

        bt_proceed = findViewById(R.id.bt_proceed)

        viewModel = ViewModelProvider(this).get(LeegalityViewModel::class.java)
        progressBar = CustomeProgressBar(this)

        bt_proceed.setOnClickListener {
            // Without a connection only a toast appears and no dialog is shown, so nothing waits
            // for the observer to dismiss it.
            if (DetectConnection.checkInternetConnection(this)){
                val apiToken  = SharePrefManager.getInstance(this).mGetApiToken()
                // The dialog is dismissed in the observer, which runs for every outcome because
                // the ViewModel posts null on failure rather than posting nothing.
                progressBar.mShowDialog()
                viewModel.mGetAgreement(apiToken)
            }else{
                Toast.makeText(applicationContext,"No internet connection",Toast.LENGTH_SHORT).show()
            }

        }

        // null means a non-2xx reply, an empty body or an exception inside the ViewModel.
        viewModel.agreementResponse.observe(this){
            progressBar.mDismissDialog()
            if (it!=null){
                // Empty defaults stand for missing keys, so a reply without status or message
                // falls through to the toast branches.
                var status = ""
                var message = ""
                var agreement_id = ""
                var documentId = ""
                var sign_url = ""
                try {
                    // The Gson JsonElement is turned back into JSON text and parsed with org.json;
                    // a reply that is not a JSON object throws here and lands in the catch.
                    val jsonObject = JSONObject(it.toString())
                    // Each key is read only if present; getString turns non-string values into
                    // text, so a boolean true becomes "true".
                    if (jsonObject.has("status")){
                        status = jsonObject.getString("status")
                    }
                    if (jsonObject.has("message")){
                         message  = jsonObject.getString("message")
                    }
                    if (jsonObject.has("agreement_id")){
                       agreement_id = jsonObject.getString("agreement_id")
                    }
                    if (jsonObject.has("documentId")){
                        documentId = jsonObject.getString("documentId")
                    }
                    if (jsonObject.has("sign_url")){
                        sign_url = jsonObject.getString("sign_url")
                    }

                    // A missing or empty status is handled the same way as a failed one.
                    if (status.length>0){
                        // Either form is accepted in any case, for example "SUCCESS", "Success" or
                        // "true".
                        if (status.equals("success", ignoreCase = true) || status.equals("true", ignoreCase = true)){
                            // A successful status with no sign_url still cannot continue, so it
                            // gets its own toast.
                            if (sign_url.length>0){

                                val customTabsBuilder = CustomTabsIntent.Builder()
                                customTabsBuilder.setToolbarColor(resources.getColor(R.color.colorPrimary))
                                val customTabsIntent = customTabsBuilder.build()

                                val uri = Uri.parse(sign_url)
                                // Launching the tab also finishes this activity.
                                this.openCustomTab(this, customTabsIntent, uri)


                            }else{
                                Toast.makeText(applicationContext,"Sign url not found",Toast.LENGTH_SHORT).show()
                            }
                        }else{
                            // The server's message is shown when it has one, otherwise a generic
                            // text.
                            if (message.length>0){
                                Toast.makeText(applicationContext,message,Toast.LENGTH_SHORT).show()
                            }else{
                                Toast.makeText(applicationContext,"Server not responding",Toast.LENGTH_SHORT).show()
                            }
                        }
                    }else{
                        if (message.length>0){
                            Toast.makeText(applicationContext,message,Toast.LENGTH_SHORT).show()
                        }else{
                            Toast.makeText(applicationContext,"Server not responding",Toast.LENGTH_SHORT).show()
                        }
                    }
                }catch (e:Exception){
                    // Parse errors are only logged: the dialog is already gone and no toast
                    // appears.
                    e.printStackTrace()
                }
            }else{
                Toast.makeText(applicationContext,"Server not responding",Toast.LENGTH_SHORT).show()
            }
        }
    }
    /**
     * The tab is pinned to the Chrome package, or opens in another browser where Chrome is missing.
     * This screen finishes right after launch, so backing out of the tab skips it.
     */
    fun openCustomTab(activity: Activity, customTabsIntent: CustomTabsIntent, uri: Uri) {
        val packageName = "com.android.chrome"

        // Restricts the intent to Chrome, so launchUrl throws ActivityNotFoundException when
        // Chrome is not installed.
        customTabsIntent.intent.setPackage(packageName)

        try {
            customTabsIntent.launchUrl(activity, uri)
        } catch (e: ActivityNotFoundException) {
            // Clearing the package lets the system pick any app that can handle the URL; this
            // second launch is outside the try.
            customTabsIntent.intent.setPackage(null)
            customTabsIntent.launchUrl(activity, uri)
        }
        finish()
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action bar's up arrow closes the screen, and the item is still passed to super for
        // its return value.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
