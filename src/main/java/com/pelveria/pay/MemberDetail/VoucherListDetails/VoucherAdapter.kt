/*
 * Shows a list of VoucherItem records in a RecyclerView. ListAdapter keeps the submitted list and
 * uses DiffUtill to find which rows changed. ViewHolder caches one inflated row's views, and
 * onBindViewHolder writes each labelled field into them. Row delete clicks go to the hosting
 * VoucherList.
 */
package com.pelveria.pay.MemberDetail.VoucherListDetails

import android.content.Context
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
 * mContext is cast to VoucherList when delete is clicked, so it must be that activity and not just
 * any Context.
 */
class VoucherAdapter(val  mContext : Context ) :  ListAdapter<VoucherItem, VoucherAdapter.ViewHolder>(DiffUtill()){

    class DiffUtill : DiffUtil.ItemCallback<VoucherItem>() {
        /**
         * Rows with the same id count as the same row, so an edited voucher is shown as a change
         * instead of a removal plus an insertion.
         */
        override fun areItemsTheSame(oldItem: VoucherItem, newItem: VoucherItem): Boolean             {
            return oldItem.id == newItem.id
        }

        /**
         * VoucherItem does not override equals, so == compares references. A newly built copy with
         * identical fields still counts as changed and is rebound.
         */
        override fun areContentsTheSame(oldItem: VoucherItem, newItem: VoucherItem): Boolean {
            return oldItem == newItem
        }
    }


    class ViewHolder(view : View) : RecyclerView.ViewHolder(view){

        val tv_id               : TextView = view.findViewById(R.id.tv_id)
        val tv_create_at        : TextView = view.findViewById(R.id.tv_create_at)
        val tv_voucher          : TextView = view.findViewById(R.id.tv_voucher_date)
        val tv_method           : TextView = view.findViewById(R.id.tv_method)
        val tv_amount           : TextView = view.findViewById(R.id.tv_amount)
        val tv_ref_no           : TextView = view.findViewById(R.id.tv_ref_no)
        val tv_remark           : TextView = view.findViewById(R.id.tv_remark)


        val bt_delete           : Button  = view.findViewById(R.id.bt_delete)


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the layout's params apply.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.voucher_list_item_layout,parent,false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)

        // Stored strings are added after fixed labels. An empty field shows only its label, for
        // example "Amount : ".
        holder.tv_id.text          = "Id : "+        item.id
        holder.tv_create_at.text    = "Create at : "+    item.created_at
        holder.tv_voucher.text      = "Voucher date : "+  item.voucher_date
        holder.tv_method.text        = "Method : "+      item.paymentmethod_name
        holder.tv_amount.text       = "Amount : "+       item.amount
        holder.tv_ref_no.text       = "Reference no : "+  item.ref_no
        holder.tv_remark.text        = "Remark : "+      item.remarks

        holder.bt_delete.visibility = View.GONE

        holder.bt_delete.setOnClickListener {
            (mContext as VoucherList).mShowDeleteDialog(item)
        }


        println("amount is "+item.amount)
    }
}
