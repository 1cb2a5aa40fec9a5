/*
 * Runs the members call in viewModelScope and publishes the body through membersResponse. A
 * non-success code or any exception publishes null instead. The activity sees only the read-only
 * LiveData view.
 */
package com.pelveria.pay.MemberDetail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonElement
import com.pelveria.pay.BaseURL.BaseURL
import com.pelveria.pay.MemberDetail.VoucherListDetails.VoucherAPiInterface
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class OutstandingViewModel : ViewModel() {

    /**
     * Built once per ViewModel, so the client lives on through configuration changes along with
     * any call in progress.
     */
    private val apiInterface = Retrofit.Builder().baseUrl(BaseURL.BASEURL_B2C)
        .addConverterFactory(GsonConverterFactory.create())
        .build().create(VoucherAPiInterface::class.java)

    private val mutableMembersResponse = MutableLiveData<JsonElement?>()

    val membersResponse: LiveData<JsonElement?>
        get() = mutableMembersResponse

    fun mGetMembers(apiToken: String) {
        viewModelScope.launch {
            try {
                val data = apiInterface.mGetOutstandingMembers(apiToken)
                // postValue delivers the result to observers on the main thread.
                mutableMembersResponse.postValue(if (data.isSuccessful) data.body() else null)
            } catch (e: Exception) {
                e.printStackTrace()
                mutableMembersResponse.postValue(null)
            }
        }
    }
}
