/*
 * Shows service tiles in row_service_tile and opens a screen when one is tapped. A tile's icon is
 * its drawable id when that is non-zero; otherwise service_image is loaded through Glide.
 * mOpenService maps service_id to an activity class, falls back to CommingSoonActivity for any id
 * it doesn't list, and starts the screen with the tile's service_name as an extra. For "201" it
 * first copies the name, mobile number, PAN, account number, IFSC code and permanent address from
 * SharePrefManager into AppConstants, then opens Onboard.
 */
package com.pelveria.pay.ServiceDetailSub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelveria.pay.CommingSoonActivity;
import com.pelveria.pay.LeegalityDetails.LeegalityCreate;
import com.pelveria.pay.MemberDetail.OutstandingList;
import com.pelveria.pay.MoneyTransferExapressPay.SenderDetailTransferExpressPay;
import com.pelveria.pay.MoneyTransferNewV1.SenderDetailTransferV1;
import com.pelveria.pay.R;
import com.pelveria.pay.SharePrefManager;
import com.pelveria.pay.UPITransferDetails.UPIQrCodeReader;
import com.rentetix.aeps.AEPSICICI.AadhaarPay;
import com.rentetix.aeps.AEPSICICI.BalaneEnquiry;
import com.rentetix.aeps.AEPSICICI.MiniStatement;
import com.rentetix.aeps.AEPSICICI.Withdrawal;
import com.rentetix.aeps.KYCDetails.BiomatricVerification;
import com.rentetix.aeps.OnboardDetails.Onboard;
import com.rentetix.aeps.aepsnew.AEPSNewService;

import java.util.List;

import common.AppConstants;

public class SubServiceAdapter extends RecyclerView.Adapter<SubServiceAdapter.ViewHolder> {
    private final Context context;
    /**
     * The list is held by reference, not copied, so later changes to it show only after the
     * adapter is notified.
     */
    private final List<SubServiceItem> items;

    public SubServiceAdapter(Context context, List<SubServiceItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflation uses the parent's context, while Glide and startActivity use the constructor's
        // context.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_service_tile, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SubServiceItem item = items.get(position);
        holder.tv_service_name.setText(item.service_name);
        // A zero image marks a tile without a drawable, and the remote image is loaded instead.
        if (item.image != 0) {
            holder.iv_service_image.setImageResource(item.image);
        } else {
            Glide.with(context).load(item.service_image).into(holder.iv_service_image);
        }
        holder.itemView.setOnClickListener(v -> mOpenService(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void mOpenService(SubServiceItem item) {
        Class<? extends Activity> screen;
        // A switch on a String compares with equals(), so ids must match exactly and a null
        // service_id throws. "Outstanding balance" is matched by its text instead of a numeric id.
        switch (item.service_id) {
            case "101": screen = SenderDetailTransferV1.class; break;
            case "102": screen = SenderDetailTransferExpressPay.class; break;
            case "201":
                SharePrefManager prefs = SharePrefManager.getInstance(context);
                // mGetName reads the "name" entry that mSaveUserData builds from the first and
                // last name.
                AppConstants.INSTANCE.setName(prefs.mGetName());
                AppConstants.INSTANCE.setMobileNumber(prefs.mGetSingleData("mobile"));
                AppConstants.INSTANCE.setPan(prefs.mGetSingleData("pan_number"));
                AppConstants.INSTANCE.setAccountNumber(prefs.mGetSingleData("account_number"));
                AppConstants.INSTANCE.setIfsc(prefs.mGetSingleData("ifsc_code"));
                AppConstants.INSTANCE.setAddress(prefs.mGetSingleData("permanent_address"));
                screen = Onboard.class;
                break;
            case "202": screen = BalaneEnquiry.class; break;
            case "203": screen = MiniStatement.class; break;
            case "204": screen = Withdrawal.class; break;
            case "205": screen = AadhaarPay.class; break;
            case "206": screen = AEPSNewService.class; break;
            case "207": screen = BiomatricVerification.class; break;
            case "301": screen = UPIQrCodeReader.class; break;
            case "401": screen = LeegalityCreate.class; break;
            case "Outstanding balance": screen = OutstandingList.class; break;
            default: screen = CommingSoonActivity.class;
        }
        // Every target, the fallback included, receives the tile's service_name.
        context.startActivity(new Intent(context, screen).putExtra("service_name", item.service_name));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView iv_service_image;
        final TextView tv_service_name;

        ViewHolder(View view) {
            super(view);
            iv_service_image = view.findViewById(R.id.iv_service_image);
            tv_service_name = view.findViewById(R.id.tv_service_name);
        }
    }
}
