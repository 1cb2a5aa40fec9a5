/*
 * One status entry pairing a numeric id with its text label.
 */
package com.pelveria.pay.AllTransactionDetail

data class idStatus(val status_id:Int,val status:String)
