/*
 * Retrofit endpoint that fetches report status types, sending the token as a query parameter.
 */
package com.pelveria.pay.AllTransactionDetail

import retrofit2.http.GET
import retrofit2.http.Query

interface APIService {

    @GET("api/reports/status-type")
    suspend fun getStatusList(@Query("api_token") api_token:String):StatusIds


}
