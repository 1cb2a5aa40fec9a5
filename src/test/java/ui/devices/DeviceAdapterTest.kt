/*
 * Robolectric test that opens each of six screens, taps the device picker, chooses the fourth row
 * of the device dialog, and checks that the dialog closes, the picker label reads Morpho and the
 * screen stores com.scl.rdservice.
 */
package ui.devices

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rentetix.aeps.AEPSICICI.AadhaarPay
import com.rentetix.aeps.AEPSICICI.BalaneEnquiry
import com.rentetix.aeps.AEPSICICI.DeviceScreen
import com.rentetix.aeps.AEPSICICI.MiniStatement
import com.rentetix.aeps.AEPSICICI.Withdrawal
import com.rentetix.aeps.KYCDetails.BiomatricVerification
import com.rentetix.aeps.R
import com.rentetix.aeps.aepsnew.AEPSNewService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DeviceAdapterTest {

    @Test
    fun choosingADeviceOnEachScreenSetsItsLabelAndPackage() {
        val screens = listOf(BalaneEnquiry::class.java, MiniStatement::class.java, Withdrawal::class.java,
            AadhaarPay::class.java, BiomatricVerification::class.java, AEPSNewService::class.java)
        for (screen in screens) {
            val activity: Activity = Robolectric.buildActivity(screen).setup().get()
            activity.findViewById<android.view.View>(R.id.rl_select_device).performClick()
            // Runs whatever the click queued on the main looper, so the dialog is shown and its
            // list laid out before it is read.
            shadowOf(Looper.getMainLooper()).idle()
            val dialog = ShadowDialog.getLatestDialog()
            // Gives null for a row not yet laid out, which the !! turns into a failure; position 3
            // is the fourth row.
            dialog.findViewById<RecyclerView>(R.id.recyclerview_devices).findViewHolderForAdapterPosition(3)!!
                .itemView.performClick()
            // The screens keep the choice in different fields, and the cast fails the test for a
            // screen of any other kind.
            val value = when (activity) {
                is DeviceScreen -> activity.deviceValue
                is BiomatricVerification -> activity.deviceValue
                else -> (activity as AEPSNewService).devicePackageName
            }
            // The screen's name is the assertion message, so a failure names the screen.
            assertFalse(screen.simpleName, dialog.isShowing)
            assertEquals(screen.simpleName, "Morpho", activity.findViewById<TextView>(R.id.textview_select_device).text)
            assertEquals(screen.simpleName, "com.scl.rdservice", value)
        }
    }
}
