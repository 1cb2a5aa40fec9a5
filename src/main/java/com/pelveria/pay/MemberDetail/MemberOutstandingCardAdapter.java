package com.pelveria.pay.MemberDetail;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelveria.pay.MemberDetail.VoucherListDetails.VoucherList;
import com.pelveria.pay.R;

import java.util.List;

/**
 * Shows each member's figures on a card, and its button opens that member's voucher list.
 */
public class MemberOutstandingCardAdapter extends RecyclerView.Adapter<MemberOutstandingCardAdapter.ViewHolder>{

    Context context;
    List<MemberItems> memberItems;

    public MemberOutstandingCardAdapter(Context context, List<MemberItems> memberItems) {
        this.context = context;
        this.memberItems = memberItems;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty here and after UpdateList.
        return memberItems == null ? 0 : memberItems.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Declared final so the click listener below can capture this row's member.
        final MemberItems items = memberItems.get(position);
        holder.tv_name.setText("Shop name : " + items.getShop_name());
        holder.tv_email.setText("Email:  " + items.getEmail() );
        holder.tv_mobile.setText("Mobile : " + items.getMobile());
        // Values are concatenated as returned, so a null getter result shows as "null".
        holder.tv_balance.setText("Current Bal : Rs " + items.getBalance());
        holder.tv_role.setText("Member Type : " + items.getRole());

        holder.tv_outstanding.setText("Outstanding : " + items.getOutstanding());
        holder.tv_receive.setText("Received : " + items.getReceived());
        holder.tv_debit.setText("Debit : " + items.getDebit());
        holder.tv_refill.setText("Refill : " + items.getRefill());

        holder.tb_voucher_entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VoucherList.class);
                // The member id travels under the extra key "id".
                intent.putExtra("id", items.getId());
                // The context must be an OutstandingList, since the cast fails for any other host
                // after the voucher screen has already started. Finishing keeps Back from
                // returning to this list.
                context.startActivity(intent);
                ((OutstandingList)context).finish();
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.member_item_layout_outstanding, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_mobile, tv_email, tv_role, tv_balance;
        TextView tv_refill, tv_receive, tv_debit, tv_outstanding;
        Button tb_voucher_entry;

        ViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_mobile = (TextView) itemView.findViewById(R.id.tv_mobile);
            tv_email = (TextView) itemView.findViewById(R.id.tv_email);
            tv_role = (TextView) itemView.findViewById(R.id.tv_role);
            tv_balance = (TextView) itemView.findViewById(R.id.tv_balance);
            tb_voucher_entry = (Button) itemView.findViewById(R.id.tb_voucher_entry);

            tv_refill = (TextView) itemView.findViewById(R.id.tv_refill);
            tv_receive = (TextView) itemView.findViewById(R.id.tv_receive);
            tv_debit = (TextView) itemView.findViewById(R.id.tv_debit);
            tv_outstanding = (TextView) itemView.findViewById(R.id.tv_outstanding);
        }
    }

    /**
     * Replaces the list reference wholesale and redraws every row, with no per-item diffing.
     */
    public void UpdateList(List<MemberItems> item) {
        this.memberItems = item;
        notifyDataSetChanged();
    }
}
