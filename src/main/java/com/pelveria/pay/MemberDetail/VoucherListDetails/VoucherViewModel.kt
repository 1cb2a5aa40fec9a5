/*
 * Backs a voucher screen with four network calls: a paged voucher list for a child, delete, add,
 * and payment methods. Each public method launches a coroutine in viewModelScope, awaits a
 * Retrofit response, and posts either its body or null to that call's own LiveData, which the UI
 * reads through a read-only property. No call order is required, but overlapping calls to the same
 * method run independently, so their posts may arrive in either order and the later one wins.
 */
package com.pelveria.pay.MemberDetail.VoucherListDetails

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

class VoucherViewModel : ViewModel() {

    /**
     * At level NONE the interceptor is attached but logs nothing.
     */
    private val loggingInterceptor =
        HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE)
    /**
     * Connect and read each wait up to 180 seconds, so a stalled server leaves the coroutine
     * pending that long before the catch branch posts null.
     */
    private val okHttpClient =
        okhttp3.OkHttpClient.Builder().readTimeout(180L, TimeUnit.SECONDS)
            .connectTimeout(180L, TimeUnit.SECONDS).addInterceptor(loggingInterceptor).build()

    /**
     * Built once per ViewModel; all four methods share this interface and client, and Gson parses
     * each body into a JsonElement.
     */
    private val apiInterface = Retrofit.Builder().baseUrl(BaseURL.BASEURL_B2C)
        .addConverterFactory(GsonConverterFactory.create())
        .client(okHttpClient)
        .build().create(VoucherAPiInterface::class.java)

    private val mutableReponse = MutableLiveData<JsonElement>()

    /**
     * Observers get a read-only view; the other three results follow the same pattern.
     */
    val voucherListResponse: LiveData<JsonElement>
        get() = mutableReponse

    /**
     * A posted null covers both an unsuccessful or empty response and any thrown exception, so
     * observers cannot tell them apart.
     */
    fun mGetList(apiToken: String, child_id: String, page: String) {
        viewModelScope.launch() {
            try {
                val data = apiInterface.mGetVoucherList(apiToken, child_id, page)

                if (data.isSuccessful && data.body() != null) {
                    // postValue hands the value to the main thread; if several posts land before
                    // it runs, observers receive only the last.
                    mutableReponse.postValue(data.body())
                } else {
                    mutableReponse.postValue(null)
                }

            } catch (e: Exception) {
                // This also catches the CancellationException raised when viewModelScope is
                // cancelled, so clearing the ViewModel mid-request posts null too.
                e.printStackTrace()
                mutableReponse.postValue(null)
            }
        }

    }


    private val mutableDeleteResponse = MutableLiveData<JsonElement>()

    val deleteResponse: LiveData<JsonElement>
        get() = mutableDeleteResponse

    fun mDeleteVoucher(apiToken: String, id: String) {
        viewModelScope.launch() {
            try {
                val data = apiInterface.mDeleteVoucher(apiToken, id)

                if (data.isSuccessful && data.body() != null) {
                    mutableDeleteResponse.postValue(data.body())
                } else {
                    mutableDeleteResponse.postValue(null)
                }

            } catch (e: Exception) {
                e.printStackTrace()
                mutableDeleteResponse.postValue(null)
            }
        }

    }

    private val mutableAddResponse = MutableLiveData<JsonElement>()

    val addResponse: LiveData<JsonElement>
        get() = mutableAddResponse

    /**
     * Every argument is sent exactly as given; the date and amount are neither checked nor
     * formatted here.
     */
    fun mAddVoucher(
        apiToken: String,
        voucher_date: String,
        paymentmethod_id: String,
        amount: String,
        ref_no: String,
        remarks: String,
        child_id: String
    ) {
        viewModelScope.launch() {
            try {
                val data = apiInterface.mAddVoucher(
                    apiToken,
                    voucher_date,
                    paymentmethod_id,
                    amount,
                    ref_no,
                    remarks,
                    child_id
                )

                if (data.isSuccessful && data.body() != null) {
                    mutableAddResponse.postValue(data.body())
                } else {
                    mutableAddResponse.postValue(null)
                }

            } catch (e: Exception) {
                e.printStackTrace()
                mutableAddResponse.postValue(null)
            }
        }

    }

    private val mutableMethodResponse = MutableLiveData<JsonElement>()

    val methodResponse: LiveData<JsonElement>
        get() = mutableMethodResponse

    fun mGetMethod(apiToken: String) {
        viewModelScope.launch() {
            try {
                val data = apiInterface.mGetPaymentMethodId(apiToken)

                if (data.isSuccessful && data.body() != null) {
                    mutableMethodResponse.postValue(data.body())
                } else {
                    mutableMethodResponse.postValue(null)
                }

            } catch (e: Exception) {
                e.printStackTrace()
                mutableMethodResponse.postValue(null)
            }
        }

    }

}
