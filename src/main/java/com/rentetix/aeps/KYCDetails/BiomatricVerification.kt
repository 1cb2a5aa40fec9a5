/*
 * Each tap on the device row opens a new device list and keeps the latest dialog in dialog.
 */
package com.rentetix.aeps.KYCDetails

import android.app.Dialog
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.rentetix.aeps.R
import ui.devices.mShowDeviceDialog

/** Only its device row is in this project: it opens the RD device list (type "bio"). */
class BiomatricVerification : AppCompatActivity() {
    /**
     * This is lateinit and assigned only by the click, so reading it before the first tap throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dialog: Dialog
    lateinit var selectedDeviceText: TextView
    /**
     * Starts empty, and nothing in this class assigns it.
     */
    var deviceValue = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aeps_device)
        selectedDeviceText = findViewById(R.id.textview_select_device)
        findViewById<RelativeLayout>(R.id.rl_select_device).setOnClickListener {
            dialog = mShowDeviceDialog(this, "bio")
        }
    }
}
