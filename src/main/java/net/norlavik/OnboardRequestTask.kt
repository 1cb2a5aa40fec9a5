/*
 * Posts the onboarding JSON to the configured onboard URL on a background thread, then reports the
 * result on the Onboard screen. The JSON string comes from the constructor, and any arguments
 * passed to execute are ignored. doInBackground returns either the response body or the text of
 * the IOException. onPostExecute runs on the main thread, closes the progress dialog and passes
 * status_id and message to showStatusDialog.
 */
package net.norlavik

import android.os.AsyncTask
import android.util.Log

import com.rentetix.aeps.OnboardDetails.Onboard
import common.AppConstants

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONObject

class OnboardRequestTask(private var jsonData: String, private var onboard: Onboard) : AsyncTask<String?, Any?, String>() {
    /**
     * Read once, when the task is constructed.
     */
    private val url=AppConstants.onboardUrl

    override fun doInBackground(vararg strings: String?): String {
        try {
            // A new client is built for each task, allowing up to 100 s to connect and 120 s to
            // read.
            val okHttpClient = OkHttpClient().newBuilder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(100, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build()
            // The JSON travels as the text form field json_data, not as a raw request body.
            val requestBody: RequestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("json_data",jsonData)
                .build()
            val request: Request = Request.Builder()
                .url(url)
                .method("POST", requestBody)
                .addHeader("Content-Type","application/json; charset=utf-8")
                .addHeader("Accept","application/json")
                .build()
            // execute blocks this worker thread, and the body is read whatever the HTTP status
            // code.
            val response: Response = okHttpClient.newCall(request).execute()
            return response.body!!.string()
        } catch (e: IOException) {
            e.printStackTrace()
            // The exception message (or, without one, its name) is returned in place of a response
            // body; as it is not JSON, the catch in onPostExecute shows it with status "2".
            return e.message ?: e.toString()
        }
    }

    override fun onPostExecute(result: String) {
        super.onPostExecute(result)
        // Dismissed before parsing, so the dialog closes on both the success path and the error
        // path.
        onboard.progressHelper?.mDismissDialog()
        Log.e("api response ", "onboard response " + result)
        try {
            val jsonObject: JSONObject = JSONObject(result)


            // Missing keys become empty strings; {"message":"ok"} gives status "" and message
            // "ok".
            var status_id =
                if (jsonObject.has("status_id")) jsonObject.getString("status_id") else ""
            var message = if (jsonObject.has("message")) jsonObject.getString("message") else ""
            onboard.showStatusDialog(status_id,message)
        } catch (e: Exception) {
            e.printStackTrace()
            // With no exception message, the text shown is "null".
            onboard.showStatusDialog("2",e.message.toString())
        }

    }
}
