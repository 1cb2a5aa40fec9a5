/*
 * Runs a sender's biometric KYC: the user picks a capture device, the matching external RD service
 * app is launched with PID options, and a successful capture is posted with the mobile number and
 * coordinates through SenderKYCViewModel. Its kycResponse observer either shows field errors as
 * toasts or returns status, message, ad1 and ad2 to the caller and finishes. Coordinates live in
 * shared latitude/longitude fields written by both the MyLocation callback and LocationManager
 * updates, so the last fix to arrive is what gets sent. Back and the up arrow both return a
 * "failure" status.
 */
package com.pelveria.pay.MoneyTransferNewV1.SenderKYCDetails

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import com.pelveria.pay.DetectConnection
import com.pelveria.pay.LocationDetails.MyLocation
import com.pelveria.pay.R
import com.pelveria.pay.SharePrefManager
import fr.arnaudguyon.xmltojsonlib.XmlToJson
import org.json.JSONException
import org.json.JSONObject

class SenderKYC : AppCompatActivity(), LocationListener {

    /**
     * Stays null until mShowLocation runs with the permission granted, which is why onDestroy uses
     * a safe call.
     */
    var locationManager: LocationManager? = null
    /**
     * Both coordinates stay 0.0 until a fix arrives, and are sent as "0.0" if the capture finishes
     * before any location is known.
     */
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    private lateinit var ed_mobile: EditText
    private lateinit var rl_device: RelativeLayout
    private lateinit var tv_device: TextView
    private lateinit var tv_lat_long: TextView
    private lateinit var bt_proceed: Button
    /**
     * Holds the chosen package name, not the display name; empty means no device picked, which the
     * proceed button checks.
     */
    private var selectedDevice = ""
    private lateinit var dialog: ProgressDialog
    private lateinit var viewModel: SenderKYCViewModel
    /**
     * Paired by index with packageNames: the popup uses each index as the item id, so both arrays
     * must keep the same length and order; picking item 3 selects packageNames[3].
     */
    private val deviceNames = arrayOf(
        "Mantra",
        "Mantra L1",
        "Mantra IRIS",
        "Morpho",
        "Morpho (IDEMIA) L1",
        "Startek",
        "ACPL L1",
        "SecuGen",
        "Tatvik",
        "Precision",
        "Precision (PB1000) L1",
        "Aratek A600",
        "Evolute"
    )

