/*
 * Retrofit declarations for money transfer, each a form POST that asks for JSON and returns the
 * raw reply. The calls cover sender lookup and registration, beneficiary listing, adding, deleting
 * and account verification, and charges, a transaction OTP and the transaction itself. All but two
 * identify the user with an api_token field. mCheckSenderByAccount and mAddSenderResendOTP send an
 * Authorization header instead.
 */
package com.pelveria.pay.MoneyTransferExapressPay

import com.google.gson.JsonElement
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface APIInterfaceExpressPay {

    /**
     * Latitude and longitude go as text form fields next to the mobile number.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("api/dmt/v1/sender-by-mobile")
    suspend fun mCheckSenderByMobile(
        @Field("api_token") apiToken: String,
        @Field("mobile_number") mobileNumber: String,
        @Field("latitude") latitude: String,
        @Field("longitude") longitude: String
    ): Response<JsonElement>

    /**
     * Retrofit sends the header value exactly as given. Any scheme prefix such as "Bearer " must
     * therefore be part of the argument.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("api/dmt/v1/sender-by-account")
    suspend fun mCheckSenderByAccount(
        @Header("Authorization") authorization: String,
        @Field("account_number") accountNumber: String
    ): Response<JsonElement>

    /**
     * ad1 and ad2 also appear on the confirm calls and on the transaction.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("api/dmt/v1/add-sender")
    suspend fun mAddSender(
        @Field("api_token") apiToken: String,
        @Field("mobile_number") mobileNumber: String,
        @Field("first_name") firstName: String,
        @Field("last_name") lastName: String,
        @Field("aadhaar_number") aadhaar: String,
        @Field("pin_code") pinCode: String,
        @Field("address") address: String,
        @Field("state") state: String,
        @Field("ad1") ad1: String,
        @Field("ad2") ad2: String
    ): Response<JsonElement>

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("api/dmt/v1/sender-resend-otp")
    suspend fun mAddSenderResendOTP(
        @Header("Authorization") authorization: String,
        @Field("mobile_number") mobileNumber: String
    ): Response<JsonElement>

    /**
     * Pairs with mAddSender through the same mobile_number and adds the otp field.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("api/dmt/v1/confirm-sender")
    suspend fun mConfirmAddSender(
        @Field("api_token") apiToken: String,
        @Field("mobile_number") mobileNumber: String,
        @Field("otp") otp: String,
        @Field("ad1") ad1: String,
        @Field("ad2") ad2: String
    ): Response<JsonElement>

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("api/dmt/v1/beneficiary-list")
    suspend fun mGetBeneficiaryList(
        @Field("api_token") apiToken: String,
        @Field("mobile_number") mobileNumber: String,
        @Field("name") name: String
    ): Response<JsonElement>

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("api/dmt/v1/bank-list")
    suspend fun mGetBankList(
        @Field("api_token") apiToken: String
    ): Response<JsonElement>

    /**
     * Its counterpart, mGetConfirmAddBeneficiary, takes the same mobile_number plus the otp.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("api/dmt/v1/add-beneficiary")
    suspend fun mGetAddBeneficiary(
        @Field("api_token") apiToken: String,
        @Field("mobile_number") mobileNumber: String,
        @Field("bank_id") bankId: String,
        @Field("ifsc_code") ifscCode: String,
        @Field("account_number") accountNumber: String,
        @Field("beneficiary_name") beneficiaryName: String
    ): Response<JsonElement>

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("api/dmt/v1/confirm-beneficiary")
    suspend fun mGetConfirmAddBeneficiary(
        @Field("api_token") apiToken: String,
        @Field("mobile_number") mobileNumber: String,
        @Field("otp") otp: String,
        @Field("ad1") ad1: String,
        @Field("ad2") ad2: String
    ): Response<JsonElement>

    /**
     * Deletion is split the same way: mConfirmDeleteBeneficiary sends the otp for the same
     * mobile_number.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("api/dmt/v1/delete-beneficiary")
    suspend fun mDeleteBeneficiary(
        @Field("api_token") apiToken: String,
        @Field("mobile_number") mobileNumber: String,
        @Field("beneficiary_id") beneficiaryId: String
    ): Response<JsonElement>

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("api/dmt/v1/confirm-delete-beneficiary")
    suspend fun mConfirmDeleteBeneficiary(
        @Field("api_token") apiToken: String,
        @Field("mobile_number") mobileNumber: String,
        @Field("otp") otp: String,
        @Field("ad1") ad1: String,
        @Field("ad2") ad2: String
    ): Response<JsonElement>

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("api/dmt/v1/account-verify")
    suspend fun mAccountVerify(
        @Field("api_token") apiToken: String,
        @Field("mobile_number") mobileNumber: String,
        @Field("bank_id") bankId: String,
        @Field("ifsc_code") ifscCode: String,
        @Field("account_number") accountNumber: String,
        @Field("latitude") latitude: String,
        @Field("longitude") longitude: String
    ): Response<JsonElement>

    /**
     * amount is an Int here but a String in mTransaction and mGetCharges. Form encoding sends 500
     * as "500" in both cases.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("api/dmt/v1/transaction-otp")
    suspend fun mGetTransactionOTP(
        @Field("api_token") apiToken: String,
        @Field("mobile_number") mobileNumber: String,
        @Field("beneficiary_id") beneficiaryId: String,
        @Field("account_number") accountNumber: String,
        @Field("ifsc_code") ifscCode: String,
        @Field("channel_id") channelId: String,
        @Field("amount") amount: Int,
        @Field("beneficiary_name") beneficiaryName: String,
        @Field("bank_name") bankName: String,
        @Field("latitude") latitude: String,
        @Field("longitude") longitude: String
    ): Response<JsonElement>

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("api/dmt/v1/transaction")
    suspend fun mTransaction(
        @Field("api_token") apiToken: String,
        @Field("mobile_number") mobileNumber: String,
        @Field("beneficiary_id") beneficiaryId: String,
        @Field("account_number") accountNumber: String,
        @Field("ifsc_code") ifscCode: String,
        @Field("channel_id") channelId: String,
        @Field("amount") amount: String,
        @Field("latitude") latitude: String,
        @Field("longitude") longitude: String,
        @Field("transaction_pin") transactionPin: String,
        @Field("dupplicate_transaction") duplicateTransaction: String,
        @Field("otp") otp: String,
        @Field("ad1") ad1: String,
        @Field("ad2") ad2: String
    ): Response<JsonElement>

    /**
     * The amount is sent as text, for example "500".
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @POST("api/dmt/v1/charges")
    suspend fun mGetCharges(
        @Field("api_token") apiToken: String,
        @Field("amount") amount: String
    ): Response<JsonElement>
}
