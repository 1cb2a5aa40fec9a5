/*
 * Each tap on the device row opens a new device list. The dialog is private and exposed only
 * through deviceDialog().
 */
package com.rentetix.aeps.aepsnew

import android.app.Dialog
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.rentetix.aeps.R
import ui.devices.mShowDeviceDialog

/** Only its device row is in this project: it opens the RD device list (type "withnew"). */
class AEPSNewService : AppCompatActivity() {
    private lateinit var device_dialog: Dialog
    lateinit var textview_select_device: TextView
    /**
     * Starts empty, and nothing in this class assigns it.
     */
    var devicePackageName = ""

    /**
     * device_dialog is lateinit and set only by the row's click, so calling this before any tap
     * throws UninitializedPropertyAccessException.
     */
    fun deviceDialog() = device_dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aeps_device)
        textview_select_device = findViewById(R.id.textview_select_device)
        findViewById<RelativeLayout>(R.id.rl_select_device).setOnClickListener {
            device_dialog = mShowDeviceDialog(this, "withnew")
        }
    }
}
