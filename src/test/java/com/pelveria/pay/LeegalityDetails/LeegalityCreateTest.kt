/*
 * A Robolectric test that drives the agreement screen against TestBackend. Proceeding must open a
 * sign URL in Chrome and finish the screen, and the token must never appear in the logged HTTP
 * traffic. Without Chrome, the screen must fire a plain view intent with the same URL. Reading
 * that URL moves the agreement status from pending to signed, and a later attempt must be refused
 * with a toast.
 */
package com.pelveria.pay.LeegalityDetails

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.widget.Button
import android.widget.EditText
import com.pelveria.pay.R
import com.pelveria.pay.TestBackend
import java.net.URL
import org.json.JSONObject
import org.junit.Assert.assertEquals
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
class LeegalityCreateTest {
    @Test
    fun proceedingOpensTheSignUrl_whichSignsTheAgreement() {
        val user = TestBackend.signIn(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(LeegalityCreate::class.java).setup().get()
        // The signed-in user's mobile must be pre-filled on the screen.
        assertEquals(user.mobile, activity.findViewById<EditText>(R.id.tv_mobile).text.toString())

        activity.findViewById<Button>(R.id.bt_proceed).performClick()
        TestBackend.waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val tab = shadowOf(activity).nextStartedActivity
        assertEquals("com.android.chrome", tab.`package`)
        assertTrue(activity.isFinishing)
        // No entry of the backend's HTTP log may contain the token's text.
        assertTrue(TestBackend.httpLog.none { user.token in it })

        // Without Chrome the page opens in the browser the phone has.
        val app = RuntimeEnvironment.getApplication()
        // With checkActivities on, startActivity throws for intents that no registered activity
        // resolves, so Chrome's absence becomes real and the screen must fall back.
        shadowOf(app).checkActivities(true)
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        // Registers a default-category ACTION_VIEW filter for the http scheme, so a generic view
        // intent has somewhere to resolve.
        shadowOf(app.packageManager).addIntentFilterForActivity(browser,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http") })
        val noChrome = Robolectric.buildActivity(LeegalityCreate::class.java).setup().get()
        noChrome.findViewById<Button>(R.id.bt_proceed).performClick()
        TestBackend.waitUntil { shadowOf(noChrome).peekNextStartedActivity() != null }
        val other = shadowOf(noChrome).nextStartedActivity
        // A null package means the fallback intent is not pinned to any browser. Its URL must
        // equal the one sent to Chrome.
        assertNull(other.`package`)
        assertEquals(tab.data, other.data)

        val viewModel = LeegalityViewModel()
        // Each call waits for a new value object, compared by identity with !==, so an identical
        // reply still counts as fresh.
        fun status(): String {
            val before = viewModel.leegalityStatusResponse.value
            viewModel.mGetStatus(user.token)
            TestBackend.waitUntil { viewModel.leegalityStatusResponse.value !== before }
            return JSONObject(viewModel.leegalityStatusResponse.value.toString()).getString("agreement_status")
        }
        assertEquals("pending", status())
        // Reading the sign URL over HTTP is what moves this backend's agreement to signed.
        URL(tab.data.toString()).readText()
        assertEquals("signed", status())

        val again = Robolectric.buildActivity(LeegalityCreate::class.java).setup().get()
        again.findViewById<Button>(R.id.bt_proceed).performClick()
        // Waits for any toast to appear; the assertion then requires the exact refusal text.
        TestBackend.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Agreement already signed", ShadowToast.getTextOfLatestToast())
    }
}
