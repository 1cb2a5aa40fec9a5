/*
 * Exercises the UPI transfer path. UPIQrCodeReader turns a scanned link or a typed UPI id into a
 * UPITransfer screen, which has the id verified by the server and then debits the wallet. Every
 * test signs in and builds a reader first. Private fields (codeScanner, activityResultLauncher)
 * are reached by reflection, so scans and picker results can be fed in directly. mClickAndWait
 * clears toasts before clicking, so a non-null toast afterwards belongs to that click. It is
 * either a local refusal shown at once or the text of the server's reply.
 */
package com.pelveria.pay.UPITransferDetails

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import com.budiyev.android.codescanner.CodeScanner
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.pelveria.pay.R
import com.pelveria.pay.TestBackend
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UPITransferTest {
    /**
     * The sign-in runs before the reader is built, and the returned user is the server's own
     * object, so balance changes made by the server show through it.
     */
    private val user = TestBackend.signIn(RuntimeEnvironment.getApplication())
    private val reader = Robolectric.buildActivity(UPIQrCodeReader::class.java).setup().get()

    private fun text(activity: UPITransfer, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Clicks and waits for the toast that the server's answer brings. */
    private fun mClickAndWait(activity: UPITransfer, id: Int): String {
        // Without the reset, a toast left by an earlier click would satisfy the wait at once and
        // be returned instead.
        ShadowToast.reset()
        activity.findViewById<Button>(id).performClick()
        TestBackend.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun scannedUpiLinkOpensTheTransferWithTheHoldersVerifiedName_andTheTransferDebitsTheWallet() {
        // The scanner is taken from the reader's private field, so its decode callback can be
        // called as the camera would call it.
        val scanner = UPIQrCodeReader::class.java.getDeclaredField("codeScanner")
            .apply { isAccessible = true }.get(reader) as CodeScanner
        val link = "upi://pay?pa=meena.devi@ybl&pn=Sunil%20Traders&am=120.50&cu=INR"
        scanner.decodeCallback?.onDecoded(Result(link, null, null, BarcodeFormat.QR_CODE))
        // The same link is decoded twice. Only one screen may open, so the second
        // nextStartedActivity must be null, and the reader finishes itself.
        scanner.decodeCallback?.onDecoded(Result(link, null, null, BarcodeFormat.QR_CODE))
        val opened = shadowOf(reader).nextStartedActivity
        assertNull(shadowOf(reader).nextStartedActivity)
        assertTrue(reader.isFinishing)

        // The intent the reader started is passed in, so the transfer screen gets the scanned
        // link's extras.
        val transfer = Robolectric.buildActivity(UPITransfer::class.java, opened).setup().get()
        assertEquals("meena.devi@ybl", text(transfer, R.id.ed_upi_id))
        // The UPI id is filled at once from pa=, but the holder's name only appears after the
        // server verifies it, hence the wait.
        TestBackend.waitUntil { text(transfer, R.id.tv_name) == "Meena Devi" }
        // The amount field takes am=120.50 from the link as written.
        assertEquals("120.50", text(transfer, R.id.ed_amount))

        val before = user.balance
        assertEquals("Rs 120.50 sent to Meena Devi", mClickAndWait(transfer, R.id.bt_transfer))
        // Example: a balance of 1000.00 must become 879.50. The 0.001 tolerance absorbs
        // floating-point error.
        assertEquals(before - 120.50, user.balance, 0.001)
        assertTrue(transfer.isFinishing)
        assertTrue(TestBackend.httpLog.none { user.token in it })
    }

    @Test
    fun typedUpiIdIsVerifiedByTheServer_andATransferPastTheBalanceIsRefused() {
        // Tapping the enter-UPI row opens a transfer screen with no scanned data, so every field
        // starts empty.
        reader.findViewById<LinearLayout>(R.id.ll_enter_upi).performClick()
        val transfer = Robolectric.buildActivity(UPITransfer::class.java, shadowOf(reader).nextStartedActivity).setup().get()
        val upiId = transfer.findViewById<EditText>(R.id.ed_upi_id)

        // The order matters. An empty id is refused locally, an unknown id gets the server's
        // message, and a transfer before a successful verify is refused.
        assertEquals("Please enter UPI id", mClickAndWait(transfer, R.id.bt_verify))
        upiId.setText("nobody@okaxis")
        assertEquals("No account found for this UPI id", mClickAndWait(transfer, R.id.bt_verify))
        assertEquals("Please verify UPI id", mClickAndWait(transfer, R.id.bt_transfer))

        upiId.setText("sunil.traders@okicici")
        transfer.findViewById<Button>(R.id.bt_verify).performClick()
        TestBackend.waitUntil { text(transfer, R.id.tv_name) == "Sunil Traders" }

        val before = user.balance
        // An amount one above the balance, for example "1001.0" for 1000.0, must be refused by the
        // server without any debit.
        transfer.findViewById<EditText>(R.id.ed_amount).setText((before + 1).toString())
        assertEquals("Insufficient wallet balance", mClickAndWait(transfer, R.id.bt_transfer))
        assertEquals(before, user.balance, 0.001)
        // After a refusal the screen stays open, so the user can correct the amount.
        assertFalse(transfer.isFinishing)
    }

    /** No Play services here, so the vision detector is never operational and no picker opens. */
    @Test
    fun galleryAsksForMediaPermissions_thenReportsADetectorThatIsNotReady() {
        val gallery = reader.findViewById<LinearLayout>(R.id.ll_gallery)
        gallery.performClick()
        val asked = shadowOf(reader).lastRequestedPermission.requestedPermissions.toList()
        // The first tap only requests permissions, and the requested set includes both
        // READ_MEDIA_IMAGES and CAMERA.
        assertTrue(Manifest.permission.READ_MEDIA_IMAGES in asked && Manifest.permission.CAMERA in asked)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.toTypedArray())
        // Drains any started intent left from the first tap, so the null check below concerns only
        // the second tap.
        shadowOf(reader).nextStartedActivity
        gallery.performClick()
        // With the permissions granted, the second tap reaches the detector check. That check
        // fails under Robolectric and shows this toast.
        assertEquals("Detector initialisation failed", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(reader).nextStartedActivity)
    }

    /** The picker is opened as the gallery tap would on a phone with Play services. */
    @Test
    fun aCancelledPickReachingARecreatedScreenShowsNoError() {
        // A separate controller is built because the test recreates the activity and needs the new
        // instance afterwards.
        val controller = Robolectric.buildActivity(UPIQrCodeReader::class.java).setup()
        @Suppress("UNCHECKED_CAST")
        val launcher = UPIQrCodeReader::class.java.getDeclaredField("activityResultLauncher")
            .apply { isAccessible = true }.get(controller.get()) as ActivityResultLauncher<Intent>
        // The picker is launched through the private launcher, so its request code is registered
        // in the activity's result registry.
        launcher.launch(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"))
        val picker = shadowOf(controller.get()).nextStartedActivityForResult
        // Recreating the screen before the result arrives reproduces the case of a picker result
        // reaching a new instance.
        controller.recreate()
        ShadowToast.reset()
        // The cancelled result is sent to the new instance's registry under the old request code.
        // The check is that this produces no toast and does not finish the screen.
        controller.get().activityResultRegistry.dispatchResult(picker.requestCode, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowToast.getTextOfLatestToast())
        assertFalse(controller.get().isFinishing)
    }
}
