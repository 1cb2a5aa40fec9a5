package com.rentetix.aeps.AEPSICICI

import android.app.Dialog
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.rentetix.aeps.R
import ui.devices.mShowDeviceDialog

/**
 * What this project has of the AEPS ICICI screens: the device row opens the RD device list,
 * and DeviceAdapter writes the choice back by the screen's [type].
 */
abstract class DeviceScreen(private val type: String) : AppCompatActivity() {
    lateinit var dialog: Dialog
    lateinit var deviceLabelView: TextView
    var deviceValue = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aeps_device)
        deviceLabelView = findViewById(R.id.textview_select_device)
        findViewById<RelativeLayout>(R.id.rl_select_device).setOnClickListener {
            dialog = mShowDeviceDialog(this, type)
        }
    }
}
