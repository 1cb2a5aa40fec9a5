/*
 * Retrofit declarations for vouchers: the members with outstanding figures, a paged voucher list,
 * adding, deleting and the payment methods. Each is a form POST carrying api_token and returns the
 * raw JSON reply.
 */
package com.pelveria.pay.MemberDetail.VoucherListDetails

import com.google.gson.JsonElement
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface VoucherAPiInterface {
    @FormUrlEncoded
    @POST("api/voucher/members")
    suspend fun mGetOutstandingMembers(@Field("api_token") apiToken: String): Response<JsonElement>

    /**
     * page is sent as a string field, so callers pass for example "1".
     */
    @FormUrlEncoded
    @POST("api/voucher/list")
    suspend fun mGetVoucherList(
        @Field("api_token") apiToken: String,
        @Field("child_id") child_id: String,
        @Field("page") page: String
    ): Response<JsonElement>

    @FormUrlEncoded
    @POST("api/voucher/delete")
    suspend fun mDeleteVoucher(
        @Field("api_token") apiToken: String,
        @Field("id") id: String
    ): Response<JsonElement>

    /**
     * child_id uses the same field name as the list call. All seven values go as text, amount
     * included.
     */
    @FormUrlEncoded
    @POST("api/voucher/add")
    suspend fun mAddVoucher(
        @Field("api_token") apiToken: String,
        @Field("voucher_date") voucher_date: String,
        @Field("paymentmethod_id") paymentmethod_id: String,
        @Field("amount") amount: String,
        @Field("ref_no") ref_no: String,
        @Field("remarks") remarks: String,
        @Field("child_id") child_id: String
    ): Response<JsonElement>

    @FormUrlEncoded
    @POST("api/voucher/payment-methods")
    suspend fun mGetPaymentMethodId(@Field("api_token") apiToken: String): Response<JsonElement>
}
