/*
 * Builds one Retrofit client for the B2C base URL and offers two requests, agreement and status,
 * each started in viewModelScope. Each request posts the raw JSON body to its own LiveData, or
 * null when the reply is not 2xx, has no body or throws, so observers get exactly one value per
 * call. Callers read the JSON themselves; this class does not look inside it.
 */
package com.pelveria.pay.LeegalityDetails

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonElement
import com.pelveria.pay.BaseURL.BaseURL
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class LeegalityViewModel : ViewModel() {
    /**
     * Level NONE, so the interceptor is attached but logs nothing.
     */
    private val loggingInterceptor = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE)
    /**
     * Connect and read timeouts are 190 seconds each, so a stalled server keeps the caller's
     * progress dialog up that long.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(190, TimeUnit.SECONDS)
        .readTimeout(190, TimeUnit.SECONDS)
        .addInterceptor(loggingInterceptor)
        .build()
    /**
     * The Gson converter gives back an untyped JsonElement, leaving field checks to the observer.
     */
    private val apiInterface = Retrofit.Builder()
        .baseUrl(BaseURL.BASEURL_B2C)
        .addConverterFactory(GsonConverterFactory.create())
        .client(okHttpClient)
        .build().create(LeegalityAPIInterface::class.java)
    /**
     * Kept private and mutable; callers only see the read-only agreementResponse.
     */
    private val mutableAgreementResponse = MutableLiveData<JsonElement?>()

    val agreementResponse: LiveData<JsonElement?>
        get() = mutableAgreementResponse

    fun mGetAgreement(apiToken:String) {
        // viewModelScope cancels the request when the ViewModel is cleared; the
        // CancellationException is an Exception, so the catch below also posts null.
        viewModelScope.launch {
            try {
                val data = apiInterface.mGetLeegalityAgreement(apiToken)

                // A non-2xx status and an empty body both post null, so the observer cannot tell
                // them apart.
                if (data.isSuccessful && data.body() != null) {
                    // postValue works from any thread, but if two values are posted before the
                    // main thread runs, observers receive only the last one.
                    mutableAgreementResponse.postValue(data.body())
                } else {
                    mutableAgreementResponse.postValue(null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                mutableAgreementResponse.postValue(null)
            }
        }
    }

    /**
     * Filled only by mGetStatus, on the same terms as agreementResponse.
     */
    private val mutableLeegalityStatus = MutableLiveData<JsonElement?>()
    val leegalityStatusResponse: LiveData<JsonElement?>
        get() = mutableLeegalityStatus


    /**
     * Non-success and an exception both post null.
     */
    fun mGetStatus(apiToken:String) {
        viewModelScope.launch {
            try {
                val data = apiInterface.mGetLeegalityStatus(apiToken)

                if (data.isSuccessful && data.body() != null) {
                    mutableLeegalityStatus.postValue(data.body())
                } else {
                    mutableLeegalityStatus.postValue(null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                mutableLeegalityStatus.postValue(null)
            }
        }
    }
}
