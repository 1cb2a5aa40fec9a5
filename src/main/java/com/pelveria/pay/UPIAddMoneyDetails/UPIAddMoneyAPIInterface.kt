/*
 * Declares the Retrofit call that posts api_token, mobile and amount as a form to
 * api/upi/add-money-qr. The suspend call returns the raw Response, so the caller runs it in a
 * coroutine, checks success and parses the JSON body itself.
 */
package com.pelveria.pay.UPIAddMoneyDetails

import com.google.gson.JsonElement
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface UPIAddMoneyAPIInterface {
    /** The reply's upi_string is the upi://pay link that the QR code shows. */
    @FormUrlEncoded
    @Headers("Accept: application/json", "Content-Type: application/x-www-form-urlencoded")
    @POST("api/upi/add-money-qr")
    suspend fun mGetDetail(
        @Field("api_token") apiToken: String,
        @Field("mobile") mobile: String,
        @Field("amount") amount: String
    ): Response<JsonElement>
}
