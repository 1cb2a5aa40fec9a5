/*
 * Calls the KYC view model, the express-pay transfer view model and the status-list API directly,
 * then checks both the JSON that comes back and the state held in TransferRoutes. Each instance
 * signs a user in and registers a confirmed sender under a fresh mobile before any test runs. That
 * sender gives the Aadhaar OTP step a record to mark as KYC-done.
 */
package com.pelveria.pay.MoneyTransferExapressPay

import com.google.gson.JsonElement
import com.pelveria.pay.AllTransactionDetail.APIService
import com.pelveria.pay.BaseURL.BaseURL
import com.pelveria.pay.MoneyTransferExapressPay.KycDetails.KycViewModel
import com.pelveria.pay.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import stubserver.TransferRoutes
import kotlin.random.Random

/** The public calls that no screen makes: Aadhaar KYC and its OTP, account verification, the status list. */
@RunWith(RobolectricTestRunner::class)
class PublicCallsTest {
    private val user = TestBackend.signIn(RuntimeEnvironment.getApplication())
    /**
     * "8" plus a number from 100000000 to 999999998 gives a ten-digit mobile that is unlikely to
     * clash with senders other tests left in TransferRoutes.senders.
     */
    private val mobile = "8" + Random.nextInt(100_000_000, 999_999_999)

    init {
        TransferRoutes.senders[mobile] = TransferRoutes.Sender(mobile, "Lata", "Rao", "123456789012", "560001", "MG Road", "Karnataka")
            .apply { confirmed = true }
    }

    /**
     * Returns the first non-null value read once the wait ends; the !! throws if the value is
     * still null.
     */
    private fun <T> await(read: () -> T?): T {
        TestBackend.waitUntil { read() != null }
        return read()!!
    }

    private fun JsonElement.text(key: String) = asJsonObject.get(key).asString

    @Test
    fun aadhaarKycSendsAnOtpAndTheOtpCompletesTheKyc_aShortAadhaarIsRefused() {
        val kyc = KycViewModel()
        kyc.mSubmitAadhaar(user.token, "12345678901")
        assertEquals("Invalid aadhaar number", await { kyc.submitAadhaarResponse.value }.text("message"))

        kyc.mSubmitAadhaar(user.token, "123456789012")
        // await cannot be used here because the response already holds the non-null refusal, so
        // the wait is on its status turning "success".
        TestBackend.waitUntil { kyc.submitAadhaarResponse.value?.text("status") == "success" }
        val data = kyc.submitAadhaarResponse.value!!.asJsonObject.getAsJsonObject("data")
        val clientId = data.get("client_id").asString
        val referenceId = data.get("reference_id").asString
        // The OTP is read from the backend's record for this client_id, so the test never has to
        // guess it.
        val otp = TransferRoutes.aadhaarOtps[clientId]!!.otp

        kyc.mSubmitOTP(user.token, mobile, "123456789012", clientId, referenceId, otp)
        assertEquals("KYC completed", await { kyc.submitOTPResponse.value }.text("message"))
        assertEquals(true, TransferRoutes.senders[mobile]!!.kyc)
    }

    @Test
    fun accountVerificationNamesTheHolderAndChargesTheFee() {
        val model = TransferViewModelExpressPay()
        val before = user.balance
        model.mVerifyAccount(user.token, mobile, "1", "HDFC0001234", "50100234567891", "28.6", "77.2")
        assertEquals("Meena Sharma", await { model.verifyResponse.value }.text("beneficiary_name"))
        // The fee is compared as a double with a 0.001 tolerance.
        assertEquals(before - TransferRoutes.VERIFY_FEE, user.balance, 0.001)
    }

    @Test
    fun statusTypesComeFromTheServer() {
        val api = Retrofit.Builder().baseUrl(BaseURL.BASEURL_B2C).addConverterFactory(GsonConverterFactory.create())
            .build().create(APIService::class.java)
        // getStatusList is called inside runBlocking because it is a suspend function.
        val types = runBlocking { api.getStatusList(user.token) }.status
        assertEquals(listOf("Success", "Pending", "Failure", "Refunded"), types.map { it.status })
    }
}
