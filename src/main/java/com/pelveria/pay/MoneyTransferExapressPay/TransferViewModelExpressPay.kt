/*
 * Fetches and submits sender, beneficiary, bank, account-check, charge and transfer data over one
 * Retrofit client, and hands each result to the UI through LiveData. Each public method launches a
 * coroutine in viewModelScope and awaits one suspend call on the API interface. It then posts
 * either the response body or null to its own MutableLiveData, which the UI reads through the
 * matching read-only property. A null always stands for a non-2xx status, a missing body or a
 * caught exception, and these cases cannot be told apart from the value. The class keeps no state
 * between calls beyond the last value in each LiveData, so it enforces no order between calls.
 */
package com.pelveria.pay.MoneyTransferExapressPay

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonElement
import com.pelveria.pay.BaseURL.BaseURL
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Builds one OkHttp client and one Retrofit interface for its whole lifetime. Every coroutine it
 * starts runs in viewModelScope and is cancelled when the ViewModel is cleared.
 */
class TransferViewModelExpressPay : ViewModel() {
    /**
     * BASIC logs only the request and response lines (method, URL, status, size and time), not
     * headers or bodies. The interceptor is public, so other code can change its level later and
     * that change affects this client.
     */
    val loggingInterceptor = HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC)

    /**
     * Read and connect timeouts are 180 seconds each, so a stalled request can leave a LiveData
     * unchanged for up to three minutes before the timeout exception is caught and null is posted.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .readTimeout(180, TimeUnit.SECONDS)
        .connectTimeout(180, TimeUnit.SECONDS)
        .addInterceptor(loggingInterceptor)
        .build()

    /**
     * Retrofit requires BASEURL_B2C to end with a slash. Each call on this interface returns a
     * Response, so an HTTP error arrives as isSuccessful == false, while network failures arrive
     * as exceptions.
     */
    private val apiInterface =
        Retrofit.Builder()
            .baseUrl(BaseURL.BASEURL_B2C)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient).build()
            .create(APIInterfaceExpressPay::class.java)

    //sender detail

    private val mutableSenderDetailByMobile = MutableLiveData<JsonElement?>()
    /**
     * LiveData keeps its last value, so an observer attached later still receives the previous
     * lookup result, including an earlier null.
     */
    val senderDetailByMobile: LiveData<JsonElement?>
        get() = mutableSenderDetailByMobile

    /**
     * Looks up a sender by mobile number and location, passing the token unchanged. A 200 with a
     * JSON body posts that body as is, while a 404 or an IOException both post null.
     */
    fun mGetSenderDetailsByMobile(
        apiToken: String,
        mobile_number: String,
        latitude: String,
        longitude: String
    ) {

        println("sending mobile number is $mobile_number")
        // The println above runs on the caller's thread before the coroutine starts. postValue
        // here can be called off the main thread, and observers receive the value on the main
        // thread.
        viewModelScope.launch {
            try {
                val data = apiInterface.mCheckSenderByMobile(
                    apiToken, mobile_number, latitude, longitude
                )
                // A 2xx response can still carry no body (for example a 204), so success needs
                // both a 2xx status and a non-null body.
                if (data.isSuccessful && data.body() != null) {
                    mutableSenderDetailByMobile.postValue(data.body())

                } else {
                    mutableSenderDetailByMobile.postValue(null)

                }
            } catch (e: Exception) {
                // CancellationException is an Exception, so clearing the ViewModel during the
                // request also lands here and posts null.
                mutableSenderDetailByMobile.postValue(null)
                e.printStackTrace()

            }
        }
    }


    /**
     * This getter has no backing field and reads mutableSenderDetailByAccount only when it is
     * called, so declaring it above that field never reads the field before it is initialised.
     */
    val senderDetailByAccount: LiveData<JsonElement?>
        get() = mutableSenderDetailByAccount

    private val mutableSenderDetailByAccount = MutableLiveData<JsonElement?>()

    /**
     * Looks up a sender by account number. Unlike most methods here, it adds the "Bearer " prefix
     * itself, so callers pass the bare token; for example, "abc" is sent as "Bearer abc".
     */
    fun mGetSenderDetailsByAccount(apiToken: String, account_number: String) {
        viewModelScope.launch {
            try {
                val data = apiInterface.mCheckSenderByAccount(
                    "Bearer $apiToken",
                    account_number
                )

                if (data.isSuccessful && data.body() != null) {
                    mutableSenderDetailByAccount.postValue(data.body())

                } else {
                    mutableSenderDetailByAccount.postValue(null)
                }
            } catch (e: Exception) {
                mutableSenderDetailByAccount.postValue(null)
                e.printStackTrace()
            }
        }
    }

    //add sender


    private val mutableAddSenderResponse = MutableLiveData<JsonElement?>()
    /**
     * Shared by mAddSender and mAddSenderResend, so an observer receives whichever of the two
     * results was posted last and cannot tell from the value which call produced it.
     */
    val addSenderResponse: LiveData<JsonElement?>
        get() = mutableAddSenderResponse


    /**
     * Submits the new sender's details with the token unchanged, so any prefix the endpoint needs
     * must already be in apiToken. The result goes to addSenderResponse, which mAddSenderResend
     * also writes.
     */
    fun mAddSender(
        apiToken: String,
        mobile_number: String,
        firstName: String,
        lastName: String,
        aadhaar: String,
        pinCode: String,
        address: String,
        state: String,
        ad1: String,
        ad2: String
    ) {
        viewModelScope.launch {
            try {
                val data = apiInterface.mAddSender(
                    apiToken,
                    mobile_number,
                    firstName,
                    lastName,
                    aadhaar,
                    pinCode,
                    address,
                    state,
                    ad1,
                    ad2
                )

                if (data.isSuccessful && data.body() != null) {
                    mutableAddSenderResponse.postValue(data.body())

                } else {
                    mutableAddSenderResponse.postValue(null)

                }
            } catch (e: Exception) {
                e.printStackTrace()
                mutableAddSenderResponse.postValue(null)

            }
        }

    }

    /**
     * Calls mAddSenderResendOTP with a "Bearer " prefixed token and posts to the same LiveData as
     * mAddSender, replacing whatever value that call left there.
     */
    fun mAddSenderResend(
        apiToken: String,
        mobile_number: String,
    ) {


        viewModelScope.launch {
            try {
                val data = apiInterface.mAddSenderResendOTP(
                    "Bearer $apiToken",
                    mobile_number
                )
                if (data.isSuccessful && data.body() != null) {
                    mutableAddSenderResponse.postValue(data.body())

                } else {
                    mutableAddSenderResponse.postValue(null)

                }
            } catch (e: Exception) {
                e.printStackTrace()
                mutableAddSenderResponse.postValue(null)

            }
        }
    }


    // confirm add sender

    private val mutableConfirmSenderResponse = MutableLiveData<JsonElement?>()
    /**
     * Backed by mutableConfirmSenderResponse, which only mConfirmAddSender writes.
     */
    val confirmAddSenderResponse: LiveData<JsonElement?>
        get() = mutableConfirmSenderResponse

    /**
     * Sends mobile_number, otp, ad1 and ad2 with the unprefixed token, then posts the body, or
     * null on any failure, to confirmAddSenderResponse.
     */
    fun mConfirmAddSender(
        apiToken: String,
        mobile_number: String,
        otp: String,
        ad1: String,
        ad2: String,
    ) {
        viewModelScope.launch {
            try {
                val data = apiInterface.mConfirmAddSender(
                    apiToken,
                    mobile_number,
                    otp, ad1, ad2
                )
                if (data.isSuccessful && data.body() != null) {
                    mutableConfirmSenderResponse.postValue(data.body())

                } else {
                    mutableConfirmSenderResponse.postValue(null)

                }
            } catch (e: Exception) {
                e.printStackTrace()
                mutableConfirmSenderResponse.postValue(null)
            }

        }
    }


    //get beneficiary list

    private val mutableBeneficiaryList = MutableLiveData<JsonElement?>()
    /**
     * Holds the raw JSON body, so the observer must parse the list out of it itself.
     */
    val beneficiaryResponse: LiveData<JsonElement?>
        get() = mutableBeneficiaryList

    /**
     * Fetches beneficiaries for mobile and name. A failed fetch posts null, which replaces any
     * list posted earlier, so observers must handle null after a good result.
     */
    fun mGetBeneficiaryList(
        apiToken: String,
        mobile: String,
        name: String,
    ) {
        viewModelScope.launch {
            try {
                val data = apiInterface.mGetBeneficiaryList(
                    apiToken,
                    mobile,
                    name,
                )

                if (data.isSuccessful && data.body() != null) {
                    mutableBeneficiaryList.postValue(data.body())

                } else {
                    mutableBeneficiaryList.postValue(null)

                }
            } catch (e: Exception) {
                e.printStackTrace()
                mutableBeneficiaryList.postValue(null)

            }
        }

    }

    // bank list


    private val mutableBankListResponse = MutableLiveData<JsonElement?>()
    /**
     * LiveData does not skip equal values, so every post here runs the observers again, even when
     * the bank list has not changed.
     */
    val bankListResponse: LiveData<JsonElement?>
        get() = mutableBankListResponse

    /**
     * Sends only the token, unchanged. Repeated calls each post a result.
     */
    fun mGetBankList(apiToken: String) {

        viewModelScope.launch {
            try {
                val data = apiInterface.mGetBankList(apiToken)
                if (data.isSuccessful && data.body() != null) {
                    mutableBankListResponse.postValue(data.body())

                } else {
                    mutableBankListResponse.postValue(null)

                }
            } catch (e: Exception) {
                e.printStackTrace()
                mutableBankListResponse.postValue(null)

            }
        }

    }

    // add beneficiary


    private val mutableAddBeneficiary = MutableLiveData<JsonElement?>()
    /**
     * Written only by mAddBeneficiary.
     */
    val addBeneficiary: LiveData<JsonElement?>
        get() = mutableAddBeneficiary


    /**
     * Sends bankId, ifscCode, accountNumber and beneficiaryName for mobile_number through
     * mGetAddBeneficiary. No value is checked here, so an empty string reaches the server as
     * given.
     */
    fun mAddBeneficiary(
        apiToken: String,
        mobile_number: String, bankId: String, ifscCode: String, accountNumber: String,
        beneficiaryName: String,
    ) {

        viewModelScope.launch {
            try {
                val data = apiInterface.mGetAddBeneficiary(
                    apiToken,
                    mobile_number,
                    bankId,
                    ifscCode,
                    accountNumber,
                    beneficiaryName,
                )
                if (data.isSuccessful && data.body() != null) {
                    mutableAddBeneficiary.postValue(data.body())
                } else {
                    mutableAddBeneficiary.postValue(null)

                }
            } catch (e: Exception) {
                e.printStackTrace()
                mutableAddBeneficiary.postValue(null)
            }

        }
    }


    //confirm add beneficiary

    private val mutableConfirmAddBeneficiary = MutableLiveData<JsonElement?>()
    /**
     * Written only by mConfirmAddBeneficiary.
     */
    val confirmAddBeneficiary: LiveData<JsonElement?>
        get() = mutableConfirmAddBeneficiary

    /**
     * Passes otp, ad1 and ad2 with the unprefixed token and posts the body or null to
     * confirmAddBeneficiary.
     */
    fun mConfirmAddBeneficiary(apiToken: String, mobile_number: String, otp: String, ad1: String, ad2: String,) {
        viewModelScope.launch {
            try {
                val data =
                    apiInterface.mGetConfirmAddBeneficiary(
                        apiToken,
                        mobile_number,
                        otp,
                        ad1,
                        ad2,
                    )
                if (data.isSuccessful && data.body() != null) {
                    mutableConfirmAddBeneficiary.postValue(data.body())
                } else {
                    mutableConfirmAddBeneficiary.postValue(null)

                }
            } catch (e: Exception) {
                e.printStackTrace()
                mutableConfirmAddBeneficiary.postValue(null)
            }

        }
    }

    //delete beneficiary

    private val mutableDeleteBeneficiary = MutableLiveData<JsonElement?>()
    /**
     * Written only by mDeleteBeneficiary. The confirmation result goes to a separate LiveData.
     */
    val deleteBeneficiaryResponse: LiveData<JsonElement?>
        get() = mutableDeleteBeneficiary

    /**
     * Sends mobileNumber and beneficiaryId with the unprefixed token. The println runs on the
     * caller's thread before the request is launched.
     */
    fun mDeleteBeneficiary(apiToken: String, mobileNumber: String, beneficiaryId: String) {
        println("delete detail sending $mobileNumber, $beneficiaryId")
        viewModelScope.launch {
            try {
                val data = apiInterface.mDeleteBeneficiary(apiToken, mobileNumber, beneficiaryId)
                if (data.isSuccessful && data.body() != null) {
                    mutableDeleteBeneficiary.postValue(data.body())
                } else {
                    mutableDeleteBeneficiary.postValue(null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                mutableDeleteBeneficiary.postValue(null)
            }

        }
    }

    //confirm delete beneficiary

    private val confirmMutableDeleteBeneficiary = MutableLiveData<JsonElement?>()

    /**
     * Backed by confirmMutableDeleteBeneficiary, which only mConfirmDeleteBeneficiary writes.
     */
    val confirmDeleteBeneficiary: LiveData<JsonElement?>
        get() = confirmMutableDeleteBeneficiary

    /**
     * Passes mobile_number, otp, ad1 and ad2 to mConfirmDeleteBeneficiary in that order and posts
     * the body or null.
     */
    fun mConfirmDeleteBeneficiary(apiToken: String, mobile_number: String, otp: String, ad1: String, ad2: String) {

        viewModelScope.launch {
            try {
                val data = apiInterface.mConfirmDeleteBeneficiary(apiToken, mobile_number, otp, ad1, ad2)
                if (data.isSuccessful && data.body() != null) {
                    confirmMutableDeleteBeneficiary.postValue(data.body())


                } else {
                    confirmMutableDeleteBeneficiary.postValue(null)


                }
            } catch (e: Exception) {
                e.printStackTrace()
                confirmMutableDeleteBeneficiary.postValue(null)


            }
        }
    }


    //verify account


    private val mutableVerifyResponse = MutableLiveData<JsonElement?>()
    /**
     * Holds the result of mVerifyAccount as JSON, or null on any failure.
     */
    val verifyResponse: LiveData<JsonElement?>
        get() = mutableVerifyResponse


    /**
     * Sends the bank, IFSC, account and location values with the unprefixed token and posts the
     * body or null to verifyResponse.
     */
    fun mVerifyAccount(
        apiToken: String,
        mobile_number: String,
        bank_id: String,
        ifsc_code: String,
        account_number: String,
        latitude: String,
        longitude: String,
    ) {
        viewModelScope.launch {
            try {
                val data = apiInterface.mAccountVerify(
                    apiToken,
                    mobile_number,
                    bank_id,
                    ifsc_code,
                    account_number,
                    latitude,
                    longitude
                )
                if (data.isSuccessful && data.body() != null) {
                    mutableVerifyResponse.postValue(data.body())

                } else {
                    mutableVerifyResponse.postValue(null)

                }
            } catch (e: Exception) {
                e.printStackTrace()
                mutableVerifyResponse.postValue(null)

            }
        }
    }


    //get transaction otp

    private val mutableTransactionOTPResponse = MutableLiveData<String?>()
    /**
     * Unlike most properties here, this holds a String (the body's toString() text) rather than a
     * JsonElement, so observers work with text.
     */
    val transactionOTPResponse: LiveData<String?>
        get() = mutableTransactionOTPResponse

    /**
     * Takes amount as an Int, while mMakeTransaction and mGetCharges take it as a String, so
     * callers convert it: 500 here, "500" there.
     */
    fun mGetTransactionOTP(
        mContext: Context,
        apiToken: String,
        mobile_number: String, beneficiaryId: String, account_number: String,
        ifsc_code: String,
        chanel_id: String,
        beneficiary_name: String,
        bank_name: String,
        amount: Int,
        latitude: String,
        longitude: String,
    ) {
        // print adds no newline, so this text runs into whatever is written to standard output
        // next.
        print("amount sending $amount")
        viewModelScope.launch {
            try {
                val data = apiInterface.mGetTransactionOTP(
                    apiToken,
                    mobile_number, beneficiaryId, account_number, ifsc_code, chanel_id,
                    amount,
                    beneficiary_name,
                    bank_name,
                    latitude,
                    longitude
                )
                if (data.isSuccessful && data.body() != null) {
                    // toString() turns the body into text; for a JsonElement body this is its JSON
                    // form, so {"status":true} arrives as exactly that string.
                    mutableTransactionOTPResponse.postValue(data.body().toString())
                } else {
                    mutableTransactionOTPResponse.postValue(null)

                }
            } catch (e: Exception) {
                e.printStackTrace()
                mutableTransactionOTPResponse.postValue(null)
            }
        }


    }


    //make transaction

    private val mutableTransactionResponse = MutableLiveData<String?>()
    /**
     * Like transactionOTPResponse, this holds the body as text or null.
     */
    val transactionResponse: LiveData<String?>
        get() = mutableTransactionResponse



    /**
     * Sends every transfer field, including transaction_pin, dupplicate_transaction, otp, ad1 and
     * ad2, in the order shown, once per call with no retry. A timeout or cancellation posts null,
     * and that null says nothing about whether the server acted on the request.
     */
    fun mMakeTransaction(
        mContext: Context,
        apiToken: String,
        mobile_number: String,
        beneficiaryId: String,
        account_number: String,
        ifsc_code: String,
        chanel_id: String,
        amount: String,
        latitude: String,
        longitude: String,
        transaction_pin: String,
        dupplicate_transaction: String,
        otp: String,
        ad1: String,
        ad2: String,
    ) {
        viewModelScope.launch {
            try {
                val data = apiInterface.mTransaction(
                    apiToken,
                    mobile_number,
                    beneficiaryId,
                    account_number,
                    ifsc_code,
                    chanel_id,
                    amount,
                    latitude,
                    longitude,
                    transaction_pin,
                    dupplicate_transaction,
                    otp,
                    ad1,
                    ad2,
                )
                if (data.isSuccessful && data.body() != null) {
                    // The body is stored as its toString() text, matching mGetTransactionOTP, so
                    // both transfer results reach observers as strings.
                    mutableTransactionResponse.postValue(data.body().toString())

                } else {
                    mutableTransactionResponse.postValue(null)

                }
            } catch (e: Exception) {
                e.printStackTrace()
                mutableTransactionResponse.postValue(null)
            }
        }
    }

    //get charges

    private val mutableChargeResponse = MutableLiveData<JsonElement?>()
    /**
     * Holds the charges body for the most recently finished mGetCharges call.
     */
    val chargeResponse: LiveData<JsonElement?>
        get() = mutableChargeResponse

    /**
     * Each call starts its own coroutine, so fast calls for different amounts can finish out of
     * order. For example, "100" sent before "1000" but answered after it leaves the charges for
     * "100" in chargeResponse.
     */
    fun mGetCharges(apiToken: String, amount: String) {
        viewModelScope.launch {
            try {

                val data = apiInterface.mGetCharges(
                    apiToken,
                    amount,
                )
                if (data.isSuccessful && data.body() != null) {
                    mutableChargeResponse.postValue(data.body())
                } else {
                    mutableChargeResponse.postValue(null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                mutableChargeResponse.postValue(null)
            }
        }
    }

}
