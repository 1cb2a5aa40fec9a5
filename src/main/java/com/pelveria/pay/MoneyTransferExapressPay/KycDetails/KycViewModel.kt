/*
 * Sends an Aadhaar number, and separately an OTP with its mobile, client and reference IDs, to the
 * B2C API through a Retrofit client that each instance of this view model builds for itself. Each
 * call launches a coroutine in viewModelScope and posts the raw JSON body to its own LiveData. It
 * posts null when the response is unsuccessful, has no body, or throws, so observers must treat
 * null as failure.
 */
package com.pelveria.pay.MoneyTransferExapressPay.KycDetails

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonElement
import com.pelveria.pay.BaseURL.BaseURL
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class KycViewModel : ViewModel() {

    /**
     * Level NONE keeps the interceptor in the chain but logs no request or response data.
     */
    val loggingInterceptor = HttpLoggingInterceptor().setLevel(
        HttpLoggingInterceptor.Level.NONE
    )
    /**
     * A connect or read that passes 90 seconds throws inside the coroutine and ends up as a null
     * post below.
     */
    val okHttp =
        OkHttpClient.Builder().connectTimeout(90, TimeUnit.SECONDS).readTimeout(90, TimeUnit.SECONDS).addInterceptor(loggingInterceptor)
            .build()


    private val apiInterface = Retrofit.Builder().baseUrl(BaseURL.BASEURL_B2C)
        .addConverterFactory(GsonConverterFactory.create())
        .client(okHttp).build().create(KycApiInterface::class.java)

    private val mutableSubmitAadhaarResponse = MutableLiveData<JsonElement>()
    private val mutableSubmitOTPResponse = MutableLiveData<JsonElement>()

    val submitAadhaarResponse: LiveData<JsonElement>
        get() = mutableSubmitAadhaarResponse

    val submitOTPResponse: LiveData<JsonElement>
        get() = mutableSubmitOTPResponse

    fun mSubmitAadhaar(
        apiToken: String,
        aadhaar: String,
    ) {

        // The coroutine belongs to viewModelScope, so it is cancelled when the view model is
        // cleared.
        viewModelScope.launch {
            try {
                val data = apiInterface.mSubmitAadhaar(apiToken, aadhaar)

                if (data.isSuccessful && data.body() != null) {
                    // postValue hands the value to the main thread, so if two replies post before
                    // it runs, observers see only the last one.
                    mutableSubmitAadhaarResponse.postValue(data.body())
                } else {
                    mutableSubmitAadhaarResponse.postValue(null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                mutableSubmitAadhaarResponse.postValue(null)
            }

        }

    }

    fun mSubmitOTP(
        apiToken: String,
        mobile: String,
        aadhaar: String,
        clientId: String,
        referenceId: String,
        otp: String
    ) {

        viewModelScope.launch {
            try {
                val data =
                    apiInterface.mSubmitOTP(apiToken, mobile, aadhaar, clientId, referenceId, otp)

                // A reply counts as a success only with a 2xx status and a non-null body, as in
                // mSubmitAadhaar.
                if (data.isSuccessful && data.body() != null) {
                    mutableSubmitOTPResponse.postValue(data.body())
                } else {
                    mutableSubmitOTPResponse.postValue(null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                mutableSubmitOTPResponse.postValue(null)
            }

        }

    }


}
