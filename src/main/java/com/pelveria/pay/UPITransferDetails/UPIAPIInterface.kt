/*
 * Declares the two Retrofit form posts behind paying a UPI id: mGetName checks the id and
 * mUPITransfer sends the money. Both are suspend calls that return the raw Response with a JSON
 * body, so callers run them in a coroutine and check status and message themselves.
 */
package com.pelveria.pay.UPITransferDetails

import com.google.gson.JsonElement
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface UPIAPIInterface {
    /** The reply's name is the holder of the UPI id. */
    @FormUrlEncoded
    @Headers("Accept: application/json", "Content-Type: application/x-www-form-urlencoded")
    @POST("api/upi/verify-name")
    suspend fun mGetName(
        @Field("api_token") apiToken: String,
        @Field("upi_id") upi: String,
        @Field("latitude") latitude: String,
        @Field("longitude") longitude: String
    ): Response<JsonElement>

    /**
     * The name field carries the holder name that mGetName returned. Coordinates go as decimal
     * strings, and UPITransfer sends "0.0" when no location fix has arrived.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json", "Content-Type: application/x-www-form-urlencoded")
    @POST("api/upi/transfer")
    suspend fun mUPITransfer(
        @Field("api_token") apiToken: String,
        @Field("mobile") mobile: String,
        @Field("upi_id") upi: String,
        @Field("name") name: String,
        @Field("amount") amount: String,
        @Field("latitude") latitude: String,
        @Field("longitude") longitude: String
    ): Response<JsonElement>
}
