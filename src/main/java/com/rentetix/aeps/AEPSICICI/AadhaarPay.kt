/*
 * A DeviceScreen whose device list tags choices with type "aadhaar".
 */
package com.rentetix.aeps.AEPSICICI

class AadhaarPay : DeviceScreen("aadhaar")
