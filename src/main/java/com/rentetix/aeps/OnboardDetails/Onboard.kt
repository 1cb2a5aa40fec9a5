/*
 * Collects a user's onboarding details, checks them, and hands them encrypted to a request task,
 * with the device location attached. onCreate inflates the layout by hand, fills the fields from
 * AppConstants, derives the encryption key from a value read through DbHelper, and wires the
 * pickers and the submit button. Each onResume waits half a second, then asks for location
 * permission, starts a location lookup, or asks for location settings to be turned on. Coordinates
 * arrive through locationCallback into latitude and longitude. Back and the Up button both finish
 * with RESULT_CANCELED and a JSON status string as the result Intent's data.
 */
package com.rentetix.aeps.OnboardDetails

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.viewbinding.ViewBindings
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.Task
import com.pelveria.pay.CustomeProgressBar
import com.pelveria.pay.DetectConnection
import com.pelveria.pay.LocationDetails.MyLocation
import com.pelveria.pay.MainActivity
import com.rentetix.aeps.DbHelper
import com.rentetix.aeps.R
import common.AppConstants
import common.CryptoUtil
import databinding.OnboardBinding
import javax.crypto.SecretKey
import okhttp3.MultipartBody
import net.norlavik.OnboardRequestTask
import net.norlavik.StatusDialogListener
import ui.operators.OperatorDialogs
import org.json.JSONObject
import validation.TextUtil

/**
 * Acts as both the screen and a LocationListener. The listener callbacks only log or ask for
 * permission, while the coordinates sent with a submit come from locationCallback.
 */
class Onboard : AppCompatActivity(), LocationListener {


    // key for encrypting request data
    lateinit var secretKey: SecretKey

    // binding object
    lateinit var binding : OnboardBinding


    //db helper to access db
    lateinit var dbHelper : DbHelper

    /**
     * Created in onCreate, so requestLocation and onRequestPermissionsResult rely on onCreate
     * having run before them.
     */
    lateinit var myLocation : MyLocation
    /**
     * Stays 0.0 until locationCallback fires, so a submit before a fix sends "0.0" for both
     * latitude and longitude.
     */
    private var latitude = 0.0
    private var longitude = 0.0


    //permissions for working on location
    private var locationPermissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    //permission request for location access
    private var permissionRequestCode = 1
    // Asked once per screen: a refusal brings the screen back to onResume, which would ask again.
    private var mLocationAsked = false

    // receives the device location and shows it
    private var locationCallback = object : MyLocation.LocationResult() {
        // The fields are written on the calling thread, and only the view update is posted with
        // runOnUiThread, since views may only be changed on the UI thread.
        override fun gotLocation(location: Location) {
            // Handle location found here
            longitude = location.longitude
            latitude= location.latitude
            runOnUiThread {
                updateLatLongText()
            }
        }

        private fun updateLatLongText() {
            // For latitude 12.5 and longitude 77.25 this shows "Latitude : 12.5, Longitude :
            // 77.25".
            binding.tvLatLong.text = "Latitude : " + latitude + ", Longitude : " + longitude
            println("lat $latitude, long $longitude")
        }
    }

    // shows the onboard status dialog
    fun showStatusDialog(status: String, statusmessage: String) {

        // The dialog can't be cancelled, so the user must press Ok. What happens then is left to
        // StatusDialogListener, which gets the status, the message and this activity.
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Onboard status")
        // With an empty message the dialog shows only its title.
        if (statusmessage != "")
            builder.setMessage(statusmessage)
        builder.setPositiveButton("Ok", StatusDialogListener(status,statusmessage,this))
        builder.setCancelable(false)
        builder.create().show()
    }

