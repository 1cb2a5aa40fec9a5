/*
 * Robolectric tests of the outstanding-member list and the voucher screens, run against
 * TestBackend after signing in with the distributor token before each test. They cover the member
 * card texts and how the member id is handed on, paging that appends at the bottom and stops after
 * the last page, adding a voucher and reloading on its result, and local versus server validation.
 * They also cover deleting with a reload from the first page and looking up method names. The
 * helpers wait for the first page, read the adapter's currentList, and fill the add form through
 * the date picker and method popup.
 */
package com.pelveria.pay.MemberDetail

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelveria.pay.MemberDetail.VoucherListDetails.VoucherAdapter
import com.pelveria.pay.MemberDetail.VoucherListDetails.VoucherItem
import com.pelveria.pay.MemberDetail.VoucherListDetails.VoucherList
import com.pelveria.pay.R
import com.pelveria.pay.TestBackend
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
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VoucherTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        // Runs before every test, so each screen finds a session holding the distributor token.
        TestBackend.signIn(context, StubServer.DISTRIBUTOR_TOKEN)
    }

    private fun openList(id: String): VoucherList {
        val intent = Intent(context, VoucherList::class.java).putExtra("id", id)
        val activity = Robolectric.buildActivity(VoucherList::class.java, intent).setup().get()
        // setup() returns before the first page arrives, so this waits until rows exist.
        TestBackend.waitUntil { vouchers(activity).isNotEmpty() }
        return activity
    }

    private fun vouchers(activity: VoucherList): List<VoucherItem> =
        (activity.findViewById<RecyclerView>(R.id.rv_voucher_list).adapter as VoucherAdapter).currentList

    /** Scrolls the list to its end and lets the scroll settle, as a fling would. */
    private fun scrollToBottom(activity: VoucherList) {
        val rv = activity.findViewById<RecyclerView>(R.id.rv_voucher_list)
        // itemCount - 1 targets the last row. Callers only get here after openList has waited for
        // rows, so this is not -1.
        rv.smoothScrollToPosition(rv.adapter!!.itemCount - 1)
        // Advances the main looper clock by five seconds, so the smooth scroll can finish and
        // scroll callbacks can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
    }

    @Test
    fun outstandingListShowsMembersAndOpensVouchers() {
        val activity = Robolectric.buildActivity(OutstandingList::class.java).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.rv_member_list)
        // Waits for both members and for row 0 to be laid out, since its view holder is read next.
        TestBackend.waitUntil { rv.adapter!!.itemCount == 2 && rv.findViewHolderForAdapterPosition(0) != null }
        val card = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Shop name : Asha Mobile Point", card.findViewById<TextView>(R.id.tv_name).text.toString())
        // Amounts are shown with two decimals, e.g. 20000.00.
        assertEquals("Refill : 20000.00", card.findViewById<TextView>(R.id.tv_refill).text.toString())
        assertEquals("Debit : 500.00", card.findViewById<TextView>(R.id.tv_debit).text.toString())

        // The first member's voucher button must start VoucherList with id "11" and finish this
        // screen.
        card.findViewById<Button>(R.id.tb_voucher_entry).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(VoucherList::class.java.name, next.component!!.className)
        assertEquals("11", next.getStringExtra("id"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun voucherListLoadsNextPageAtTheBottomAndStopsAtTheLast() {
        val activity = openList("11")
        // The first page holds exactly ten vouchers.
        assertEquals(10, vouchers(activity).size)
        scrollToBottom(activity)
        TestBackend.waitUntil { vouchers(activity).size > 10 }
        val all = vouchers(activity).size
        // The number of distinct ids must equal the size, so the appended page repeated no rows.
        assertEquals(all, vouchers(activity).map { it.id }.distinct().size)

        scrollToBottom(activity)
        // A real-time pause lets any background request return before the looper runs. The size
        // must stay the same, so no page is loaded past the last.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(all, vouchers(activity).size)
    }

    @Test
    fun addVoucherThroughTheMenuReloadsTheList() {
        val list = openList("12")
        shadowOf(list).clickMenuItem(R.id.action_add_voucher)
        // The intent that was started for a result is used both to build AddVoucher and to route
        // its result back.
        val request = shadowOf(list).nextStartedActivityForResult
        val add = Robolectric.buildActivity(AddVoucher::class.java, request.intent).setup().get()
        // Waits for the payment methods to load. The popup must hold seven entries, because
        // fillForm picks index 6.
        TestBackend.waitUntil { add.popupMenu_method!!.menu.size() == 7 }

        fillForm(add, remark = "Cleared cheque")
        add.findViewById<Button>(R.id.bt_add_now).performClick()
        // On success the screen finishes and toasts the server's text.
        TestBackend.waitUntil { add.isFinishing }
        assertEquals("Voucher added successfully", ShadowToast.getTextOfLatestToast())

        val result = shadowOf(add)
        // Passes AddVoucher's result code and data to the list, which must reload with the new
        // voucher first.
        shadowOf(list).receiveResult(request.intent, result.resultCode, result.resultIntent)
        TestBackend.waitUntil { vouchers(list).firstOrNull()?.ref_no == "CHQ-ADD" }
        val added = vouchers(list).first()
        assertEquals("Cheque", added.paymentmethod_name)
        assertEquals("750.00", added.amount)
        // The new voucher must appear exactly once after the reload.
        assertEquals(1, vouchers(list).count { it.ref_no == "CHQ-ADD" })
    }

    @Test
    fun addVoucherRefusesMissingRemarkAndShowsServerFieldError() {
        val intent = Intent(context, AddVoucher::class.java).putExtra("id", "12")
        val add = Robolectric.buildActivity(AddVoucher::class.java, intent).setup().get()
        TestBackend.waitUntil { add.popupMenu_method!!.menu.size() == 7 }

        fillForm(add, remark = "")
        add.findViewById<Button>(R.id.bt_add_now).performClick()
        // The screen catches an empty remark itself with a toast and stays open.
        assertEquals("Please enter remark", ShadowToast.getTextOfLatestToast())
        assertFalse(add.isFinishing)

        // Blank text passes the screen's check; the server names the field.
        add.findViewById<EditText>(R.id.ed_remark).setText("   ")
        add.findViewById<Button>(R.id.bt_add_now).performClick()
        // Waits for the server's exact field message. The screen must stay open after it.
        TestBackend.waitUntil { ShadowToast.getTextOfLatestToast() == "The remarks field is required." }
        assertFalse(add.isFinishing)
    }

    @Test
    fun deleteDialogRemovesTheVoucher_andReloadsFromTheFirstPage() {
        val list = openList("11")
        // Takes the first two vouchers of page one. The second must lead the list after the
        // delete.
        val (item, second) = vouchers(list)
        // Loads a second page first, so a correct reload has to go back to page one.
        scrollToBottom(list)
        TestBackend.waitUntil { vouchers(list).size > 10 }
        // Called directly rather than through a row, then confirmed with the dialog's positive
        // button.
        list.mShowDeleteDialog(item)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits until rows are back and the deleted id is gone.
        TestBackend.waitUntil { vouchers(list).isNotEmpty() && vouchers(list).none { it.id == item.id } }
        assertEquals(second.id, vouchers(list).first().id)
        // The distributor token must not appear in any entry of the HTTP log.
        assertTrue(TestBackend.httpLog.none { StubServer.DISTRIBUTOR_TOKEN in it })
    }

    @Test
    fun methodNamesIncludeCheque() {
        val list = openList("12")
        // Method ids map to names, and an unknown id gives an empty string.
        assertEquals("Cash On Hand", list.mGetMethodName("6"))
        assertEquals("Cheque", list.mGetMethodName("7"))
        assertEquals("", list.mGetMethodName("9"))
    }

    /**
     * Fills every field of AddVoucher; only the remark differs between tests.
     */
    private fun fillForm(add: AddVoucher, remark: String) {
        add.findViewById<android.view.View>(R.id.rl_date).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months are zero-based, so month 4 is May. The screen shows 2024-5-7, without
        // zero padding.
        picker.updateDate(2024, 4, 7)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2024-5-7", add.findViewById<TextView>(R.id.tv_voucher_date).text.toString())

        add.findViewById<android.view.View>(R.id.rl_method).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Index 6 is the seventh and last of the seven methods, and it must be Cheque.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(6))
        assertEquals("Cheque", add.findViewById<TextView>(R.id.tv_method).text.toString())

        // The amount 750 must come back from the server as 750.00.
        add.findViewById<EditText>(R.id.ed_amount).setText("750")
        add.findViewById<EditText>(R.id.ed_reference_no).setText("CHQ-ADD")
        add.findViewById<EditText>(R.id.ed_remark).setText(remark)
    }
}
