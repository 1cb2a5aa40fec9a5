/*
 * Drives the UPIAddMoney screen under Robolectric against the server that TestBackend points the
 * app at. It checks that an amount becomes a UPI pay link, a QR code of that link and a share
 * flow. JUnit builds a new instance for each test, so the property initialisers sign in and build
 * a set-up activity before every test method. mAddMoney only types and taps. Assertions that
 * depend on a network reply first call TestBackend.waitUntil, because replies come back on other
 * threads.
 */
package com.pelveria.pay.UPIAddMoneyDetails

import android.Manifest
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.pelveria.pay.R
import com.pelveria.pay.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UPIAddMoneyTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Sign-in must come before the activity is built, so the base URLs and saved token are in
     * place when the screen's setup runs.
     */
    private val user = TestBackend.signIn(app)
    private val activity = Robolectric.buildActivity(UPIAddMoney::class.java).setup().get()

    private fun mAddMoney(amount: String) {
        activity.findViewById<EditText>(R.id.ed_amount).setText(amount)
        activity.findViewById<Button>(R.id.bt_add_now).performClick()
    }

    @Test
    fun amountGivesQrCodeOfTheServersLinkOnTheFlippedCard_andSharesIt() {
        mAddMoney("250")
        // The QR card turning visible is the sign that the server's reply has been handled.
        TestBackend.waitUntil { activity.findViewById<View>(R.id.cv_qr_code).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cv_amount).visibility)
        assertEquals("Rs 250", activity.findViewById<TextView>(R.id.tv_amount).text.toString())

        activity.findViewById<Button>(R.id.bt_upi_apps).performClick()
        // nextStartedActivity removes the intent it returns, so the later share check only sees
        // the chooser started after it.
        val link = shadowOf(activity).nextStartedActivity.data.toString()
        assertTrue(link, link.startsWith("upi://pay?pa=") && "am=250.00" in link && user.mobile in link)

        // The ImageView's bitmap is read back and decoded with ZXing, so the drawn QR code must
        // hold exactly the same link the UPI-apps button started.
        val bitmap = (activity.findViewById<ImageView>(R.id.iv_qr_code).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        assertEquals(link, QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text)

        // No OkHttp log line written since sign-in may contain the user's api token.
        assertTrue(TestBackend.httpLog.none { user.token in it })

        // Refused once: sharing again explains why and asks again.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        // With the permission not granted and the rationale flag set, the share item only shows a
        // toast and asks for the permission again.
        shadowOf(activity).clickMenuItem(R.id.action_share)
        assertEquals("Storage permission is needed to share the receipt", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())

        // Once the permission is granted, the same menu item starts a chooser whose wrapped send
        // intent carries a stream Uri.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(activity).clickMenuItem(R.id.action_share)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertNotNull(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun emptyAmountIsRefused_andAZeroAmountGetsTheServersMessage() {
        // The empty amount is refused before any request, which is why the toast is checked with
        // no wait.
        mAddMoney("")
        assertEquals("Please enter amount", ShadowToast.getTextOfLatestToast())

        mAddMoney("0")
        // "0" passes the local check, so the test waits for the toast to change from the local
        // message. The new text is the server's refusal, and the amount card stays on screen.
        TestBackend.waitUntil { ShadowToast.getTextOfLatestToast() != "Please enter amount" }
        assertEquals("Enter a valid amount", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cv_amount).visibility)
    }
}
