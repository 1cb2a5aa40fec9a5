/*
 * Tests sender search, registration, account-number search and Aadhaar fingerprint KYC on the V1
 * and express-pay sender screens under Robolectric, reading OTPs and sender state from
 * TransferRoutes.senders. Each instance signs a user in, picks a fresh random mobile and grants
 * location permission. click() resets toasts before clicking, so it returns only a toast that
 * follows that click. fillSenderForm() types a whole sender form, and startCapture() walks the KYC
 * screen from device choice to the capture intent. Tests then feed results back with receiveResult
 * and wait on the screen or backend state they change.
 */
package com.pelveria.pay.MoneyTransferNewV1

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.location.LocationManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelveria.pay.MoneyTransferExapressPay.SenderDetailTransferExpressPay
import com.pelveria.pay.MoneyTransferExapressPay.selectremitterdetails.RemitterListBottomSheetDialogQuickTransfer
import com.pelveria.pay.MoneyTransferNewV1.SenderKYCDetails.SenderKYC
import com.pelveria.pay.R
import com.pelveria.pay.TestBackend
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import stubserver.TransferRoutes
import kotlin.random.Random

/**
 * Each test instance uses its own mobile, so senders left in TransferRoutes.senders by other tests
 * do not interfere.
 */
@RunWith(RobolectricTestRunner::class)
class SenderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val user = TestBackend.signIn(app)
    /**
     * "9" plus a number from 100000000 to 999999998 gives a ten-digit mobile, since nextInt
     * excludes its upper bound.
     */
    private val mobile = "9" + Random.nextInt(100_000_000, 999_999_999)

    init {
        // Granted for every test; the location test denies them again itself.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    private fun AppCompatActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Clicks and returns the next toast, if one comes within the wait. */
    private fun AppCompatActivity.click(id: Int, waitForToast: Boolean = true): String? {
        // Clearing first means a toast from an earlier step is never returned. With waitForToast
        // false, the result is whatever toast the click showed at once, or null.
        ShadowToast.reset()
        findViewById<View>(id).performClick()
        if (waitForToast) TestBackend.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * last() throws when no OTP dialog was ever shown. Unlike otpShowing, it also returns a
     * dismissed dialog, so callers check isShowing themselves.
     */
    private fun otpDialog() = ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.edittext_otp) != null }

    private fun otpShowing() = ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.edittext_otp) != null }

    private fun submitOtp(otp: String) {
        // Toasts are cleared, so a wait after the submit sees only the answer to this code.
        ShadowToast.reset()
        otpDialog().findViewById<EditText>(R.id.edittext_otp).setText(otp)
        otpDialog().findViewById<Button>(R.id.button_submit).performClick()
    }

    /**
     * The defaults are a 12-digit Aadhaar and a 6-digit PIN; the short-input test passes 11 and 5
     * digits to reach each check.
     */
    private fun fillSenderForm(screen: AppCompatActivity, aadhaar: String = "123456789012", pin: String = "110001") {
        screen.type(R.id.ed_first_name, "Kiran"); screen.type(R.id.ed_last_name, "Das")
        screen.type(R.id.ed_aadhaar, aadhaar); screen.type(R.id.ed_address, "12 Main Road")
        screen.type(R.id.ed_state_name, "Delhi"); screen.type(R.id.ed_pin_code, pin)
    }

    /**
     * Builds a PidData reply whose Resp carries the given errCode and errInfo, fed back as the
     * PID_DATA extra. The tests use "0" for a good capture and a non-zero code whose errInfo the
     * screen shows as a toast.
     */
    private fun pidData(errCode: String, errInfo: String) =
        "<PidData><Resp errCode=\"$errCode\" errInfo=\"$errInfo\" fCount=\"1\"/><Data type=\"X\">ZW5j</Data></PidData>"

    /** Opens SenderKYC, chooses Mantra, installs its RD service and starts a capture. */
    private fun startCapture(intent: Intent): Pair<SenderKYC, Intent> {
        val kyc = Robolectric.buildActivity(SenderKYC::class.java, intent).setup().get()
        // The KYC screen must show the mobile it was opened with.
        assertEquals(mobile, kyc.findViewById<EditText>(R.id.ed_mobile).text.toString())
        // Proceeding before a device is chosen is refused.
        assertEquals("Please select device name", kyc.click(R.id.bt_proceed))
        kyc.findViewById<RelativeLayout>(R.id.rl_device).performClick()
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's listener is called directly with item 0, which sets the device text to
        // Mantra.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(0))
        assertEquals("Mantra", kyc.findViewById<TextView>(R.id.tv_device).text.toString())

        kyc.click(R.id.bt_proceed, waitForToast = false)
        // While the RD service package is not installed, proceed opens its store page instead of
        // starting a capture.
        assertEquals("market://details?id=com.mantra.rdservice", shadowOf(kyc).nextStartedActivity.data.toString())
        // Installing the package in the shadow package manager makes the next proceed start the
        // capture.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.mantra.rdservice" })
        kyc.click(R.id.bt_proceed, waitForToast = false)
        val capture = shadowOf(kyc).nextStartedActivityForResult.intent
        // The capture intent must carry the capture action and a PID options XML.
        assertEquals("in.gov.uidai.rdservice.fp.CAPTURE", capture.action)
        assertTrue(capture.getStringExtra("PID_OPTIONS")!!.contains("<PidOptions"))
        return kyc to capture
    }

    @Test
    fun newSenderGoesFromSearchThroughOtpAndKycToTheBeneficiaryList() {
        val screen = Robolectric.buildActivity(SenderDetailTransferV1::class.java,
            Intent(app, SenderDetailTransferV1::class.java).putExtra("service_name", "Money Transfer")).setup().get()
        screen.type(R.id.ed_number, mobile)
        // An unknown mobile is reported as not registered, and the add-sender card appears.
        assertEquals("Sender not registered", screen.click(R.id.bt_search))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.cv_add_sender).visibility)

        fillSenderForm(screen)
        screen.findViewById<Button>(R.id.add_sender).performClick()
        TestBackend.waitUntil { otpShowing() }
        val first = otpDialog()
        first.findViewById<TextView>(R.id.textview_resend_otp).performClick()
        // Waits for a second dialog instance after the resend; the first must then be closed.
        TestBackend.waitUntil { otpShowing() && otpDialog() !== first }
        assertFalse(first.isShowing)

        // Chooses a code that differs from the sender's current OTP: "111111" if the OTP is
        // "000000", else "000000".
        submitOtp(if (TransferRoutes.senders[mobile]!!.otp == "000000") "111111" else "000000")
        TestBackend.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast())
        assertTrue(otpDialog().isShowing)
        // The real code closes the dialog, and the screen starts SenderKYC for a result.
        submitOtp(TransferRoutes.senders[mobile]!!.otp!!)
        TestBackend.waitUntil { !otpDialog().isShowing }
        val kycIntent = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(SenderKYC::class.java.name, kycIntent.component!!.className)

        val (kyc, capture) = startCapture(kycIntent)
        // errCode "0" counts as a good capture: the backend marks KYC done, and the screen
        // finishes with status "success".
        shadowOf(kyc).receiveResult(capture, Activity.RESULT_OK, Intent().putExtra("PID_DATA", pidData("0", "Success")))
        TestBackend.waitUntil { kyc.isFinishing }
        assertTrue(TransferRoutes.senders[mobile]!!.kyc)
        val result = shadowOf(kyc).resultIntent
        assertEquals("success", result.getStringExtra("status"))

        // Rule: a KYC screen that returns no data changes nothing, and KYC can be opened again.
        shadowOf(screen).receiveResult(kycIntent, Activity.RESULT_CANCELED, null)
        assertFalse(screen.isFinishing)
        // Reflection reaches the private resultLauncher field to open KYC again, so renaming that
        // field breaks this line.
        @Suppress("UNCHECKED_CAST")
        (SenderDetailTransferV1::class.java.getDeclaredField("resultLauncher").apply { isAccessible = true }
            .get(screen) as ActivityResultLauncher<Intent>).launch(kycIntent)
        // Feeding back the earlier success result makes the screen finish and open BeneficiaryList
        // with the sender's full name and mobile.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, result)
        TestBackend.waitUntil { screen.isFinishing }
        val list = shadowOf(screen).nextStartedActivity
        assertEquals(BeneficiaryList::class.java.name, list.component!!.className)
        assertEquals("Kiran Das", list.getStringExtra("name"))
        assertEquals(mobile, list.getStringExtra("mobile"))
        // Building the list from that intent checks that it can start with those extras.
        Robolectric.buildActivity(BeneficiaryList::class.java, list).setup()
    }

    /**
     * Returns the remitter sheet if one has been added, else null, so it can be used inside a
     * wait.
     */
    private fun sheet(screen: AppCompatActivity) = screen.supportFragmentManager.fragments
        .filterIsInstance<RemitterListBottomSheetDialogQuickTransfer>().firstOrNull()

    /** Searches [account] on a new screen and returns it with the listed row of this test's remitter. */
    private fun searchAccount(account: String): Pair<SenderDetailTransferV1, View> {
        val screen = Robolectric.buildActivity(SenderDetailTransferV1::class.java).setup().get()
        // The search-type toggle switches to account search and hides the mobile field.
        screen.click(R.id.tv_search_type, waitForToast = false)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ed_number).visibility)
        screen.type(R.id.ed_account, account)
        screen.click(R.id.bt_search, waitForToast = false)
        TestBackend.waitUntil { sheet(screen) != null }

        val rows = sheet(screen)!!.requireView().findViewById<RecyclerView>(R.id.recyclerview_remitter)
        // measure(0, 0) passes unspecified specs, and the layout at 1000 by 2000 makes the rows
        // exist as children.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        // first throws if this test's mobile is not among the laid-out rows.
        return screen to (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_remitter_number).text == mobile }
    }

    @Test
    fun accountSearchListsRemitters_andATapLooksOneUp() {
        val sender = TransferRoutes.Sender(mobile, "Lata", "Rao", "123456789012", "560001", "MG Road", "Karnataka")
        sender.confirmed = true
        // One beneficiary holding just this account number is enough for the account search to
        // list the sender.
        sender.beneficiaries.add(JSONObject().put("account_number", "50100234567891"))
        TransferRoutes.senders[mobile] = sender
        val (screen, row) = searchAccount("50100234567891")
        assertEquals("Lata Rao", row.findViewById<TextView>(R.id.tv_remitter_name).text)
        row.performClick()
        TestBackend.waitUntil { screen.isFinishing }
        // A tap on a row whose lookup succeeds finishes the screen and passes the mobile on.
        assertEquals(mobile, shadowOf(screen).nextStartedActivity.getStringExtra("mobile"))

        // Rule: a remitter whose lookup fails is registered under its own number.
        val (again, listed) = searchAccount("50100234567891")
        // The sender is removed after the sheet is listed, so the lookup on tap fails.
        TransferRoutes.senders.remove(mobile)
        listed.performClick()
        TestBackend.waitUntil { again.findViewById<View>(R.id.cv_add_sender).visibility == View.VISIBLE }
        fillSenderForm(again)
        again.findViewById<Button>(R.id.add_sender).performClick()
        TestBackend.waitUntil { otpShowing() }
        // The new sender is stored under the row's mobile, with the name typed in the form.
        assertEquals("Kiran Das", TransferRoutes.senders[mobile]!!.name())
    }

    @Test
    fun kycAsksForLocationBeforeUsingIt_andStopsItsUpdatesWhenLeft() {
        val location = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Permissions are denied before the screen opens, so it has to ask for them.
        shadowOf(app).denyPermissions(*location)
        val controller = Robolectric.buildActivity(SenderKYC::class.java,
            Intent(app, SenderKYC::class.java).putExtra("mobile", mobile)).setup()
        val kyc = controller.get()
        val updates = shadowOf(app.getSystemService(LocationManager::class.java))
        // Exactly one permission, fine location, is requested; single() throws otherwise.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(kyc).lastRequestedPermission.requestedPermissions.single())
        // The KYC screen must not be listening for locations before the grant.
        assertFalse(kyc in updates.locationUpdateListeners)

        shadowOf(app).grantPermissions(*location)
        // The grant is delivered by calling the callback directly with request code 0, after which
        // the screen listens for location updates.
        kyc.onRequestPermissionsResult(0, arrayOf(location[0]), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(kyc in updates.locationUpdateListeners)
        // Leaving the screen through pause, stop and destroy must remove it from the listeners.
        controller.pause().stop().destroy()
        assertFalse(kyc in updates.locationUpdateListeners)
    }

    @Test
    fun expressPaySenderWaitingForOtpIsAskedAtSearch_andOpensTheListOnceConfirmed() {
        val screen = Robolectric.buildActivity(SenderDetailTransferExpressPay::class.java).setup().get()
        screen.type(R.id.ed_number, mobile)
        fillSenderForm(screen)
        screen.findViewById<Button>(R.id.add_sender).performClick()
        TestBackend.waitUntil { otpShowing() }
        // Cancelling the dialog leaves the new sender stored but still waiting for its OTP.
        otpDialog().findViewById<Button>(R.id.button_cancel).performClick()

        // Searching the same mobile sends a fresh OTP and shows the dialog again.
        assertEquals("Sender not verified, OTP sent to $mobile", screen.click(R.id.bt_search))
        TestBackend.waitUntil { otpShowing() }
        submitOtp(TransferRoutes.senders[mobile]!!.otp!!)
        TestBackend.waitUntil { screen.isFinishing }
        val list = shadowOf(screen).nextStartedActivity
        assertEquals(BeneficiaryList::class.java.name, list.component!!.className)
        // A sender who has not done KYC is passed on with is_kyc "0".
        assertEquals("0", list.getStringExtra("is_kyc"))
    }

    @Test
    fun shortMobileAadhaarAndPinAreRefused() {
        val screen = Robolectric.buildActivity(SenderDetailTransferV1::class.java).setup().get()
        screen.type(R.id.ed_number, "98765")
        // A 5-digit mobile is refused, and the toast is read at once.
        assertEquals("Please enter a valid mobile number", screen.click(R.id.bt_search, waitForToast = false))
        screen.type(R.id.ed_number, mobile)
        fillSenderForm(screen, aadhaar = "12345678901")
        assertEquals("Please enter a valid aadhaar number", screen.click(R.id.add_sender, waitForToast = false))
        fillSenderForm(screen, pin = "11000")
        assertEquals("Please enter a valid PIN code", screen.click(R.id.add_sender, waitForToast = false))
        // None of the refused inputs stored a sender.
        assertNull(TransferRoutes.senders[mobile])
    }

    @Test
    fun aCancelledCaptureOrOneWithAnErrorCodeSendsNothing() {
        // A confirmed sender without KYC is stored directly, so startCapture can begin on the KYC
        // screen.
        TransferRoutes.senders[mobile] = TransferRoutes.Sender(mobile, "Lata", "Rao", "123456789012", "560001", "MG Road", "Karnataka")
            .apply { confirmed = true }
        val (kyc, capture) = startCapture(Intent(app, SenderKYC::class.java).putExtra("mobile", mobile))
        ShadowToast.reset()
        shadowOf(kyc).receiveResult(capture, Activity.RESULT_OK, Intent().putExtra("PID_DATA", pidData("720", "Device not ready")))
        // A non-zero errCode shows its errInfo as a toast.
        assertEquals("Device not ready", ShadowToast.getTextOfLatestToast())
        kyc.click(R.id.bt_proceed, waitForToast = false)
        // A cancelled capture returns with null data.
        shadowOf(kyc).receiveResult(shadowOf(kyc).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertFalse(kyc.isFinishing)
        // Neither the failed nor the cancelled capture marked KYC done, and the screen stays open.
        assertFalse(TransferRoutes.senders[mobile]!!.kyc)
    }
}
