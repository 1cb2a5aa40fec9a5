/*
 * Fetches QR code details from the B2C base URL for a given token, mobile number and amount, and
 * publishes the JSON body through qrCodeResponse. The Retrofit client is built once per ViewModel
 * with 120-second connect and read timeouts. Each request runs in viewModelScope. Observers
 * receive null for any failure: a non-success status, an empty body or a thrown exception.
 */
package com.pelveria.pay.UPIAddMoneyDetails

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

class ViewModelUPIAddMoney  : ViewModel(){

    /**
     * Level NONE means the interceptor is attached but logs nothing.
     */
    private val loggingInterceptor = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE)
    private val okhttpClient = OkHttpClient.Builder()
        .connectTimeout(120, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .addInterceptor(loggingInterceptor)
        .build()

    private  val apiInterface: UPIAddMoneyAPIInterface = Retrofit.Builder()
        .baseUrl(BaseURL.BASEURL_B2C)
        .addConverterFactory(GsonConverterFactory.create())
        .client(okhttpClient)
        .build()
        .create(UPIAddMoneyAPIInterface ::class.java)

    /**
     * Written with postValue, which can be called from any thread. If several values are posted
     * before the main thread runs, only the last one is delivered.
     */
    private val mutableqrcoderesponse= MutableLiveData<JsonElement>()
    val qrCodeResponse : LiveData<JsonElement>
        get() = mutableqrcoderesponse


    fun mGetQRCodeDetail(apiToken:String,mobile:String,amount:String){
        viewModelScope.launch {
            try {
                val data=apiInterface.mGetDetail(apiToken,mobile,amount)
                // Both checks are needed because a 2xx response can still carry a null body. Null
                // is what observers treat as failure.
                if(data.isSuccessful&&data.body()!=null){
                    mutableqrcoderesponse.postValue(data.body())
                }else{
                    mutableqrcoderesponse.postValue(null)
                }
            }catch (e: Exception) {
                e.printStackTrace()
                mutableqrcoderesponse.postValue(null)
            }

        }
    }
}
