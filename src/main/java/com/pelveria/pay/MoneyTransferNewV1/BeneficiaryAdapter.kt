/*
 * Binds each Beneficiaries item into row_beneficiary_new_v1, and ListAdapter diffs each submitted
 * list against the last one. Rows count as the same item when beneficiaryId matches, but their
 * contents count as equal only for the very same object, so a freshly parsed list rebinds every
 * row it keeps. The Verify and Delete handlers cast the constructor's context to BeneficiaryList,
 * so the adapter works only inside that screen.
 */
package com.pelveria.pay.MoneyTransferNewV1

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.pelveria.pay.R

/**
 * Rows of BeneficiaryList. Delete and Verify call back into the list screen; Transfer opens the
 * transfer screen with the beneficiary and the sender number and service name it carries.
 */
class BeneficiaryAdapter(private val context: Context) :
    ListAdapter<Beneficiaries, BeneficiaryAdapter.ViewHolder>(object : DiffUtil.ItemCallback<Beneficiaries>() {
        override fun areItemsTheSame(oldItem: Beneficiaries, newItem: Beneficiaries) =
            oldItem.beneficiaryId == newItem.beneficiaryId

        override fun areContentsTheSame(oldItem: Beneficiaries, newItem: Beneficiaries) = oldItem === newItem
    }) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_name: TextView = view.findViewById(R.id.tv_name)
        val tv_bank: TextView = view.findViewById(R.id.tv_bank)
        val tv_account: TextView = view.findViewById(R.id.tv_account)
        val tv_ifsc: TextView = view.findViewById(R.id.tv_ifsc)
        val bt_verify: Button = view.findViewById(R.id.bt_verify)
        val bt_delete: Button = view.findViewById(R.id.bt_delete)
        val bt_transfer: Button = view.findViewById(R.id.bt_transfer)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_beneficiary_new_v1, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.tv_name.text = item.beneficiaryName
        holder.tv_bank.text = item.bankName
        holder.tv_account.text = "A/c : ${item.accountNumber}"
        holder.tv_ifsc.text = "IFSC : ${item.ifscCode}"
        // "1" marks a verified account; only an unverified one offers Verify.
        holder.bt_verify.visibility = if (item.verify == "1") View.GONE else View.VISIBLE
        // Handlers are set again on each bind, so they capture the item now at this position and
        // not one a recycled row showed earlier.
        holder.bt_verify.setOnClickListener { (context as BeneficiaryList).mVerifyBeneficiary(item) }
        holder.bt_delete.setOnClickListener { (context as BeneficiaryList).mCallDelete(item) }
        holder.bt_transfer.setOnClickListener {
            val intent = Intent(context, TransferNowNewV1::class.java)
            // The item goes as a Serializable extra, which TransferNowNewV1 casts back from
            // "beneficiary". "mobile" and "service_name" are taken from the item's own fields, not
            // from this screen.
            intent.putExtra("beneficiary", item)
            intent.putExtra("mobile", item.senderNumber)
            intent.putExtra("service_name", item.serviceName)
            context.startActivity(intent)
        }
    }
}
