package com.pelveria.pay

import android.content.ContentValues
import android.content.Context
import android.os.Looper
import com.pelveria.pay.BaseURL.BaseURL
import com.rentetix.aeps.DbHelper
import common.AppConstants
import org.robolectric.Shadows.shadowOf
import stubserver.AepsRoutes
import stubserver.StubServer
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

/**
 * Runs the stand-in backend once per test JVM, points the app at it, and signs a user in
 * as a signed-in phone would hold it, with the AEPS app key (the sign-in stand-in).
 */
object TestBackend {
    val server: StubServer by lazy { StubServer.start() }

    /** What OkHttp's logging interceptors wrote since the last sign-in (the device log here). */
    val httpLog: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())
    private val okHttpLogger = Logger.getLogger("okhttp3.OkHttpClient").apply {
        addHandler(object : Handler() {
            override fun publish(record: LogRecord) { httpLog.add(record.message) }
            override fun flush() {}
            override fun close() {}
        })
    }

    fun signIn(context: Context, token: String = StubServer.RETAILER_TOKEN): StubServer.User {
        BaseURL.BASEURL = server.baseUrl()
        BaseURL.BASEURL_B2C = server.baseUrl()
        AppConstants.onboardUrl = server.baseUrl() + "api/outlet/v1/outletapi"
        val user = server.users.getValue(token)
        httpLog.clear()
        val prefs = SharePrefManager.getInstance(context)!!
        prefs.mSaveSingleData("api_token", user.token)
        prefs.mSaveSingleData("username", user.username)
        prefs.mSaveSingleData("first_name", user.firstName)
        prefs.mSaveSingleData("name", "${user.firstName} ${user.lastName}")
        prefs.mSaveSingleData("shop_name", user.shopName)
        prefs.mSaveSingleData("role_id", user.roleId.toString())
        // the AEPS sign-in's part: the app key in DbHelper's table
        DbHelper(context).use {
            it.writableDatabase.insert("app_key", null, ContentValues().apply { put("key_value", AepsRoutes.APP_KEY) })
        }
        return user
    }

    /** Idles the main looper until [done] holds (network replies arrive on other threads). */
    fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }
}
