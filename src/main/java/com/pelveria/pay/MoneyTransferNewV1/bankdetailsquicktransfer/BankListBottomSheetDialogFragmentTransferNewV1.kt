/*
 * Shows a full-height bottom sheet that lists banks for the beneficiary screen, where the user can
 * search by name and pick one. The banks come from a JSON reply cached in shared preferences under
 * money_transfer_bank_list when that entry is present. Otherwise the sheet asks the
 * activity-scoped view model to fetch them, and its LiveData observer parses the reply, refills
 * the shared list, refreshes the adapter and caches the reply if it is not empty. The search
 * watcher filters that same list into a new list on each change. Picking a bank hands it to the
 * host activity and closes the sheet.
 */
package com.pelveria.pay.MoneyTransferNewV1.bankdetailsquicktransfer

import android.app.Dialog
import android.content.res.Resources
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pelveria.pay.DetectConnection
import com.pelveria.pay.MoneyTransferNewV1.AddBeneficiaryTransferNewV1
import com.pelveria.pay.MoneyTransferExapressPay.TransferViewModelExpressPay
import com.pelveria.pay.MoneyTransferExapressPay.bankdetailsquicktransfer.BankList
import com.pelveria.pay.R
import com.pelveria.pay.SharePrefManager

import java.util.Locale

import org.json.JSONObject

class BankListBottomSheetDialogFragmentTransferNewV1 : BottomSheetDialogFragment(){
    lateinit var imageview_back_icon: ImageView
    lateinit var recyclerview_bank_list: RecyclerView
    lateinit var list : MutableList<BankList>
    lateinit var adapter: TransferBankListAdapterNewV1
    lateinit var viewModel: TransferViewModelExpressPay
    lateinit var edittext_search: EditText
    lateinit var dialogFragment: BankListBottomSheetDialogFragmentTransferNewV1