    private val packageNames = arrayOf(
        "com.mantra.rdservice",
        "com.mantra.mfs110.rdservice",
        "com.mantra.mis100v2.rdservice",
        "com.scl.rdservice",
        "com.idemia.l1rdservice",
        "com.acpl.registersdk",
        "com.acpl.registersdk_l1",
        "com.secugen.rdservice",
        "com.tatvik.bio.tmf20",
        "com.precision.pb510.rdservice",
        "in.co.precisionit.innaitaadhaar",
        "co.aratek.asix_gms.rdservice",
        "com.evolute.rdservice"
    )
    /**
     * Sent in the KYC request as is; edits made to ed_mobile are not read back into it.
     */
    private var mobile = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sender_kyc_new_v1)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (intent.hasExtra("mobile")) {
            // If the extra exists but holds null, the concatenation stores the text "null".
            mobile = "" + intent.getStringExtra("mobile")
        }
        // Shown just before the KYC request and dismissed first thing in the kycResponse observer;
        // it cannot be cancelled, so only a response closes it.
        dialog = ProgressDialog(this)
        dialog.setCancelable(false)
        dialog.setMessage("Please wait...")
        viewModel = ViewModelProvider(this).get(SenderKYCViewModel::class.java)

        ed_mobile = findViewById(R.id.ed_mobile)
        ed_mobile.setText(mobile)

        rl_device = findViewById(R.id.rl_device)
        rl_device.setOnClickListener {
            // The popup is rebuilt on each click, using the index as group, id and order for every
            // entry.
            val popupMenu = PopupMenu(this, rl_device)

            for(i in deviceNames.indices)
                popupMenu.menu.add(i,i,i,deviceNames[i])

            popupMenu.show()

            popupMenu.setOnMenuItemClickListener {
                selectedDevice = packageNames[it.itemId]
                // tv_device is assigned below, but this listener only runs on a later click, so it
                // is set by then.
                tv_device.text = it.title
                true
            }
        }
        tv_device = findViewById(R.id.tv_device)
        tv_lat_long = findViewById(R.id.tv_lat_long)
        bt_proceed = findViewById(R.id.bt_proceed)
        bt_proceed.setOnClickListener {
            // Checks run in order: connectivity first, then a device choice, then whether that
            // device's app is installed.
            if(DetectConnection.checkInternetConnection(this)){
                if(selectedDevice.equals(""))
                    mShowToast("Please select device name")
                else
                    mCheckAppInstall()
            }else
                mShowToast("No internet connection")
        }

        viewModel.kycResponse.observe(this, {
            // Any response, success or error, ends the wait dialog before parsing.
            dialog.dismiss()
            println("sender kyc response is $it")

            // Keys missing from the response leave these empty; ad1 and ad2 keep their previous
            // values instead.
            var status = ""
            var fieldError = ""
            var message = ""

            try {

                val jsonObject = JSONObject(it.toString())
                if (jsonObject.has("status"))
                    status = jsonObject.getString("status")

                if (jsonObject.has("message"))
                    message = jsonObject.getString("message")

                if (jsonObject.has("ad1"))
                    ad1 = jsonObject.getString("ad1")

                if (jsonObject.has("ad2"))
                    ad2 = jsonObject.getString("ad2")

                // A response with an "errors" object keeps the screen open and toasts each known
                // field error; only a response without it returns a result.
                if (jsonObject.has("errors")) {
                    val errors = jsonObject.getJSONObject("errors")
                    if (errors.has("mobile_number")) {
                        fieldError = errors.getString("mobile_number")
                        // Strips JSON array punctuation so ["Invalid number"] shows as Invalid
                        // number.
                        fieldError = fieldError.replace("\"", "")
                        fieldError = fieldError.replace("[", "")
                        fieldError = fieldError.replace("]", "")
                        mShowToast(fieldError)
                    }
                    if (errors.has("referenceKey")) {
                        fieldError = errors.getString("referenceKey")
                        fieldError = fieldError.replace("\"", "")
                        fieldError = fieldError.replace("[", "")
                        fieldError = fieldError.replace("]", "")
                        mShowToast(fieldError)
                    }
                    if (errors.has("latitude")) {
                        fieldError = errors.getString("latitude")
                        fieldError = fieldError.replace("\"", "")
                        fieldError = fieldError.replace("[", "")
                        fieldError = fieldError.replace("]", "")
                        mShowToast(fieldError)
                    }
                    if (errors.has("longitude")) {
                        fieldError = errors.getString("longitude")
                        fieldError = fieldError.replace("\"", "")
                        fieldError = fieldError.replace("[", "")
                        fieldError = fieldError.replace("]", "")
                        mShowToast(fieldError)
                    }
                }else{
                    val resultIntent = Intent()
                    resultIntent.putExtra("status",status)
                    resultIntent.putExtra("message",message)
                    resultIntent.putExtra("ad1",ad1)
                    resultIntent.putExtra("ad2",ad2)
                    // RESULT_OK is sent whatever the status is, so the caller must read the
                    // "status" extra to tell success from failure.
                    setResult(Activity.RESULT_OK,resultIntent)
                    finish()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                mShowToast("Something went wrong")
            }

        })

        // MyLocation reports through locationResult; mShowLocation then also asks LocationManager,
        // and both write the same fields.
        if (myLocation.getLocation(applicationContext, locationResult))
            Log.e("location", "found")
        else
            Log.e("location", "Not found")
        mShowLocation()
    }

    private fun mShowToast(msg: String) {
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Same result as onBackPressed, so leaving by the up arrow also reads as "failure".
            val resultIntent = Intent()
            resultIntent.putExtra("status","failure")
            resultIntent.putExtra("message","KYC Cancelled by back pressed")
            setResult(Activity.RESULT_OK,resultIntent)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }


    var increment = 4
    /**
     * Property initializers run at construction, so myLocation and locationResult already exist
     * when onCreate uses them.
     */
    var myLocation = MyLocation()
    var provider = ""

    fun mCheckAppInstall() {
        val appPackageName = selectedDevice
        // When the app is missing, only the store page opens; the user has to press proceed again
        // after installing.
        if (isAppInstalled(this, appPackageName)) {
            mGetBioData(appPackageName)
        } else {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
            } catch (anfe: ActivityNotFoundException) {
                // Used when no app handles the market scheme; the web page is then opened instead.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
            }
        }
    }

    private fun mGetBioData(devicePackage: String) {
        try {
            // When no options XML is returned, nothing is launched and the user gets no message.
            DeviceScanFormateKYC.createPidOptXML("0").let {
                if (it != null) {
                    Log.e("PidOptions", it)
                    val pidOptionIntent = Intent()
                    pidOptionIntent.`package` = devicePackage
                    // An explicit intent: the package pins the chosen RD service, and the action
                    // asks it for a capture; the PID XML returns through resultLauncher.
                    pidOptionIntent.action = "in.gov.uidai.rdservice.fp.CAPTURE"
                    pidOptionIntent.putExtra("PID_OPTIONS", it)
                    resultLauncher.launch(pidOptionIntent)
                }
            }
        } catch (ex: Exception) {
            // Any failure to build or launch is only logged.
            Log.e("Error", ex.toString())
        }
    }

    /**
     * Registered as a property so the launcher exists before the activity starts, as the Activity
     * Result API requires.
     */
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        var errCode = ""
        var errInfo = ""
        // Missing data turns into the text "null" through the concatenation, so a cancelled
        // capture does not fail at this line.
        biometricdata = result.data?.getStringExtra("PID_DATA") + ""
        Log.e("bio data", "result length ${biometricdata.length}")
        try {
            val xmlJson = XmlToJson.Builder(biometricdata).build()
            val jsonObject = xmlJson.toJson()!!
            // Without a PidData element nothing happens and no message is shown.
            if (jsonObject.has("PidData")) {
                val PidDataObject = jsonObject.getJSONObject("PidData")
                if (PidDataObject.has("Resp")) {
                    val respObject = PidDataObject.getJSONObject("Resp")
                    if (respObject.has("errCode"))
                        errCode = respObject.getString("errCode")
                    if (respObject.has("errInfo"))
                        errInfo = respObject.getString("errInfo")
                }

                // Only errCode "0" goes on to the request; any other code shows the device's
                // errInfo, which is empty if Resp lacked it.
                if (errCode.equals("0")) {
                    // A stored API token is required; the non-null assertion throws if none is
                    // saved.
                    val apiToken = SharePrefManager.getInstance(this).mGetApiToken()
                    dialog.show()
                    // Sends the raw PID XML, not its JSON form; coordinates go as Double text, so
                    // 12.5 becomes "12.5".
                    viewModel.mMakeKyc(apiToken!!, mobile, biometricdata, latitude.toString(), longitude.toString())
                } else
                    Toast.makeText(this, errInfo, Toast.LENGTH_SHORT).show()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Declared after resultLauncher, but the launcher's lambda only reads it at callback time,
     * after this initializer has run.
     */
    private var biometricdata = ""

    private var ad1 = ""
    private var ad2 = ""

    fun isAppInstalled(context: Context, packageName: String?): Boolean {
        return try {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // which gives false.
            context.packageManager.getApplicationInfo(packageName!!, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    override fun onLocationChanged(location: Location) {
        // Called by LocationManager updates and directly by mShowLocation; each call overwrites
        // both coordinates.
        latitude = location.latitude
        longitude = location.longitude
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        super.onStatusChanged(provider, status, extras)
    }

    override fun onProviderEnabled(provider: String) {
        super.onProviderEnabled(provider)
    }

    override fun onProviderDisabled(provider: String) {
        // Asks again for fine location when a provider goes off and permission is missing; a grant
        // comes back through onRequestPermissionsResult.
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

    fun statusCheck() {
        val manager = getSystemService(LOCATION_SERVICE) as LocationManager
        // Only warns when GPS is off; the rest of mShowLocation carries on either way.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            buildAlertMessageNoGps()
    }

    private fun buildAlertMessageNoGps() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("Your GPS seems like disabled, Please enable to get live location")
            .setCancelable(false)
            .setPositiveButton(
                "Yes"
            ) { dialog, which -> startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
            .setNegativeButton(
                "No"
            ) { dialog, which -> dialog.cancel() }
        val alert = builder.create()
        alert.show()
    }

    protected fun mShowLocation() {
        // The permission request is asynchronous; the location calls wait for the grant, which
        // onRequestPermissionsResult hands back here.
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
            return
        }
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        // The GPS dialog opens without blocking; lookup continues underneath it.
        statusCheck()
        val criteria = Criteria()
        // With empty criteria and enabledOnly false, the best provider may be one that is switched
        // off; the assertion requires a non-null name.
        provider = locationManager!!.getBestProvider(criteria, false)!!
        if (provider != "") {
            // Toggle the GPS settings widget when the best provider is not GPS
            if (!provider.contains("gps")) {
                val poke = Intent()
                poke.setClassName(
                    "com.android.settings",
                    "com.android.settings.widget.SettingsAppWidgetProvider"
                )
                poke.addCategory(Intent.CATEGORY_ALTERNATIVE)
                poke.data = Uri.parse("3")
                sendBroadcast(poke)
            }
            // The network last-known fix comes first, and the best provider's last-known fix is
            // only a fallback.
            var location = locationManager!!.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            // Asks for network updates at most every 500 ms with no minimum distance, delivered to
            // onLocationChanged until onDestroy removes them.
            locationManager!!.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                500,
                0f,
                this
            )
            if (location != null) {
                onLocationChanged(location)
            } else {
                // Example: no cached network fix but a cached GPS one; this line picks up the GPS
                // fix and the check below applies it.
                location = locationManager!!.getLastKnownLocation(provider)
            }
            if (location != null) {
                onLocationChanged(location)
            } else {
                Toast.makeText(baseContext, "Location can't be retrieved", Toast.LENGTH_SHORT)
                    .show()
            }
        } else {
            Toast.makeText(baseContext, "No Provider Found", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is read and the request code is ignored; both requests use
        // 0.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) mShowLocation()
    }

    override fun onDestroy() {
        // The updates that mShowLocation asked for end with the screen.
        locationManager?.removeUpdates(this)
        super.onDestroy()
    }

    var locationResult: MyLocation.LocationResult = object : MyLocation.LocationResult() {
        // Same fields that onLocationChanged writes, so whichever source reports last decides the
        // coordinates sent.
        override fun gotLocation(location: Location) {
            latitude = location.latitude
            longitude = location.longitude
        }
    }

    override fun onBackPressed() {
        // Returns a "failure" status with RESULT_OK, the same way the up arrow does.
        val resultIntent = Intent()
        resultIntent.putExtra("status","failure")
        resultIntent.putExtra("message","KYC Cancelled by back pressed")
        setResult(Activity.RESULT_OK,resultIntent)
        finish()
        super.onBackPressed()
    }
}
