/*
 * Sends a sender's biometric KYC data with location through Retrofit and exposes the answer as
 * LiveData. mMakeKyc runs the call in viewModelScope, so the call is cancelled when the ViewModel
 * is cleared, and it posts either the response body or null. A failed HTTP status, an empty body
 * and a thrown exception all post null, so observers cannot tell these apart.
 */
package com.pelveria.pay.MoneyTransferNewV1.SenderKYCDetails

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonElement
import com.pelveria.pay.BaseURL.BaseURL
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class SenderKYCViewModel : ViewModel() {

    /**
     * Connect and read each wait up to 120 seconds, so a stalled request can take minutes before
     * null is posted.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .readTimeout(120, TimeUnit.SECONDS)
        .connectTimeout(120, TimeUnit.SECONDS)
        .build()

    private val apiInterface = Retrofit.Builder()
        .baseUrl(BaseURL.BASEURL_B2C)
        .addConverterFactory(GsonConverterFactory.create())
        .client(okHttpClient).build()
        .create(APIInterfaceSenderKYC::class.java)

    private val mutableKycResponse = MutableLiveData<JsonElement?>()
    val kycResponse: LiveData<JsonElement?>
        get() = mutableKycResponse

    fun mMakeKyc(apiToken: String, mobile: String, biometricData: String, latitude: String, longitude: String) {
        viewModelScope.launch {
            try {
                val data = apiInterface.mMakeSenderKYC(apiToken, mobile, biometricData, latitude, longitude)
                if (data.isSuccessful && data.body() != null) {
                    mutableKycResponse.postValue(data.body())
                } else {
                    mutableKycResponse.postValue(null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                mutableKycResponse.postValue(null)
            }
        }
    }
}