    //checking user inputs before sending the api request
    private fun onSubmitClicked(view: View) {

        // Checks run in a fixed order and stop at the first failure with a single toast:
        // connection, account, IFSC, district, city, then address. The PAN and bank values go into
        // the request without a check here.
        if (DetectConnection.checkInternetConnection(this)) {
            if (!TextUtil.isEmpty(binding.edAccount, "")) {
                if (!TextUtil.isEmpty(binding.edIfsc, "")) {
                    // districtId and cityId are only read in this class and start empty, so the
                    // request is blocked until something else sets them.
                    if (districtId != "") {
                        if (cityId != "") {
                            if (!TextUtil.isEmpty(binding.edAddress, "")) {

                                val sendMessage = JSONObject()
                                try {
                                    // The mobile number comes from AppConstants, not from
                                    // edMobile, so an edit to that field isn't sent.
                                    sendMessage.put("mobile_number", AppConstants.mobileNumber)

                                    // The three payment and type keys always carry the fixed value
                                    // "16".
                                    sendMessage.put("payment_id", "16")
                                    sendMessage.put("payment_type", "16")
                                    sendMessage.put("type", "16")
                                    sendMessage.put("pan_number", binding.edPan.text.toString())
                                    sendMessage.put(
                                        "bank_account_number",
                                        binding.edAccount.text.toString()
                                    )
                                    sendMessage.put("ifsc", binding.edIfsc.text.toString())
                                    sendMessage.put("state_id", stateId)
                                    sendMessage.put("city_id", cityId)
                                    sendMessage.put("district_id", districtId)
                                    sendMessage.put("bank_id", bankId)
                                    sendMessage.put("address", binding.edAddress.text.toString())

                                    // Coordinates are sent as strings from Double.toString, for
                                    // example "12.5".
                                    sendMessage.put("latitude", latitude.toString())
                                    sendMessage.put("longitude", longitude.toString())

                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                                // converting json to string
                                val messageToSend = sendMessage.toString()

                                // encrypting data with app key
                                val encryptedMessage =
                                    CryptoUtil.encrypt(messageToSend, secretKey)

                                // encoding encrypted data for sending
                                val encodedMessage =
                                    Base64.encodeToString(encryptedMessage, Base64.DEFAULT)
                                // Shown before the task starts, so the user sees a wait while the
                                // request runs.
                                progressHelper?.mShowDialog()


                                val ONBOARD_URL = "https://onboarding.example/api/outlet/v1/outletapi"

                                println("sending url $ONBOARD_URL")

                                val body =
                                    MultipartBody.Builder().setType(MultipartBody.FORM)
                                        .addFormDataPart(
                                            "json_data",
                                            encodedMessage
                                        )
                                        .build()

                                // The task receives only the encoded text and this activity. The
                                // request itself is made inside OnboardRequestTask.
                                OnboardRequestTask(encodedMessage, this).execute()



                            } else {
                                showToast("Please enter address")
                            }
                        } else {
                            showToast("Please select city name")
                        }
                    } else {
                        showToast("Please select district name")
                    }
                } else {
                    showToast("Please enter IFSC")
                }
            } else {
                showToast("Please enter bank account number")
            }
        } else {
            showToast("No internet connection")
        }
    }

    /**
     * Nullable and created in onCreate. It is called with ?. so a call can't throw before it
     * exists.
     */
    var progressHelper : CustomeProgressBar? = null

    /**
     * Picker selections for the request. They start empty and are public, so code outside this
     * class can write them.
     */
    var stateId = ""
    var districtId = ""
    var cityId = ""
    var bankId = ""

    /**
     * Order matters here. The binding must exist before the fields are filled and the listeners
     * are set, and dbHelper must exist before the key is derived from dbHelper.mGet().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding= inflateBinding(layoutInflater)
        setContentView(binding.root)
        if (supportActionBar != null) {
            // Shows the Up arrow, which onOptionsItemSelected handles as a cancel.
            supportActionBar!!.setDisplayHomeAsUpEnabled(true);
        }

        // initialisation of some objects
        dbHelper = DbHelper(this)
        progressHelper = CustomeProgressBar(this)

        binding.edName.setText(AppConstants.name)
        binding.edMobile.setText(AppConstants.mobileNumber)
        binding.edPan.setText(AppConstants.pan)
        binding.edAccount.setText(AppConstants.accountNumber)
        binding.edIfsc.setText(AppConstants.ifsc)


        // accessing key for encryption
        secretKey = CryptoUtil.generateKey(dbHelper.mGet())
        binding.edAddress.setText(AppConstants.address)


        binding.rlDistrict.setOnClickListener {
            showDistrictPicker(it)
        }

        binding.rlCity.setOnClickListener {
            showCityPicker(it)
        }


        binding.rlBank.setOnClickListener {
            showBankPicker(it)
        }

        binding.submitButton.setOnClickListener {
            onSubmitClicked(it)
        }

       // init location helper class
        myLocation = MyLocation()

        // Replaces the default back action so the caller always gets RESULT_CANCELED. The JSON
        // text {"status":"2","message":"Onboard cancelled"} is parsed as a Uri and stored as the
        // Intent's data.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {

                try {
                    val sendMessage = JSONObject()
                    sendMessage.put("status", "2")
                    sendMessage.put("message", "Onboard cancelled")
                    val resultIntent = Intent()
                    resultIntent.data = Uri.parse(sendMessage.toString())
                    setResult(Activity.RESULT_CANCELED, resultIntent)
                    finish()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        })

    }

    // inflates the onboard layout and binds its views
    private fun inflateBinding(inflater: LayoutInflater): OnboardBinding {
        // Inflated with no parent and not attached. setContentView later takes the root of the
        // binding.
        val view = inflater.inflate(R.layout.activity_onboard, null, false)
        // id is updated before each lookup. When a lookup returns null, return@run leaves the
        // block with id still naming the missing view, which the error below uses.
        var id = R.id.bt_submit
        run {
            val submitButton = ViewBindings.findChildViewById<Button>(view, id) ?: return@run
            id = R.id.ed_account
            val edAccount = ViewBindings.findChildViewById<EditText>(view, id) ?: return@run
            id = R.id.ed_address
            val edAddress = ViewBindings.findChildViewById<EditText>(view, id) ?: return@run
            id = R.id.ed_ifsc
            val edIfsc = ViewBindings.findChildViewById<EditText>(view, id) ?: return@run
            id = R.id.ed_mobile
            val edMobile = ViewBindings.findChildViewById<EditText>(view, id) ?: return@run
            id = R.id.ed_name
            val edName = ViewBindings.findChildViewById<EditText>(view, id) ?: return@run
            id = R.id.ed_pan
            val edPan = ViewBindings.findChildViewById<EditText>(view, id) ?: return@run
            id = R.id.rl_bank
            val rlBank = ViewBindings.findChildViewById<RelativeLayout>(view, id) ?: return@run
            id = R.id.rl_city
            val rlCity = ViewBindings.findChildViewById<RelativeLayout>(view, id) ?: return@run
            id = R.id.rl_district
            val rlDistrict = ViewBindings.findChildViewById<RelativeLayout>(view, id) ?: return@run
            id = R.id.tv_bank
            val tvBank = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.tv_city
            val tvCity = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.tv_district
            val tvDistrict = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            id = R.id.tv_lat_long
            val tvLatLong = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
            // Reached only when every view is found. The cast requires the layout's root to be a
            // RelativeLayout.
            return OnboardBinding(
                view as RelativeLayout, submitButton, edAccount, edAddress, edIfsc, edMobile,
                edName, edPan, rlBank, rlCity, rlDistrict, tvBank, tvCity, tvDistrict, tvLatLong
            )
        }
        // If ed_ifsc were missing, for example, the message would carry that view's full resource
        // name.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Request code passed to startResolutionForResult in handleLocationSettingsResult.
     */
    private var resolutionRequestCode = 1422
    /**
     * Each picker opens OperatorDialogs with a "type" argument of "city", "district" or "bank".
     * The three methods differ only in that string.
     */
    private fun showCityPicker(view: View) {
        val myDialog = OperatorDialogs()
        var bundle= Bundle()
        bundle.putString("type","city")
        myDialog.arguments=bundle
        myDialog.show(this.supportFragmentManager, myDialog.tag)

    }


    private fun showDistrictPicker(view: View) {
        val myDialog = OperatorDialogs()
        var bundle= Bundle()
        bundle.putString("type","district")
        myDialog.arguments=bundle
        myDialog.show(this.supportFragmentManager, myDialog.tag)
    }

    private fun showBankPicker(view: View) {
        val myDialog = OperatorDialogs()
        var bundle= Bundle()
        bundle.putString("type","bank")
        myDialog.arguments=bundle
        myDialog.show(this.supportFragmentManager, myDialog.tag)
    }


    /**
     * Defers to the LocationListener default.
     */
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        super<LocationListener>.onStatusChanged(provider, status, extras)
    }