    private var mBehavior: BottomSheetBehavior<*>? = null
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)!!
        val bottomSheetDialog = dialog as BottomSheetDialog
        val view = View.inflate(context, R.layout.bottom_sheet_layout_for_bank, null)
        // The view model is scoped to the host activity, so the host must be
        // AddBeneficiaryTransferNewV1 or this cast throws; the bank-list reply is shared with the
        // activity and outlives the sheet.
        viewModel = ViewModelProvider(activity as AddBeneficiaryTransferNewV1).get(TransferViewModelExpressPay::class.java)

        // Owned by this sheet's lifecycle, so it is removed when the sheet is dismissed. It writes
        // to list and adapter, which are assigned further down in this method.
        viewModel.bankListResponse.observe(this){
            println("bank list $it")
            // A null reply shows a toast and leaves the current list as it is.
            if(it != null) {
                try {
                    val response = JSONObject(it.toString())
                    // A reply without a bank_list key is ignored, so the list and the cache keep
                    // their old contents.
                    if(response.has("bank_list")) {
                        val bankList = response.getJSONArray("bank_list")
                        // The reply replaces list: a new sheet is also handed the reply that the
                        // activity's view model still holds, after the cache may have filled list.
                        list.clear()
                        for (i in 0 until bankList.length()) {
                            val bObj = bankList.getJSONObject(i)
                            val bank = BankList()
                            // getString throws if an entry lacks a key; the catch below only
                            // prints it, which skips the adapter refresh and the caching for that
                            // reply.
                            bank.bankId = bObj.getString("bank_id")
                            bank.bankName = bObj.getString("bank_name")
                            bank.ifscCode = bObj.getString("ifsc_code")
                            list.add(bank)
                        }
                        adapter.submitList(list)
                        adapter.notifyDataSetChanged()
                        // An empty list is never cached, so the next time the sheet opens the
                        // cache check fails and the list is fetched again.
                        if(list.size != 0) {
                            SharePrefManager.getInstance(activity).mSaveSingleData("money_transfer_bank_list", response.toString())
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                Toast.makeText(context, "Server not responding", Toast.LENGTH_SHORT).show()
            }
        }

        val layout = view.findViewById<LinearLayout>(R.id.root)
        val params = layout.layoutParams as LinearLayout.LayoutParams
        // Sets the root to the full display height from system resources, so the sheet covers the
        // screen rather than opening half-collapsed.
        params.height = Resources.getSystem().displayMetrics.heightPixels
        layout.layoutParams = params


        dialogFragment = this

        imageview_back_icon = view.findViewById(R.id.imageview_back_icon)
        imageview_back_icon.setOnClickListener{
            dismiss()
        }

        recyclerview_bank_list = view.findViewById(R.id.recyclerview_bank_list)
        recyclerview_bank_list.layoutManager = LinearLayoutManager(activity)
        list = ArrayList<BankList>()
        // A click passes the chosen BankList to the host's mShowBankName and then dismisses, so
        // each sheet returns at most one selection.
        adapter = TransferBankListAdapterNewV1(activity as AddBeneficiaryTransferNewV1){
            (this@BankListBottomSheetDialogFragmentTransferNewV1.context as AddBeneficiaryTransferNewV1).mShowBankName(it)
            dismiss()
        }
        recyclerview_bank_list.adapter = adapter

        edittext_search = view.findViewById(R.id.edittext_search)
        edittext_search.visibility = View.VISIBLE
        edittext_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // An empty query hands back the full list; any other text is matched
                // case-insensitively as a substring of the bank name.
                if(!s.toString().equals("")) {
                    fun filter(): ArrayList<BankList> {
                        val temp = ArrayList<BankList>()
                        for (d in list) {
                            // bankName must be non-null or this throws. For example, typing "hdfc"
                            // matches "HDFC Bank", because both sides are lowercased before the
                            // comparison.
                            if (d.bankName!!.lowercase(Locale.getDefault())
                                    .contains(s.toString().lowercase(Locale.ROOT))
                            ) {
                                temp.add(d)
                            }
                        }
                        return temp
                    }

                    // filter() builds a new list on each change, so list itself always keeps the
                    // full set that later empty queries restore.
                    adapter.submitList(filter())
                    adapter.notifyDataSetChanged()
                } else {
                    adapter.submitList(list)
                    adapter.notifyDataSetChanged()
                }
            }
        })

        bottomSheetDialog.setContentView(view)
        // Reads the behavior from the view's parent, which exists only after setContentView has
        // run above.
        mBehavior = BottomSheetBehavior.from(view.parent as View)
        // A cached reply is used without any network call. Otherwise a fetch is started only when
        // a connection is detected, and its result arrives through the observer registered above.
        if(!SharePrefManager.getInstance(activity).mGetSingleData("money_transfer_bank_list").equals("")) {
            mShowBankList()
        } else {
            if(DetectConnection.checkInternetConnection(activity as AddBeneficiaryTransferNewV1)) {
                viewModel.mGetBankList(SharePrefManager.getInstance(context).mGetApiToken())
            } else {
                Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show()
            }
        }
        // Back presses and outside touches do not close the sheet; only the back icon or a bank
        // selection does.
        bottomSheetDialog.setCancelable(false)
        bottomSheetDialog.actionBar
        return bottomSheetDialog
    }

    /**
     * Appends the cached banks to list without clearing it first, so this relies on being called
     * once, right after list is created empty.
     */
    private fun mShowBankList() {
        try {
            val response = JSONObject(SharePrefManager.getInstance(activity).mGetSingleData("money_transfer_bank_list"))
            if(response.has("bank_list")) {
                val bankList = response.getJSONArray("bank_list")
                for (i in 0 until bankList.length()) {
                    val bObj = bankList.getJSONObject(i)
                    val bank = BankList()
                    bank.bankId = bObj.getString("bank_id")
                    bank.bankName = bObj.getString("bank_name")
                    bank.ifscCode = bObj.getString("ifsc_code")
                    list.add(bank)
                }
                adapter.submitList(list)
                adapter.notifyDataSetChanged()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private val mBottomSheetBehaviorCallback: BottomSheetBehavior.BottomSheetCallback =
        object : BottomSheetBehavior.BottomSheetCallback() {
            // to observe the state of BottomSheet
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // if the state is Hidden
                // we will dismiss the BottomSheet
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss()
                }
            }

            // this callback will be called as the BottomSheet attempts to
            // change size (collapsed, expanded, dialog) or as it's dragged
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        }

}
