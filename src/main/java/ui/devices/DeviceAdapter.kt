/*
 * Lists the selectable biometric devices by label. A tap closes the hosting screen's device
 * dialog, shows the chosen label there and stores the device's package name on that screen. The
 * item's type picks the activity class that context is cast to, so context must be that activity
 * or the cast throws.
 */
package ui.devices

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rentetix.aeps.AEPSICICI.AadhaarPay
import com.rentetix.aeps.AEPSICICI.BalaneEnquiry
import com.rentetix.aeps.AEPSICICI.MiniStatement
import com.rentetix.aeps.AEPSICICI.Withdrawal
import com.rentetix.aeps.KYCDetails.BiomatricVerification
import com.rentetix.aeps.R
import com.rentetix.aeps.aepsnew.AEPSNewService

/**
 * A null items list shows zero rows, because getItemCount returns 0 and binding is then never
 * requested.
 */
class DeviceAdapter(var context: Context, var items: MutableList<DeviceItem>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.devices_item, parent, false)
        return DeviceViewHolder(v)

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder returns only DeviceViewHolder, whatever the
        // viewType.
        val viewHolder = holder as DeviceViewHolder
        val item = items!![position]
        viewHolder.deviceName.text = item.label
    }

    override fun getItemCount(): Int {
        return if (items != null) items!!.size else 0
    }

    inner class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var deviceName: TextView = itemView.findViewById(R.id.textview_device_name)

        init {
            itemView.setOnClickListener {
                // adapterPosition is read at click time rather than captured at bind, so it
                // follows the row's current place in the list.
                val item = items!![adapterPosition]
                // The item type tells which screen opened the device list
                if (item.type=="mini"){
                    val activity=context as MiniStatement
                    activity.dialog.dismiss()
                    activity.deviceLabelView.text=item.label
                    // The package name, not the label, is what the screen keeps as the device
                    // value; the label is only displayed.
                    activity.deviceValue=item.package_name

                }else if (item.type=="aadhaar"){
                    val activity=context as AadhaarPay
                    activity.dialog.dismiss()
                    activity.deviceLabelView.text=item.label
                    activity.deviceValue=item.package_name

                }else if (item.type=="with"){
                    val activity=context as Withdrawal
                    activity.dialog.dismiss()
                    activity.deviceLabelView.text=item.label
                    activity.deviceValue=item.package_name

                }else if (item.type=="withnew"){
                    // This screen exposes its dialog through deviceDialog() and stores the value
                    // in devicePackageName instead of deviceValue.
                    val activity=context as AEPSNewService
                    activity.deviceDialog().dismiss()
                    activity.textview_select_device.text=item.label
                    activity.devicePackageName=item.package_name
                }else if (item.type.equals("bio", ignoreCase = true)){
                    val activity = context as BiomatricVerification
                    activity.dialog.dismiss()
                    activity.selectedDeviceText.text = item.label
                    activity.deviceValue = item.package_name
                }else{
                    val activity=context as BalaneEnquiry
                    activity.dialog.dismiss()
                    activity.deviceLabelView.text=item.label
                    activity.deviceValue=item.package_name
                }


            }
        }
    }
}
