/*
 * Runs two UPI requests, a name lookup for a UPI id and a money transfer, through one Retrofit
 * client built on BaseURL.BASEURL_B2C. Each call is launched in viewModelScope, so it is cancelled
 * when the ViewModel is cleared. Results reach observers through separate LiveData streams. A
 * JsonElement means success, while null stands for an HTTP error, an empty body or a thrown
 * exception, so observers must handle null. The two calls share no state besides the client and
 * can run in any order.
 */
package com.pelveria.pay.UPITransferDetails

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

class ViewModelUPITransfer : ViewModel() {

    // API CLIENT
    private val loggingInterceptor = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE)
    /**
     * Connect and read each wait up to 120 seconds, and the interceptor's level is NONE, so it
     * logs nothing.
     */
    private val okhttpClient = OkHttpClient.Builder()
        .connectTimeout(120, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .addInterceptor(loggingInterceptor)
        .build()

    // API INTERFACE
    private val apiInterface = Retrofit.Builder()
        .baseUrl(BaseURL.BASEURL_B2C)
        .addConverterFactory(GsonConverterFactory.create())
        .client(okhttpClient)
        .build().create(UPIAPIInterface::class.java)

    // VERIFICATION MUTABLE RESPONSE
    private val verifyMutableRespose = MutableLiveData<JsonElement>()
    /**
     * Only this class can post to it; observers see the latest lookup result, or null when the
     * lookup failed.
     */
    val verifyResponse : LiveData<JsonElement>
        get() = verifyMutableRespose


    // VERIFICATION API CALL
    fun mVerifyUPIName(apiToken: String, upi: String, latitude: String, longitude: String){

        viewModelScope.launch {
            try {
                var data = apiInterface.mGetName(apiToken, upi, latitude, longitude)
                // A successful status with an empty body is treated like a non-2xx reply, and both
                // post null.
                if (data.isSuccessful && data.body() != null){
                    verifyMutableRespose.postValue(data.body())
                }else{
                    verifyMutableRespose.postValue(null)
                }
            }catch (e: Exception){
                e.printStackTrace()
                // Posting null here means the observer still gets a result after a network or
                // parsing error.
                verifyMutableRespose.postValue(null)
            }
        }

    }


    // TRANSFER MUTABLE RESPONSE
    private val transferMutableResponse = MutableLiveData<JsonElement>()
    val transferResponse : LiveData<JsonElement>
        get() = transferMutableResponse


    // TRANSFER API CALL
    fun mTransferNow(apiToken: String, mobile: String, upi: String, name: String, amount: String, latitude: String, longitude: String){

        viewModelScope.launch {
            try {
                var data = apiInterface.mUPITransfer(apiToken, mobile, upi, name, amount, latitude, longitude)

                // Uses the same success rule as the lookup: a 2xx status with a non-null body,
                // otherwise null.
                if (data.isSuccessful && data.body() != null){
                    transferMutableResponse.postValue(data.body())
                }else{
                    transferMutableResponse.postValue(null)
                }

            }catch (e: Exception){
                e.printStackTrace()
                transferMutableResponse.postValue(null)
            }
        }
    }


}
