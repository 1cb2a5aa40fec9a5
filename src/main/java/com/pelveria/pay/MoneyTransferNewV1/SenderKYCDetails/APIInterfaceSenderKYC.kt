/*
 * Declares the Retrofit call that posts a sender's biometric KYC form to the remitter KYC
 * endpoint, returning the raw HTTP response with an untyped JSON body for the caller to inspect.
 */
package com.pelveria.pay.MoneyTransferNewV1.SenderKYCDetails

import com.google.gson.JsonElement
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface APIInterfaceSenderKYC {
    @FormUrlEncoded
    @Headers("Accept: application/json", "Content-Type: application/x-www-form-urlencoded")
    @POST("api/dmt/v1/remitter-kyc")
    suspend fun mMakeSenderKYC(
        @Field("api_token") apiToken: String,
        @Field("mobile_number") mobileNumber: String,
        @Field("BiometricData") BiometricData: String,
        @Field("latitude") latitude: String,
        @Field("longitude") longitude: String
    ): Response<JsonElement>

}
