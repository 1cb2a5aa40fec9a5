package net.norlavik

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import org.json.JSONObject

/** Ok of the onboard status dialog: returns status and message as JSON in the result data and finishes. */
class StatusDialogListener(
    private val status: String,
    private val message: String,
    private val activity: Activity
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val sendMessage = JSONObject()
        sendMessage.put("status", status)
        sendMessage.put("message", message)
        val resultIntent = Intent()
        resultIntent.data = Uri.parse(sendMessage.toString())
        activity.setResult(Activity.RESULT_OK, resultIntent)
        dialog.dismiss()
        activity.finish()
    }
}
