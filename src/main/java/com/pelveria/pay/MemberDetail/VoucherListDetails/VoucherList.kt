/*
 * Shows a member's vouchers in a paged list, fetching pages through VoucherViewModel and appending
 * the parsed items to one shared list that backs VoucherAdapter. onCreate sets up observers for
 * list and delete responses, requests page 1 if a connection is available, and adds a scroll
 * listener that asks for the next page at the bottom of the list. mIsAPICalling is set before each
 * list request and cleared when a response arrives, so the scroll listener does not start a second
 * request while one is pending. A successful delete, or a "success" status returned from
 * AddVoucher, clears the list and reloads from page 1.
 */
package com.pelveria.pay.MemberDetail.VoucherListDetails

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.pelveria.pay.CustomeProgressBar
import com.pelveria.pay.DetectConnection
import com.pelveria.pay.MemberDetail.AddVoucher
import com.pelveria.pay.R
import com.pelveria.pay.SharePrefManager
import org.json.JSONObject

class VoucherList : AppCompatActivity() {    
    /**
     * Stays empty if the intent has no "id" extra; it is sent with every list request and passed
     * on to AddVoucher.
     */
    private var memberId = ""
    /**
     * page and totalPages are overwritten by the response's "page" and "pages" fields when
     * present. For example, with page 2 and totalPages 3, mGetNextPage requests page 3, and after
     * that 3 < 3 fails, so no further requests are made.
     */
    private var page = 1
    private var totalPages = 1
    /**
     * True from the moment a list request is sent until the list observer runs, and from a delete
     * until the delete observer runs; the scroll listener skips paging while it is set.
     */
    private var mIsAPICalling = false

