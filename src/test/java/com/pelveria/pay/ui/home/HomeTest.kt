/*
 * Tests MainActivity's dashboard against the server: greeting and balances, refreshing on swipe
 * and on resume, expanding and collapsing the service grids, tiles for each role, tile navigation,
 * the add-money popup through to a recorded fund request, commission, sharing, and
 * LoginUtil.decryptAES with HomeFragment's key. Each test signs in with TestBackend, then
 * startHome builds MainActivity and blocks until the wallet text equals the server balance
 * formatted by rs. That is the sign the check-balance reply has been drawn. The server's User
 * objects live for the whole JVM, so a test that changes a balance puts it back in finally.
 */
package com.pelveria.pay.ui.home

import android.content.Intent
import android.os.AsyncTask
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.pelveria.pay.CommingSoonActivity
import com.pelveria.pay.CommissionDetail.CommissionDetails
import com.pelveria.pay.FundRequesDetails.FundRequest
import com.pelveria.pay.LoginUtil
import com.pelveria.pay.MainActivity
import com.pelveria.pay.MemberDetail.OutstandingList
import com.pelveria.pay.MoneyTransferNewV1.SenderDetailTransferV1
import com.pelveria.pay.R
import com.pelveria.pay.SharePrefManager
import com.pelveria.pay.TestBackend
import com.rentetix.aeps.OnboardDetails.Onboard
import common.AppConstants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import stubserver.HomeRoutes
import stubserver.StubServer
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use fetches the SharePrefManager instance again instead of holding one
     * from construction.
     */
    private val prefs get() = SharePrefManager.getInstance(context)!!

    /**
     * Locale.US keeps a dot as the decimal separator whatever the default locale is, e.g. 1234.5
     * gives "₹ 1234.50".
     */
    private fun rs(v: Double) = "₹ " + "%.2f".format(Locale.US, v)

    /** Starts MainActivity and waits for its check-balance reply to be drawn. */
    private fun startHome(user: StubServer.User): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val wallet = controller.get().findViewById<TextView>(R.id.tv_wallet_balance)
        TestBackend.waitUntil { wallet.text.toString() == rs(user.balance) }
        return controller
    }

    private fun grid(activity: MainActivity, id: Int) = activity.findViewById<RecyclerView>(id)

    private fun tile(activity: MainActivity, id: Int, position: Int): View {
        // The RecyclerView creates view holders only after layout, so the test waits until the one
        // at this position exists before returning its itemView.
        TestBackend.waitUntil { grid(activity, id).findViewHolderForAdapterPosition(position) != null }
        return grid(activity, id).findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun dashboardShowsWhatTheLastRefreshSaved() {
        val user = TestBackend.signIn(context)
        startHome(user)
        // The first dashboard waited for the refresh. This second one is read with no wait, so its
        // texts must come from what that refresh saved.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("Hi, Asha \uD83D\uDC4B", activity.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("Shop name : Asha Mobile Point", activity.findViewById<TextView>(R.id.tv_company).text.toString())
        assertEquals(rs(user.balance), activity.findViewById<TextView>(R.id.tv_wallet_balance).text.toString())
        assertEquals(rs(user.aepsBalance), activity.findViewById<TextView>(R.id.tv_aeps_balance).text.toString())
        assertEquals(rs(user.outstanding), activity.findViewById<TextView>(R.id.tv_outstanding_balance).text.toString())
        // Three banner pages, with the page indicator shown.
        assertEquals(3, activity.findViewById<ViewPager2>(R.id.viewPager).adapter!!.itemCount)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.indicator_view).visibility)
        // The retailer token gives the retailer section and hides the distributor one.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_retailer_details).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_distributer).visibility)
    }

    @Test
    fun pullToRefreshAndResumeRedrawBalancesAndTheActionBar() {
        val user = TestBackend.signIn(context)
        val controller = startHome(user)
        val activity = controller.get()
        val wallet = activity.findViewById<TextView>(R.id.tv_wallet_balance)
        assertEquals(3, activity.findViewById<ViewPager2>(R.id.viewPager).adapter!!.itemCount)
        val old = user.balance
        // The server user is shared by every test in the JVM, so the finally block puts the
        // balance back even when an assertion fails.
        try {
            user.balance = old + 100.0
            val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipe)
            // The refresh listener is read from SwipeRefreshLayout's private mListener and called
            // directly, in place of a swipe gesture.
            val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            TestBackend.waitUntil { wallet.text.toString() == rs(old + 100.0) }
            // The refresh also writes the wallet balance into the action bar subtitle and stops
            // the spinner.
            assertEquals(rs(old + 100.0), activity.supportActionBar!!.subtitle.toString())
            assertFalse(swipe.isRefreshing)

            user.balance = old + 200.0
            // Pausing and resuming must fetch again. For example, a balance of 500.0 must now show
            // as "₹ 700.00" in both places.
            controller.pause().resume()
            TestBackend.waitUntil { wallet.text.toString() == rs(old + 200.0) }
            assertEquals(rs(old + 200.0), activity.supportActionBar!!.subtitle.toString())
            // The refresh on resume leaves the services grid collapsed at eight tiles.
            assertEquals(8, grid(activity, R.id.all_services).adapter!!.itemCount)
        } finally {
            user.balance = old
        }
    }

    @Test
    fun leavingTheDashboardBeforeTheBalanceReplyIsQuiet() {
        TestBackend.signIn(context)
        // The check-balance request waits behind this gate until the dashboard is gone.
        val gate = CountDownLatch(1)
        AsyncTask.SERIAL_EXECUTOR.execute { gate.await() }
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy()
        gate.countDown()
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after the
        // earlier tasks, including the request, have finished.
        val replied = CountDownLatch(1)
        AsyncTask.SERIAL_EXECUTOR.execute { replied.countDown() }
        assertTrue(replied.await(10, TimeUnit.SECONDS))
        // Idling the main looper delivers whatever the reply posted to the destroyed dashboard.
        // Anything thrown there fails the test.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun viewAllAndShowLessOfEachGrid() {
        val activity = startHome(TestBackend.signIn(context)).get()
        // Each row holds a toggle id, a grid id, the collapsed item count and the expanded item
        // count. For example, banking goes from 4 to 9 and back.
        for ((button, rv, less, all) in listOf(
            listOf(R.id.tv_view_all, R.id.all_services, 8, 9),
            listOf(R.id.tv_view_all_banking, R.id.rv_banking_service, 4, 9),
            listOf(R.id.tv_view_other, R.id.rv_other, 4, 5))) {
            val toggle = activity.findViewById<TextView>(button)
            assertEquals("View All", toggle.text.toString())
            assertEquals(less, grid(activity, rv).adapter!!.itemCount)
            toggle.performClick()
            assertEquals("Show less", toggle.text.toString())
            assertEquals(all, grid(activity, rv).adapter!!.itemCount)
            toggle.performClick()
            assertEquals(less, grid(activity, rv).adapter!!.itemCount)
        }
    }

    @Test
    fun distributorSeesItsTilesAndOutstandingOpensMembers() {
        // The distributor token saves role id 5, which switches the dashboard to the distributor
        // section.
        val user = TestBackend.signIn(context, StubServer.DISTRIBUTOR_TOKEN)
        startHome(user)
        assertEquals(5, prefs.mGetRoleId())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_retailer_details).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_distributer).visibility)
        assertEquals(3, grid(activity, R.id.rv_distributer_service).adapter!!.itemCount)
        // The third distributor tile, at position 2, opens OutstandingList titled by its
        // service_name extra.
        tile(activity, R.id.rv_distributer_service, 2).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(OutstandingList::class.java.name, next.component!!.className)
        assertEquals("Outstanding balance", next.getStringExtra("service_name"))
    }

    @Test
    fun tilesOpenTheirScreensAndOnboardingStartsFromTheSavedUser() {
        val activity = startHome(TestBackend.signIn(context)).get()
        // The first banking tile opens the money-transfer sender screen.
        tile(activity, R.id.rv_banking_service, 0).performClick()
        var next = shadowOf(activity).nextStartedActivity
        assertEquals(SenderDetailTransferV1::class.java.name, next.component!!.className)
        assertEquals("Money Transfer", next.getStringExtra("service_name"))

        // Before starting Onboard, the third banking tile copies the saved user's name, mobile,
        // PAN and IFSC into the static AppConstants, which the Onboard screen reads.
        tile(activity, R.id.rv_banking_service, 2).performClick()
        assertEquals(Onboard::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("Asha Verma", AppConstants.name)
        assertEquals("9876500001", AppConstants.mobileNumber)
        assertEquals("ABCPV1234K", AppConstants.pan)
        assertEquals("HDFC0000123", AppConstants.ifsc)

        // The first service tile is not built yet, so it opens CommingSoonActivity. That screen
        // takes its title, "Prepaid", from the intent.
        tile(activity, R.id.all_services, 0).performClick()
        next = shadowOf(activity).nextStartedActivity
        assertEquals(CommingSoonActivity::class.java.name, next.component!!.className)
        val soon = Robolectric.buildActivity(CommingSoonActivity::class.java, next).setup().get()
        assertEquals("Prepaid", soon.title.toString())
    }

    @Test
    fun addMoneyPopupLeadsToAFundRequestThatTheServerRecords() {
        val activity = startHome(TestBackend.signIn(context)).get()
        activity.findViewById<View>(R.id.ll_add_money).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        assertEquals("Make fund request", popup.menu.getItem(0).title.toString())
        assertEquals("Add using UPI", popup.menu.getItem(1).title.toString())
        // The popup's listener is called directly with the first item, as a tap on "Make fund
        // request" would do.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(0))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(FundRequest::class.java.name, next.component!!.className)

        val form = Robolectric.buildActivity(FundRequest::class.java, next).setup().get()
        val amount = form.findViewById<EditText>(R.id.ed_amount)
        // Counting first keeps the check independent of fund requests that earlier tests left on
        // the shared server.
        val before = HomeRoutes.fundRequests(TestBackend.server).size
        form.findViewById<Button>(R.id.btn_submit).performClick()
        // Submitting with no amount sets a field error and sends nothing.
        assertEquals("Enter amount", amount.error.toString())
        amount.setText("5000")
        form.findViewById<EditText>(R.id.ed_reference_number).setText("UTR778812")
        form.findViewById<EditText>(R.id.ed_remark).setText("Cash deposit")
        form.findViewById<Button>(R.id.btn_submit).performClick()
        // The form finishes only after the server's reply, so its finishing is the point to read
        // what the server recorded.
        TestBackend.waitUntil { form.isFinishing }
        val recorded = HomeRoutes.fundRequests(TestBackend.server)
        assertEquals(before + 1, recorded.size)
        assertEquals("UTR778812", recorded.last().getString("reference_number"))
        // The success toast contains the id the server gave the new request.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(recorded.last().getString("id")))
    }

    @Test
    fun commissionComingSoonAndShare() {
        val activity = startHome(TestBackend.signIn(context)).get()
        activity.findViewById<View>(R.id.ll_commission).performClick()
        val commission = Robolectric.buildActivity(CommissionDetails::class.java,
            shadowOf(activity).nextStartedActivity).setup().get()
        val sale = prefs.mGetSingleData("today_sale")!!
        // The refresh saved today's sale as digits with exactly two decimals, and the commission
        // screen shows that saved text after "₹ ".
        assertTrue(sale.matches(Regex("\\d+\\.\\d\\d")))
        assertEquals("₹ $sale", commission.findViewById<TextView>(R.id.tv_today_sale).text.toString())
        assertEquals("₹ " + prefs.mGetSingleData("today_profit"),
            commission.findViewById<TextView>(R.id.tv_today_commission).text.toString())

        activity.findViewById<View>(R.id.ll_university).performClick()
        assertEquals(CommingSoonActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // The share card opens a chooser around an ACTION_SEND whose text ends with this app's
        // package id.
        activity.findViewById<View>(R.id.cv_share_1).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("id=" + context.packageName))
    }

    @Test
    fun decryptReadsTheServersDataOnlyWithTheAppsKey() {
        val json = """{"userdetails":{"first_name":"Asha"}}"""
        // The key is read from a HomeFragment that has not been attached, so it does not depend on
        // the fragment's lifecycle.
        val key = HomeFragment().cipherKey
        assertEquals(json, LoginUtil().decryptAES(HomeRoutes.encrypt(json), key))
        // A wrong key and input that is not Base64 both give an empty string instead of an
        // exception.
        assertEquals("", LoginUtil().decryptAES(HomeRoutes.encrypt(json), "ANOTHER_KEY_1234"))
        assertEquals("", LoginUtil().decryptAES("not base64 at all!", key))
    }
}
