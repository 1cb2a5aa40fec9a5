/*
 * Gson model for one bank entry, mapping snake_case JSON keys; each field defaults to an empty
 * string and may be null.
 */
package com.pelveria.pay.MoneyTransferExapressPay.bankdetailsquicktransfer

import com.google.gson.annotations.SerializedName

data class BankList (

    @SerializedName("bank_id")
    var bankId: String? = "",

    @SerializedName("bank_name")
    var bankName: String? = "",

    @SerializedName("ifsc_code")
    var ifscCode: String? = ""

        )
