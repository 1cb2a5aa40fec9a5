/*
 * Loads the distributor's members through OutstandingViewModel and shows them with
 * MemberOutstandingCardAdapter, starting from an empty list. onCreate sets up the list and
 * registers the observer before it starts the request. The observer closes the progress dialog and
 * parses the reply. It then either gives the adapter the members or shows a message in tv_message
 * and as a toast. With no network no request is made and the message appears at once.
 */
package com.pelveria.pay.MemberDetail

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelveria.pay.CustomeProgressBar
import com.pelveria.pay.DetectConnection
import com.pelveria.pay.SharePrefManager
import com.pelveria.pay.R
import org.json.JSONObject

/**
 * The distributor's members with their outstanding figures; a card's button opens its vouchers.
 */
class OutstandingList : AppCompatActivity() {
    private lateinit var rv_member_list: RecyclerView
    private lateinit var tv_message: TextView
    private lateinit var progressBar: CustomeProgressBar
    private lateinit var viewModel: OutstandingViewModel
    private lateinit var adapter: MemberOutstandingCardAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_outstanding_list)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (intent.hasExtra("service_name")) {
            title = intent.getStringExtra("service_name")
        }
        rv_member_list = findViewById(R.id.rv_member_list)
        tv_message = findViewById(R.id.tv_message)
        rv_member_list.layoutManager = LinearLayoutManager(this)
        adapter = MemberOutstandingCardAdapter(this, ArrayList())
        rv_member_list.adapter = adapter
        progressBar = CustomeProgressBar(this)
        viewModel = ViewModelProvider(this).get(OutstandingViewModel::class.java)

        // The value is null when the call failed or returned a non-success code. null.toString()
        // gives "null", which JSONObject rejects, so that case ends in the catch.
        viewModel.membersResponse.observe(this) {
            progressBar.mDismissDialog()
            try {
                val jsonObject = JSONObject(it.toString())
                // This comparison is exact and case-sensitive, so "Success" falls to the else
                // branch.
                if (jsonObject.optString("status") == "success") {
                    // getJSONArray throws when "members" is missing or not an array, and that is
                    // reported as "Something went wrong".
                    val array = jsonObject.getJSONArray("members")
                    val members = ArrayList<MemberItems>()
                    for (i in 0 until array.length()) {
                        members.add(MemberItems(array.getJSONObject(i)))
                    }
                    adapter.UpdateList(members)
                    // An empty array still goes to the adapter before the message is shown.
                    if (members.isEmpty()) mShowMessage("No members found")
                } else {
                    mShowMessage(jsonObject.optString("message", "Something went wrong"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                mShowMessage("Something went wrong")
            }
        }

        if (DetectConnection.checkInternetConnection(this)) {
            progressBar.mShowDialog()
            // Both the instance and the stored token are asserted non-null, so a missing token
            // throws here.
            viewModel.mGetMembers(SharePrefManager.getInstance(this)!!.mGetApiToken()!!)
        } else {
            mShowMessage("No internet connection")
        }
    }

    /**
     * tv_message stays visible after the call; nothing in this screen hides it again.
     */
    private fun mShowMessage(msg: String) {
        tv_message.visibility = View.VISIBLE
        tv_message.text = msg
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
