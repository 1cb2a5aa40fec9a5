/*
 * Binds each BankList into row_bank_new_v1, showing its name and IFSC code, and passes a tapped
 * bank to the onClick lambda supplied by the owner. ListAdapter diffs submitted lists off the main
 * thread: two banks are the same item when bankId matches and unchanged when == holds, so only
 * changed rows are rebound.
 */
package com.pelveria.pay.MoneyTransferNewV1.bankdetailsquicktransfer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.pelveria.pay.MoneyTransferExapressPay.bankdetailsquicktransfer.BankList
import com.pelveria.pay.R

/** Banks of the bank sheet; a tap hands the bank to onClick. */
class TransferBankListAdapterNewV1(private val context: Context, private val onClick: (BankList) -> Unit) :
    ListAdapter<BankList, TransferBankListAdapterNewV1.ViewHolder>(object : DiffUtil.ItemCallback<BankList>() {
        override fun areItemsTheSame(oldItem: BankList, newItem: BankList) = oldItem.bankId == newItem.bankId

        override fun areContentsTheSame(oldItem: BankList, newItem: BankList) = oldItem == newItem
    }) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_bank_name: TextView = view.findViewById(R.id.tv_bank_name)
        val tv_ifsc: TextView = view.findViewById(R.id.tv_ifsc)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_bank_new_v1, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bank = getItem(position)
        holder.tv_bank_name.text = bank.bankName
        holder.tv_ifsc.text = bank.ifscCode
        // The listener captures this bind's bank, so a recycled row reports the bank it shows now.
        holder.itemView.setOnClickListener { onClick(bank) }
    }
}
