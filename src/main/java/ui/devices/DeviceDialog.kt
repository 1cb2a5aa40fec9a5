/*
 * Builds a dialog listing RD services from two string arrays that are paired by position, tags
 * every item with the caller's type, then shows the dialog and returns it to the caller.
 */
package ui.devices

import android.app.Activity
import android.app.Dialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rentetix.aeps.R

/** Shows the RD device list; DeviceAdapter hands the tapped device to the screen of [type]. */
fun mShowDeviceDialog(activity: Activity, type: String): Dialog {
    val dialog = Dialog(activity)
    dialog.setContentView(R.layout.dialog_device_list)
    val names = activity.resources.getStringArray(R.array.aeps_device_names)
    val packages = activity.resources.getStringArray(R.array.aeps_device_packages)
    // The arrays are matched by index, so the packages array must be at least as long as the names
    // array, or this throws. Extra packages are ignored.
    val items = names.indices.map { DeviceItem(names[it], packages[it], type) }.toMutableList()
    val recyclerview_devices = dialog.findViewById<RecyclerView>(R.id.recyclerview_devices)
    recyclerview_devices.layoutManager = LinearLayoutManager(activity)
    recyclerview_devices.adapter = DeviceAdapter(activity, items)
    dialog.show()
    return dialog
}