    /**
     * Only logs. It doesn't update latitude or longitude, so the location sent with a submit comes
     * from locationCallback alone.
     */
    override fun onLocationChanged(location: Location) {

        Log.e("data", "lat long \nlat ${location.latitude}\nlong ${location.longitude}")

    }

    /**
     * When a provider turns off and fine location isn't granted, this asks for that permission
     * with request code 0. onRequestPermissionsResult treats every request code alike.
     */
    override fun onProviderDisabled(provider: String) {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                0
            )
        }
        super.onProviderDisabled(provider)
    }

    override fun onProviderEnabled(provider: String) {
        super.onProviderEnabled(provider)

    }

    /**
     * Posts requestLocation 500 ms later on the current thread's looper. It runs again each time
     * the screen comes back, for example after a permission dialog or a settings dialog closes.
     */
    override fun onResume() {
        Handler().postDelayed(
            { requestLocation() }, 500
        )

        super.onResume()
    }


    /**
     * There are three outcomes: no permission means asking once, guarded by mLocationAsked;
     * permission with GPS on starts MyLocation; GPS off starts a settings request.
     */
    private fun requestLocation() {

        if (!MainActivity.hasPermissions(this, *locationPermissions)) {
            if (!mLocationAsked) ActivityCompat.requestPermissions(this, locationPermissions, permissionRequestCode)
            mLocationAsked = true
        } else {
            val manager = this.getSystemService(LOCATION_SERVICE) as LocationManager
            // Only the GPS provider is checked, so a device with network location on but GPS off
            // still goes to the settings request.
            if (manager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)!!) {

                val result = myLocation.getLocation(applicationContext, locationCallback)
                Log.e("location", if (result) "found" else "Not found")
            } else {
                requestLocationSettings()
            }
            // location access granted
        }
    }

    /**
     * Runs for any request code, whether permission was granted or not, and asks MyLocation for a
     * location. Its boolean result is only logged.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val result = myLocation.getLocation(applicationContext, locationCallback)
        Log.e("location",if (result) "found" else "Not found")
    }

    fun requestLocationSettings() {
        // Asks for high accuracy, with a 10 s interval and a 1 s fastest interval. Here the
        // request serves only to check whether the current settings satisfy it.
        val locationRequest =
            LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10000)
                .setFastestInterval(1000)

        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
        builder.setAlwaysShow(true)

        val settingsClient = LocationServices.getSettingsClient(this)
        val task = settingsClient.checkLocationSettings(builder.build())
        // The check finishes asynchronously, and its outcome goes to handleLocationSettingsResult.
        task.addOnCompleteListener { completedTask ->
            handleLocationSettingsResult(
                completedTask
            )
        }


    }

    /**
     * getResult throws ApiException when the settings don't meet the request. Only
     * RESOLUTION_REQUIRED opens the system dialog; every other status code is ignored, and on
     * success nothing further happens.
     */
    private fun handleLocationSettingsResult(task: Task<LocationSettingsResponse?>) {
        try {
            task.getResult(
                ApiException::
                class.java
            )
        } catch (exception: ApiException) {
            when (exception.statusCode) {
                CommonStatusCodes.RESOLUTION_REQUIRED
                -> try {
                    val resolvable = exception as ResolvableApiException
                    resolvable.startResolutionForResult(
                        this,
                        this.resolutionRequestCode
                    )
                } catch (e: IntentSender.SendIntentException) {
                    e.printStackTrace()
                }
                else -> {}
            }
        }
    }

    /**
     * The Up button cancels in the same way as back and returns the same status JSON. Any other
     * item goes straight to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> try {
                val sendMessage = JSONObject()
                sendMessage.put("status", "2")
                sendMessage.put("message", "Onboard cancelled")
                val resultIntent = Intent()
                resultIntent.data = Uri.parse(sendMessage.toString())
                setResult(Activity.RESULT_CANCELED, resultIntent)
                finish();
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        }
        return super.onOptionsItemSelected(item)
    }


    // shows a short toast message
    fun showToast(msg: String) {
        // Uses the application context, so the toast does not depend on this activity still being
        // on screen.
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

}
