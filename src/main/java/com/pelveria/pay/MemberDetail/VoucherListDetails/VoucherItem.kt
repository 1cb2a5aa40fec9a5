/*
 * Holds one voucher as mutable strings that start empty. Without an equals override, two instances
 * compare by identity.
 */
package com.pelveria.pay.MemberDetail.VoucherListDetails

class VoucherItem {
    var id : String                   = ""    //voucher
    var created_at: String            = ""
    var voucher_date: String          = ""
    var paymentmethod_id : String    = ""
    var paymentmethod_name : String    = ""
    var amount : String                = ""
    var ref_no : String                = ""
    var remarks : String            = ""


}
