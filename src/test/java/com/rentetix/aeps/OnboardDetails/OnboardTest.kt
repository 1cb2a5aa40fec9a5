/*
 * Tests the Onboard screen, which submits an outlet to AppConstants.onboardUrl and returns a JSON
 * status to its caller. setUp signs in and fills the static AppConstants that the form is
 * prefilled from. open sets the mobile and builds the activity. pick taps a row and then an item
 * in the OperatorListDialog it opens. statusDialog waits for the "Onboard status" alert. result
 * parses the result intent's data string as JSON. A successful submit returns status "1", while
 * back, up and an unreachable server return "2".
 */
package com.rentetix.aeps.OnboardDetails

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelveria.pay.TestBackend
import com.rentetix.aeps.R
import common.AppConstants
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubserver.AepsRoutes
import ui.operators.OperatorListDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OnboardTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // AppConstants are static and outlive each test, so every field the tests change is set
        // again before each test.
        TestBackend.signIn(app)
        AppConstants.name = "Asha Verma"
        AppConstants.pan = "ABCPV1234K"
        AppConstants.accountNumber = "50100012345678"
        AppConstants.ifsc = "HDFC0001234"
        AppConstants.address = "12 MG Road, Pune"
    }

    private fun open(mobile: String): Onboard {
        // The mobile must be set before building, since the screen reads AppConstants during
        // setup. The server stores submitted outlets under this mobile.
        AppConstants.mobileNumber = mobile
        return Robolectric.buildActivity(Onboard::class.java).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun pick(activity: Onboard, row: Int, position: Int) {
        activity.findViewById<android.view.View>(row).performClick()
        idle()
        // OperatorListDialog.dialog holds the dialog the row tap just opened, and its list gives
        // the item view to tap.
        val list = OperatorListDialog.dialog.requireView().findViewById<RecyclerView>(R.id.recyclerview_operators)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun statusDialog(): AlertDialog {
        TestBackend.waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title } == "Onboard status" }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    private fun result(activity: Activity) = JSONObject(shadowOf(activity).resultIntent.data.toString())

    @Test
    fun pickersFillTheFormAndTheServersStatusIsReturned() {
        // Permissions are granted and GPS is enabled before the screen is opened, so it can listen
        // for a location during setup.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = shadowOf(app.getSystemService(LocationManager::class.java))
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val onboard = open("9876500001")
        assertEquals("ABCPV1234K", onboard.findViewById<EditText>(R.id.ed_pan).text.toString())
        manager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 18.52; longitude = 73.85 })
        // Idling for 600 ms also runs delayed main-thread work, after which the simulated fix is
        // shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals("Latitude : 18.52, Longitude : 73.85", onboard.findViewById<TextView>(R.id.tv_lat_long).text)

        // Positions 3, 4 and 5 give district "Bengaluru Urban", city "Bengaluru" and bank "HDFC
        // Bank". In this data the ids sent are the positions plus one: 4, 5 and 6.
        pick(onboard, R.id.rl_district, 3)
        pick(onboard, R.id.rl_city, 4)
        pick(onboard, R.id.rl_bank, 5)
        assertEquals("Bengaluru Urban", onboard.findViewById<TextView>(R.id.tv_district).text)
        assertEquals("Bengaluru", onboard.findViewById<TextView>(R.id.tv_city).text)
        assertEquals("HDFC Bank", onboard.findViewById<TextView>(R.id.tv_bank).text)
        onboard.findViewById<EditText>(R.id.ed_address).setText("4 Brigade Road, Bengaluru")
        onboard.findViewById<android.view.View>(R.id.bt_submit).performClick()

        val dialog = statusDialog()
        assertEquals("Outlet onboarded for 9876500001", shadowOf(dialog).message)
        // what the server decrypted is the form as filled
        val sent = AepsRoutes.outlets.getValue("9876500001")
        val expected = mapOf("pan_number" to "ABCPV1234K", "bank_account_number" to "50100012345678",
            "ifsc" to "HDFC0001234", "district_id" to "4", "state_id" to "29", "city_id" to "5", "bank_id" to "6",
            "address" to "4 Brigade Road, Bengaluru", "latitude" to "18.52", "longitude" to "73.85")
        expected.forEach { (k, v) -> assertEquals(k, v, sent.getString(k)) }

        // Closing the status dialog finishes the screen with RESULT_OK, status "1" and the
        // server's message.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(onboard.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(onboard).resultCode)
        assertEquals("1", result(onboard).getString("status"))
        assertEquals("Outlet onboarded for 9876500001", result(onboard).getString("message"))
    }

    @Test
    fun backAndUpReturnStatusTwo() {
        val back = open("9876500001")
        // Back goes through the dispatcher, and up goes through the home menu item. Both cancel
        // with status "2".
        back.onBackPressedDispatcher.onBackPressed()
        val up = open("9876500001")
        shadowOf(up).clickMenuItem(android.R.id.home)
        for (activity in listOf(back, up)) {
            assertTrue(activity.isFinishing)
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
            assertEquals("2", result(activity).getString("status"))
        }
    }

    @Test
    fun theFirstMissingFieldIsNamedAndNothingIsSent() {
        // Clearing these fields shows the check order: account, IFSC, district, city, then
        // address. Filling each field moves the toast on to the next one.
        AppConstants.accountNumber = ""
        AppConstants.ifsc = ""
        AppConstants.address = ""
        val onboard = open("9000000003")
        val submit = onboard.findViewById<android.view.View>(R.id.bt_submit)
        fun shows(message: String) {
            submit.performClick()
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        shows("Please enter bank account number")
        onboard.findViewById<EditText>(R.id.ed_account).setText("50100099887766")
        shows("Please enter IFSC")
        onboard.findViewById<EditText>(R.id.ed_ifsc).setText("SBIN0000456")
        shows("Please select district name")
        pick(onboard, R.id.rl_district, 0)
        shows("Please select city name")
        pick(onboard, R.id.rl_city, 0)
        shows("Please enter address")
        // The pause and idle give any request that was sent time to arrive. The server must hold
        // no outlet for this mobile, and no status dialog may appear.
        Thread.sleep(300)
        idle()
        assertFalse(AepsRoutes.outlets.containsKey("9000000003"))
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun anUnreachableServerGivesStatusTwo() {
        val onboard = open("9000000004")
        pick(onboard, R.id.rl_district, 0)
        pick(onboard, R.id.rl_city, 0)
        val url = AppConstants.onboardUrl
        // Nothing answers on port 9 of the loopback address, so the request fails. A status dialog
        // still appears, and closing it returns status "2". The finally block restores the URL
        // because AppConstants is shared.
        AppConstants.onboardUrl = "http://127.0.0.1:9/api/outlet/v1/outletapi"
        try {
            onboard.findViewById<android.view.View>(R.id.bt_submit).performClick()
            statusDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
        } finally {
            AppConstants.onboardUrl = url
        }
        assertEquals("2", result(onboard).getString("status"))
    }
}
