/*
 * Hosts HomeFragment in fl_home_container and shows the stored main balance as the action bar
 * subtitle. hasPermissions sits in the companion object, so it can be called without an instance.
 */
package com.pelveria.pay

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.pelveria.pay.ui.home.HomeFragment

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Adds the fragment only on a fresh start. After recreation the fragment manager restores
        // the existing one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fl_home_container, HomeFragment())
                .commit()
        }
        mUpdateBalance()
    }

    /**
     * Public, and rereads SharePrefManager on every call, so the subtitle can be refreshed after
     * the stored balance changes.
     */
    fun mUpdateBalance() {
        supportActionBar?.subtitle =
            resources.getString(R.string.Rs) + " " + SharePrefManager.getInstance(this)!!.mGetMainBalance()
    }

    companion object {
        /**
         * A null context counts as granted, as does an empty permission list. One denied
         * permission returns false.
         */
        fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
            if (context == null) return true
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
            return true
        }
    }
}
