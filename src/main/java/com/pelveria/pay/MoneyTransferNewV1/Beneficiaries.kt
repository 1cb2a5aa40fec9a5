package com.pelveria.pay.MoneyTransferNewV1

import java.io.Serializable

/**
 * One beneficiary of a sender, as BeneficiaryList reads it from the list answer. Serializable so
 * that the transfer screen can receive it as an extra.
 */
class Beneficiaries : Serializable {
    var id = 0
    var beneficiaryId = 0
    var bankName: String? = ""
    var mobileNumber: String? = ""
    var beneficiaryName: String? = ""
    var ifscCode: String? = ""
    var accountNumber: String? = ""
    var verify: String? = ""
    var statusId = 0
    var serviceName = ""
    var senderNumber = ""
}
