/*
 * Binds a list of member records to RecyclerView cards showing shop, contact, role and account
 * figures, each with a voucher button. The list reference set by the constructor or UpdateList is
 * read on every count and bind. Pressing a card's button opens the voucher list for that member
 * and closes the hosting screen.
 */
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

public class MemberOutstandingCardAdapter extends RecyclerView.Adapter<MemberOutstandingCardAdapter.ViewHolder>{

    Context context;
    List<MemberItems> memberItems;

    public MemberOutstandingCardAdapter(Context context, List<MemberItems> memberItems) {
        this.context = context;
        this.memberItems = memberItems;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no cards are shown until UpdateList supplies data.
        return memberItems == null ? 0 : memberItems.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Final so the click listener below can capture it; each bind installs a fresh listener,
        // so a recycled holder opens the member it currently shows.
        final MemberItems member = memberItems.get(position);
        holder.tv_name.setText("Shop name : " + member.getShop_name());
        holder.tv_email.setText("Email:  " + member.getEmail() );
        holder.tv_mobile.setText("Mobile : " + member.getMobile());
        holder.tv_balance.setText("Current Bal : Rs " + member.getBalance());
        holder.tv_role.setText("Member Type : " + member.getRole());

        holder.tv_outstanding.setText("Outstanding : " + member.getOutstanding());
        holder.tv_receive.setText("Received : " + member.getReceived());
        holder.tv_debit.setText("Debit : " + member.getDebit());
        holder.tv_refill.setText("Refill : " + member.getRefill());

        holder.tb_voucher_entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The member id goes under the extra key "id"; after starting the voucher screen
                // the context is cast to OutstandingList and finished, so the adapter must be
                // built with that activity as its context or the click throws ClassCastException.
                Intent intent = new Intent(context, VoucherList.class);
                intent.putExtra("id", member.getId());
                context.startActivity(intent);
                ((OutstandingList)context).finish();
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(context).inflate(R.layout.member_item_layout_outstanding, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_mobile, tv_email, tv_role, tv_balance;
        TextView tv_refill, tv_receive, tv_debit, tv_outstanding;
        Button tb_voucher_entry;

        ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_mobile = itemView.findViewById(R.id.tv_mobile);
            tv_email = itemView.findViewById(R.id.tv_email);
            tv_role = itemView.findViewById(R.id.tv_role);
            tv_balance = itemView.findViewById(R.id.tv_balance);
            tb_voucher_entry = itemView.findViewById(R.id.tb_voucher_entry);

            tv_refill = itemView.findViewById(R.id.tv_refill);
            tv_receive = itemView.findViewById(R.id.tv_receive);
            tv_debit = itemView.findViewById(R.id.tv_debit);
            tv_outstanding = itemView.findViewById(R.id.tv_outstanding);
        }
    }

    /**
     * Swaps in the new list reference and redraws every card; a null list yields zero items
     * through getItemCount.
     */
    public void UpdateList(List<MemberItems> items) {
        this.memberItems = items;
        notifyDataSetChanged();
    }
}
