/*
 * Fills two labels from values SharePrefManager holds under "today_sale" and "today_profit", each
 * prefixed with the R.string.Rs text. The back arrow finishes the screen.
 */
package com.pelveria.pay.CommissionDetail

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelveria.pay.R
import com.pelveria.pay.SharePrefManager

/** Today's sale and commission, as the last balance refresh saved them. */
class CommissionDetails : AppCompatActivity() {
    private lateinit var tv_today_sale: TextView
    private lateinit var tv_today_commission: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_commission_details)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        tv_today_sale = findViewById(R.id.tv_today_sale)
        tv_today_commission = findViewById(R.id.tv_today_commission)
        // The !! means a null instance throws here, before any label is set.
        val prefs = SharePrefManager.getInstance(this)!!
        val rs = resources.getString(R.string.Rs)
        tv_today_sale.text = rs + " " + mOrZero(prefs.mGetSingleData("today_sale"))
        tv_today_commission.text = rs + " " + mOrZero(prefs.mGetSingleData("today_profit"))
    }

    /**
     * Both null and "" become "0.00", so the label shows the prefix and 0.00 rather than the
     * prefix alone.
     */
    private fun mOrZero(value: String?) = if (value.isNullOrEmpty()) "0.00" else value

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
