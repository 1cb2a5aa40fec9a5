package com.pelveria.pay.LocationDetails

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

/**
 * Asks the GPS and network providers for one fix and hands the first one to the caller's
 * LocationResult; a last known fix is handed over at once.
 */
class MyLocation {
    private var locationManager: LocationManager? = null
    private var locationResult: LocationResult? = null

    private val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            locationManager?.removeUpdates(this)
            locationResult?.gotLocation(location)
        }
    }

    /** False when no provider is on or location permission is missing. */
    fun getLocation(context: Context, result: LocationResult): Boolean {
        locationResult = result
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        locationManager = lm
        val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { lm.isProviderEnabled(it) }
        if (providers.isEmpty()) return false
        return try {
            for (p in providers) {
                lm.requestLocationUpdates(p, 0L, 0f, listener, Looper.getMainLooper())
            }
            providers.firstNotNullOfOrNull { lm.getLastKnownLocation(it) }?.let { result.gotLocation(it) }
            true
        } catch (e: SecurityException) {
            false
        }
    }

    abstract class LocationResult {
        abstract fun gotLocation(location: Location)
    }
}
