package ui.devices

/** An RD service of the device list; type names the screen that opened the list. */
class DeviceItem(val label: String, val package_name: String, val type: String)
