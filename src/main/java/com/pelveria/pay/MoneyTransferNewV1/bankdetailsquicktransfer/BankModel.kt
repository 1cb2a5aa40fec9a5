/*
 * Gson model of the bank-list reply. It holds status, message and the bank_list array, and each
 * field falls back to a default when the JSON leaves it out.
 */
package com.pelveria.pay.MoneyTransferNewV1.bankdetailsquicktransfer

import com.google.gson.annotations.SerializedName
import com.pelveria.pay.MoneyTransferExapressPay.bankdetailsquicktransfer.BankList

data class BankModel(
    @SerializedName("status") var status: String?         = null,
    @SerializedName("message") var message: String?        = null,
    @SerializedName("bank_list") var bankList: ArrayList<BankList> = arrayListOf()
)
