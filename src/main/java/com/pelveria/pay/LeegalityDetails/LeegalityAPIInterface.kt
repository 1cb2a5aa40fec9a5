/*
 * Declares two Retrofit form POSTs, to the agreement and status endpoints. Each sends only the
 * api_token field and accepts JSON.
 */
package com.pelveria.pay.LeegalityDetails

import com.google.gson.JsonElement
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface LeegalityAPIInterface {
    /** The reply carries agreement_id, documentId and the sign_url to open. */
    @FormUrlEncoded
    @Headers("Accept: application/json", "Content-Type: application/x-www-form-urlencoded")
    @POST("api/leegality/agreement")
    suspend fun mGetLeegalityAgreement(@Field("api_token") apiToken: String): Response<JsonElement>

    /**
     * Returns the reply as an untyped JsonElement inside Response, so the caller checks
     * isSuccessful and reads the fields itself.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json", "Content-Type: application/x-www-form-urlencoded")
    @POST("api/leegality/status")
    suspend fun mGetLeegalityStatus(@Field("api_token") apiToken: String): Response<JsonElement>
}
