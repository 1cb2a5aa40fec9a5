/*
 * A DeviceScreen whose device list tags choices with type "mini".
 */
package com.rentetix.aeps.AEPSICICI

class MiniStatement : DeviceScreen("mini")
