/*
 * A DeviceScreen whose device list tags choices with type "with".
 */
package com.rentetix.aeps.AEPSICICI

class Withdrawal : DeviceScreen("with")
