/*
 * Two form POSTs for KYC. One sends the aadhaar_number; the other sends the OTP with the mobile,
 * aadhaar, client_id and reference_id values the caller supplies.
 */
package com.pelveria.pay.MoneyTransferExapressPay.KycDetails

import com.google.gson.JsonElement
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface KycApiInterface {

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("api/dmt/v1/kyc/aadhaar")
    suspend fun mSubmitAadhaar(
        @Field("api_token") apiToken: String,
        @Field("aadhaar_number") aadhaar: String
    ): Response<JsonElement>

    /**
     * Kotlin's non-null types make all six arguments mandatory when compiling.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("api/dmt/v1/kyc/otp")
    suspend fun mSubmitOTP(
        @Field("api_token") apiToken: String,
        @Field("mobile_number") mobile: String,
        @Field("aadhaar_number") aadhaar: String,
        @Field("client_id") clientId: String,
        @Field("reference_id") referenceId: String,
        @Field("otp") otp: String
    ): Response<JsonElement>
}
