/*
 * Drives the beneficiary list, add-beneficiary and transfer screens under Robolectric, with each
 * sender's beneficiaries kept as JSON objects in TransferRoutes.senders. Each test builds a
 * confirmed sender with sender(), opens the list with openList() and acts on rows that row() has
 * laid out. OTP steps find the open dialog through otpDialog() and read the expected code from
 * BeneficiaryRoutes.lastOtp, so a resend has to happen before a fresh code is read. The tests
 * assert on the screens, on the stored copy of the sender and on the signed-in user's balance.
 */
package com.pelveria.pay.MoneyTransferNewV1

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.pelveria.pay.MoneyTransferNewV1.bankdetailsquicktransfer.BankListBottomSheetDialogFragmentTransferNewV1
import com.pelveria.pay.BaseURL.BaseURL
import com.pelveria.pay.R
import com.pelveria.pay.TestBackend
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.BeneficiaryRoutes
import stubserver.StubServer
import stubserver.TransferRoutes
import java.net.ServerSocket

/** The beneficiary list, adding one with the bank sheet, and a transfer. */
@RunWith(RobolectricTestRunner::class)
class BeneficiaryTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set in setUp before each test; transferDebitsTheWallet reads the wallet balance from it.
     */
    private lateinit var user: StubServer.User

    @Before
    fun setUp() {
        user = TestBackend.signIn(app)
    }

    /** A registered sender with the given beneficiaries (account, name, bank, IFSC, verified), each with its own mobile. */
    private fun sender(mobile: String, vararg beneficiaries: List<String>): TransferRoutes.Sender {
        // The sender is put straight into the backend map, so no registration screen runs. Each
        // beneficiary gets id and beneficiary_id 900 plus its index and a mobile ending in that
        // index, so the second one gets 901 and 9811000001.
        val sender = TransferRoutes.Sender(mobile, "Kiran", "Das", "123412341234", "110001", "Main road", "Delhi")
        sender.confirmed = true
        beneficiaries.forEachIndexed { i, b ->
            sender.beneficiaries.add(JSONObject().put("id", 900 + i).put("beneficiary_id", 900 + i)
                .put("account_number", b[0]).put("beneficiary_name", b[1]).put("bank_name", b[2])
                .put("ifsc_code", b[3]).put("is_verify", b[4]).put("mobile_number", "981100000$i").put("status_id", 1))
        }
        TransferRoutes.senders[mobile] = sender
        return sender
    }

    private fun openList(mobile: String): BeneficiaryList {
        val intent = Intent(app, BeneficiaryList::class.java).putExtra("name", "Kiran Das")
            .putExtra("mobile", mobile).putExtra("limit", "25000.00").putExtra("service_name", "Money Transfer")
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(BeneficiaryList::class.java, intent).setup().get()
    }

    /** Row [i] of a list, laid out so that its views can be clicked. */
    private fun RecyclerView.row(i: Int): View {
        // Exact 1080 by 4000 specs and a layout make the RecyclerView bind its rows. Without them,
        // findViewHolderForAdapterPosition returns null and the !! throws. A row that falls below
        // the 4000-pixel height is not bound either.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Picks the most recent dialog that is still showing and contains the OTP field. Dismissed
     * dialogs are skipped, so null means no OTP dialog is open.
     */
    private fun otpDialog(): Dialog? =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.edittext_otp) != null }

    private fun submitOtp(otp: String) {
        // Throws if no OTP dialog is showing, so every caller waits for one first.
        val dialog = otpDialog()!!
        dialog.findViewById<EditText>(R.id.edittext_otp).setText(otp)
        dialog.findViewById<Button>(R.id.button_submit).performClick()
    }

    @Test
    fun listFiltersAndDeletesThroughOtp() {
        val sender = sender("9000000001", listOf("50100234567891", "Meena Sharma", "HDFC Bank", "HDFC0001234", "1"),
            listOf("31245678901", "Arjun Singh", "State Bank of India", "SBIN0004567", "1"))
        val activity = openList(sender.mobile)
        val rv = activity.lv_beneficiary
        // The adapter fills only after the backend answers, so the count is waited for rather than
        // read at once.
        TestBackend.waitUntil { rv.adapter!!.itemCount == 2 }
        assertEquals("Mobile : 9000000001", activity.tv_mobile.text.toString())

        // Lowercase "hdfc" still keeps the HDFC Bank row, so the filter ignores case.
        activity.ed_search.setText("hdfc")
        TestBackend.waitUntil { rv.adapter!!.itemCount == 1 }
        assertEquals("Meena Sharma", rv.row(0).findViewById<TextView>(R.id.tv_name).text.toString())
        activity.ed_search.setText("")
        TestBackend.waitUntil { rv.adapter!!.itemCount == 2 }

        // With the search cleared, the rows are back in their first order, so row 1 is Arjun
        // Singh, the one deleted here.
        rv.row(1).findViewById<Button>(R.id.bt_delete).performClick()
        TestBackend.waitUntil { otpDialog() != null }
        // Rule: a wrong OTP keeps the dialog and the beneficiary.
        submitOtp("000000".takeIf { it != BeneficiaryRoutes.lastOtp } ?: "111111")
        // The code submitted above is "000000" unless that is the live OTP, in which case it is
        // "111111", so it can never match.
        TestBackend.waitUntil { ShadowToast.getTextOfLatestToast() == "Invalid OTP" }
        assertTrue(otpDialog() != null)
        // The backend still holds both beneficiaries after the refused code.
        assertEquals(2, sender.beneficiaries.size)

        // Rule: a resend asks the sender's OTP again.
        resend()
        // lastOtp now holds the code sent by the resend.
        submitOtp(BeneficiaryRoutes.lastOtp)
        TestBackend.waitUntil { otpDialog() == null && rv.adapter!!.itemCount == 1 }
        // Only the row that was not deleted remains in the backend.
        assertEquals(listOf("Meena Sharma"), sender.beneficiaries.map { it.getString("beneficiary_name") })

        // The last one deleted leaves the list empty.
        rv.row(0).findViewById<Button>(R.id.bt_delete).performClick()
        TestBackend.waitUntil { otpDialog() != null }
        submitOtp(BeneficiaryRoutes.lastOtp)
        // Both conditions are waited on together: the dialog must close and the list must reload
        // with zero rows.
        TestBackend.waitUntil { otpDialog() == null && rv.adapter!!.itemCount == 0 }
        assertTrue(sender.beneficiaries.isEmpty())
    }

    /**
     * Clicks resend on the open dialog, then waits until a different dialog instance is showing.
     * The identity check (!==) stops the first dialog, if still open, from ending the wait.
     */
    private fun resend() {
        val first = otpDialog()!!
        first.findViewById<TextView>(R.id.textview_resend_otp).performClick()
        TestBackend.waitUntil { otpDialog() != null && otpDialog() !== first }
    }

    @Test
    fun verifyGoesThroughOtp() {
        val sender = sender("9000000002", listOf("31245678901", "Arjun Singh", "State Bank of India", "SBIN0004567", "0"))
        val rv = openList(sender.mobile).lv_beneficiary
        TestBackend.waitUntil { rv.adapter!!.itemCount == 1 }
        val verify = rv.row(0).findViewById<Button>(R.id.bt_verify)
        // is_verify "0" makes the verify button visible on the row.
        assertEquals(View.VISIBLE, verify.visibility)

        verify.performClick()
        TestBackend.waitUntil { otpDialog() != null }
        resend()
        submitOtp(BeneficiaryRoutes.lastOtp)
        // The backend's row flips is_verify to "1" once the OTP is accepted.
        TestBackend.waitUntil { otpDialog() == null && sender.beneficiaries[0].getString("is_verify") == "1" }
        // row() is called inside the wait, so each check lays the list out again with the
        // refreshed data.
        TestBackend.waitUntil { rv.row(0).findViewById<Button>(R.id.bt_verify).visibility == View.GONE }
    }

    @Test
    fun addBeneficiaryWithBankSheetAndOtp() {
        val sender = sender("9000000003")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val list = openList(sender.mobile)
        list.fab_add.performClick()
        // The add screen is built from the intent the list started when its add button was
        // clicked.
        val add = Robolectric.buildActivity(AddBeneficiaryTransferNewV1::class.java,
            shadowOf(list).nextStartedActivity).setup().get()

        add.bt_add.performClick()
        // Clicking add before a bank is chosen is refused with this toast, read at once without a
        // wait.
        assertEquals("Please select bank", ShadowToast.getTextOfLatestToast())

        add.tv_bank_name.performClick()
        // Idling the main looper lets the sheet's fragment transaction run, so it can be found by
        // its "bank_list" tag.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = add.supportFragmentManager.findFragmentByTag("bank_list") as BankListBottomSheetDialogFragmentTransferNewV1
        // The sheet lists every bank in BeneficiaryRoutes.banks once the backend answers.
        TestBackend.waitUntil { sheet.adapter.itemCount == BeneficiaryRoutes.banks.size }
        sheet.edittext_search.setText("hdfc")
        TestBackend.waitUntil { sheet.adapter.itemCount == 1 }
        sheet.recyclerview_bank_list.row(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Picking a bank leaves the sheet's bank list LiveData with no observers.
        assertFalse(sheet.viewModel.bankListResponse.hasObservers())
        assertEquals("HDFC Bank", add.tv_bank_name.text.toString())
        // Picking a bank fills both the bank name and its IFSC.
        assertEquals("HDFC0001234", add.ed_ifsc.text.toString())

        // A second opening in the same screen shows each bank once, and the search filters them.
        add.tv_bank_name.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val again = add.supportFragmentManager.findFragmentByTag("bank_list") as BankListBottomSheetDialogFragmentTransferNewV1
        // Compared at once with no wait: the count must already equal the bank list size, with no
        // duplicates.
        assertEquals(BeneficiaryRoutes.banks.size, again.adapter.itemCount)
        again.edittext_search.setText("hdfc")
        TestBackend.waitUntil { again.adapter.itemCount == 1 }
        again.recyclerview_bank_list.row(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        add.ed_account_number.setText("50100234567891")
        add.ed_beneficiary_name.setText("Meena Sharma")
        add.bt_add.performClick()
        TestBackend.waitUntil { otpDialog() != null }
        // Nothing is stored until the OTP is accepted.
        assertTrue(sender.beneficiaries.isEmpty())
        submitOtp(BeneficiaryRoutes.lastOtp)
        // The add screen finishes after the accepted OTP. The backend then holds exactly one
        // beneficiary, and single() throws on zero or more than one.
        TestBackend.waitUntil { add.isFinishing }
        assertEquals("HDFC Bank", sender.beneficiaries.single().getString("bank_name"))
    }

    @Test
    fun transferDebitsTheWallet() {
        val sender = sender("9000000004", listOf("50100234567891", "Meena Sharma", "HDFC Bank", "HDFC0001234", "1"))
        val list = openList(sender.mobile)
        TestBackend.waitUntil { list.lv_beneficiary.adapter!!.itemCount == 1 }
        list.lv_beneficiary.row(0).findViewById<Button>(R.id.bt_transfer).performClick()
        // The intent started by the transfer button is reused for two transfer screens.
        val next = shadowOf(list).nextStartedActivity

        // Rule: charges that cannot be asked say so.
        BaseURL.BASEURL_B2C = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"
        val offline = Robolectric.buildActivity(TransferNowNewV1::class.java, next).setup().get()
        // The backend address is restored right after the offline screen is built, so the second
        // screen made from the same intent reaches the backend.
        BaseURL.BASEURL_B2C = TestBackend.server.baseUrl()
        offline.ed_amount.setText("1000")
        offline.bt_proceed.performClick()
        TestBackend.waitUntil { ShadowToast.getTextOfLatestToast() == "Server not responding" }

        val transfer = Robolectric.buildActivity(TransferNowNewV1::class.java, next).setup().get()
        val before = user.balance

        transfer.bt_proceed.performClick()
        // An empty amount is refused with a toast that is read at once, with no wait.
        assertEquals("Please enter amount", ShadowToast.getTextOfLatestToast())
        transfer.ed_amount.setText("1000")
        transfer.bt_proceed.performClick()
        TestBackend.waitUntil { transfer.ll_otp.visibility == View.VISIBLE }
        // The OTP section shows only after the charges come back; for an amount of 1000 they end
        // with 10.00.
        assertTrue(transfer.tv_charges.text.endsWith("10.00"))

        transfer.ed_otp.setText(BeneficiaryRoutes.lastOtp)
        transfer.ed_pin.setText("0000")
        transfer.bt_transfer.performClick()
        TestBackend.waitUntil { ShadowToast.getTextOfLatestToast() == "Invalid transaction PIN" }
        // A wrong PIN leaves the balance exactly as it was.
        assertEquals(before, user.balance, 0.001)

        transfer.ed_pin.setText(BeneficiaryRoutes.TRANSACTION_PIN)
        transfer.bt_transfer.performClick()
        TestBackend.waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        val result = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(result.findViewById<TextView>(android.R.id.message)!!.text.startsWith("Transaction successful"))
        // The wallet is debited 1000 plus the 10.00 charge, 1010 in all.
        assertEquals(before - 1010.0, user.balance, 0.001)
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Pressing the dialog's positive button and idling the looper finishes the transfer
        // screen.
        assertTrue(transfer.isFinishing)
        // The sender's limit ends 1000 below the 25000.00 passed to the list.
        assertEquals(24000.0, sender.limit, 0.001)
    }
}
