/*
 * Response type of getStatusList, wrapping the list of status entries.
 */
package com.pelveria.pay.AllTransactionDetail

data class StatusIds(val status:List<idStatus>)
