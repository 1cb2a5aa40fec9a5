/*
 * A DeviceScreen whose device list tags choices with type "balance".
 */
package com.rentetix.aeps.AEPSICICI

class BalaneEnquiry : DeviceScreen("balance")