    private lateinit var progressDialog: CustomeProgressBar
    private lateinit var sfl_list : ShimmerFrameLayout
    private lateinit var rv_voucher_list : RecyclerView
    private lateinit var tv_message : TextView
    private lateinit var viewModel : VoucherViewModel
    private lateinit var adapter : VoucherAdapter
    private lateinit var list : ArrayList<VoucherItem>
    /**
     * This is registered as a property initializer because registerForActivityResult must be
     * called before the activity reaches STARTED. Results without a "status" extra, or with any
     * value other than "success", are ignored.
     */
    val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.data != null) {
                if (result.data!!.hasExtra("status")) {
                    val status = result.data!!.getStringExtra("status")
                    if (status == "success") {
                       // The list is cleared before the page-1 request because the observer only
                       // appends; otherwise the reloaded items would follow the old ones.
                       list.clear()
                        mIsAPICalling = true
                        page = 1
                        val token = SharePrefManager.getInstance(this).mGetApiToken()
                        viewModel.mGetList(token, memberId, page.toString())
                    }
                }
            }


        }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voucher_list)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (intent.hasExtra("id")){
            memberId = ""+intent.getStringExtra("id")
        }

        viewModel = ViewModelProvider(this).get(VoucherViewModel::class.java)
        progressDialog = CustomeProgressBar(this)
        sfl_list = findViewById(R.id.sfl_list)
        rv_voucher_list = findViewById(R.id.rv_voucher_list)
        rv_voucher_list.layoutManager = LinearLayoutManager(this)
        list = ArrayList()
        adapter = VoucherAdapter(this)
        // The adapter receives this same ArrayList instance once; items are later added to it in
        // place, and notifyDataSetChanged redraws the list.
        adapter.submitList(list)
        rv_voucher_list.adapter = adapter
        
        tv_message = findViewById(R.id.tv_message)
        // Each response is parsed as JSON. The "page" and "pages" fields update the counters, and
        // each entry in "reports" becomes a VoucherItem appended to the list. A response with page
        // 1, pages 3 and ten reports adds ten rows and leaves totalPages at 3.
        viewModel.voucherListResponse.observe(this, Observer {
            System.out.println("voucher list "+it)
            // The flag is cleared before parsing, so a malformed response still lets scroll paging
            // run again.
            mIsAPICalling = false
            sfl_list.stopShimmer()
            sfl_list.visibility = View.GONE
            try {
                val jsonObject = JSONObject(it.toString())
                if (jsonObject.has("page")){
                    page = jsonObject.getInt("page")
                }
                if (jsonObject.has("pages")){
                    totalPages = jsonObject.getInt("pages")
                }
                if (jsonObject.has("reports")){
                    val reportArray = jsonObject.getJSONArray("reports")
                    for (i in 0 until reportArray.length()){
                        val voucherJson = reportArray.getJSONObject(i)
                        val item = VoucherItem()
                        // getString throws if a key is missing; the catch below stops the loop,
                        // and items already added from that response stay in the list.
                        item.id = voucherJson.getString("id")
                        item.created_at = voucherJson.getString("created_at")
                        item.voucher_date = voucherJson.getString("voucher_date")
                        item.paymentmethod_id = voucherJson.getString("paymentmethod_id")
                        item.amount = voucherJson.getString("amount")
                        item.ref_no =  voucherJson.getString("ref_no")
                        item.remarks = voucherJson.getString("remarks")
                        // Unknown method ids give an empty name (see mGetMethodName).
                        item.paymentmethod_name = mGetMethodName (item.paymentmethod_id)
                        list.add(item)
                        adapter.notifyDataSetChanged()
                    }
                }
            }catch (e : Exception){
                e.printStackTrace()
            }
        })

        // Runs after mDeleteVoucher returns. It hides the progress dialog that the delete button
        // showed, then reloads the list from the first page regardless of what the response
        // contains.
        viewModel.deleteResponse.observe(this, Observer {
            progressDialog.mDismissDialog()
            mIsAPICalling = false
            System.out.println("delete response "+it)
            // Clears the list and reloads from page 1; the list observer appends whatever that
            // response holds.
            list.clear()
            page = 1
            val token = SharePrefManager.getInstance(this).mGetApiToken()
            viewModel.mGetList(token, memberId, page.toString())
        })
        
        // Without a connection, no first request is made and only the message is shown;
        // mGetNextPage checks the connection again on its own.
        if (DetectConnection.checkInternetConnection(this)) {
            sfl_list.visibility = View.VISIBLE
            sfl_list.startShimmer()
            val token = SharePrefManager.getInstance(this).mGetApiToken()
            mIsAPICalling = true
            viewModel.mGetList(token, memberId, page.toString())

        }else{
            tv_message.visibility = View.VISIBLE
            tv_message.setText("No internet connection")
        }
        
        rv_voucher_list.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(1) is false once the list cannot move further down, so any
                // scroll-state change at the bottom, including becoming idle, tries to fetch the
                // next page.
                if (!recyclerView.canScrollVertically(1) && !mIsAPICalling){
                    mGetNextPage()
                }
            }
        })
        
        
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        } else if (item.itemId == R.id.action_add_voucher) {
            // Launching through resultLauncher means a "success" result from AddVoucher reloads
            // this list.
            val addVoucherIntent = Intent(this, AddVoucher::class.java)
                .putExtra("id", memberId)
            resultLauncher.launch(addVoucherIntent)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows the item's fields for confirmation. Delete shows the progress dialog and calls
     * mDeleteVoucher, and the deleteResponse observer finishes the flow. setCancelable(false)
     * means the dialog can only be closed with its two buttons.
     */
    fun mShowDeleteDialog (item : VoucherItem){
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("Delete Voucher")
       alertDialog.setMessage(("Id : "+item.id
               +"\nCreate at : "+item.created_at
               +"\nVoucher date : "+item.voucher_date
               +"\nMethod : "+item.paymentmethod_name
               +"\nAmount : "+item.amount
               +"\nReference no : "+item.ref_no
               +"\nRemark : "+item.remarks
               +"\n\nare you sure you want to delete ?"))
        alertDialog.setPositiveButton("Delete",DialogInterface.OnClickListener {
            dialog, which ->
            dialog?.dismiss()
            progressDialog.mShowDialog()
            val token = SharePrefManager.getInstance(this).mGetApiToken()
            viewModel.mDeleteVoucher(token, item.id)
        })
        
        alertDialog.setNegativeButton("Cancel",DialogInterface.OnClickListener {

                dialog, which -> dialog?.dismiss()
            
        })

        val alert = alertDialog.create()
        alert.show()
        alert.setCancelable(false)
    }

    /**
     * Maps the ids "1" to "7" to display labels; for example "4" gives "UPI / BARCODE". Any other
     * id, including an empty string, returns "".
     */
    fun mGetMethodName (id : String) : String{
        var method = ""
        if (id.equals("1")){
            method = "Cash on bank"
        } else if (id.equals("2")){
            method = "NEFT / RTGS"
        }else if (id.equals("3")){
            method = "Transfer/IMPS"
        }else if (id.equals("4")){
            method = "UPI / BARCODE"
        }else if (id.equals("5")){
            method = "OTHERS"
        }else if (id.equals("6")){
            method = "Cash On Hand"
        }else if (id.equals("7")){
            method = "Cheque"
        }
        return method
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.add_voucher_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }
    override fun onResume() {
        super.onResume()
    }

    /**
     * Requests a page only when a connection is available and page < totalPages. page is
     * incremented before the request, and the response's "page" field then replaces it if present.
     */
    private fun mGetNextPage (){
        if (DetectConnection.checkInternetConnection(this)){
            if (page < totalPages){
                page = page + 1
                mIsAPICalling = true
                val token = SharePrefManager.getInstance(this).mGetApiToken()
                viewModel.mGetList(token, memberId, page.toString())
            }
        }
    }
}
