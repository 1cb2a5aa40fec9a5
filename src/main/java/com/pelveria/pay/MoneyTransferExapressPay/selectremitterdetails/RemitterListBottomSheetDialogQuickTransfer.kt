/*
 * Parses the "data" argument as a JSON object and turns its "beneficiaries" array into a list of
 * remitters, shown through an inline adapter. A tap passes the chosen remitter to the host screen
 * if it is one of the two transfer activities, then closes the sheet. requireArguments throws when
 * no arguments were set. A missing "data" key parses as "{}", which then fails on the array
 * lookup.
 */
package com.pelveria.pay.MoneyTransferExapressPay.selectremitterdetails

import android.view.LayoutInflater
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pelveria.pay.MoneyTransferExapressPay.SenderDetailTransferExpressPay
import com.pelveria.pay.MoneyTransferNewV1.SenderDetailTransferV1
import com.pelveria.pay.R
import org.json.JSONObject

/** Lists the remitters of the "data" argument's "beneficiaries"; a tap hands one to the host screen. */
class RemitterListBottomSheetDialogQuickTransfer : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bottom_sheet_remitter_list, container, false)
        val list = ArrayList<Beneficiaries>()
        // getJSONArray throws JSONException when "beneficiaries" is absent, so the host must pass
        // an object that contains this array.
        val array = JSONObject(requireArguments().getString("data", "{}")).getJSONArray("beneficiaries")
        for (i in 0 until array.length()) {
            val item = array.getJSONObject(i)
            // optString gives "" for a missing remiter_name or remiter_number, so such a row shows
            // blank text instead of failing.
            list.add(Beneficiaries(item.optString("remiter_name"), item.optString("remiter_number")))
        }
        val recyclerview_remitter = view.findViewById<RecyclerView>(R.id.recyclerview_remitter)
        recyclerview_remitter.layoutManager = LinearLayoutManager(context)
        recyclerview_remitter.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // The holder is an empty anonymous subclass, so onBindViewHolder looks up both
            // TextViews on every bind.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.remitter_list_item, parent, false)) {}

            override fun getItemCount() = list.size

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val item = list[position]
                holder.itemView.findViewById<TextView>(R.id.tv_remitter_name).text = item.remiterName
                holder.itemView.findViewById<TextView>(R.id.tv_remitter_number).text = item.remiterNumber
                holder.itemView.setOnClickListener { mSelect(item) }
            }
        }
        return view
    }

    private fun mSelect(item: Beneficiaries) {
        // Any other host activity gets nothing, but the sheet still dismisses.
        when (val host = activity) {
            is SenderDetailTransferExpressPay -> host.mGetSelectedRemitter(item)
            is SenderDetailTransferV1 -> host.mGetSelectedRemitter(item)
        }
        dismiss()
    }
}
