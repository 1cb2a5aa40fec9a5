package com.pelveria.pay

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity

/** The screen of a service this app doesn't offer yet, titled with the service's name. */
class CommingSoonActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comming_soon)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (intent.hasExtra("service_name")) {
            title = intent.getStringExtra("service_name")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
