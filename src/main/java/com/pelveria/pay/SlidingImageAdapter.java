/*
 * Shows a list of image address strings as RecyclerView items, loading each into its ImageView
 * with Glide when bound. The constructor's list is kept by reference and read on every count and
 * bind.
 */
package com.pelveria.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class SlidingImageAdapter extends RecyclerView.Adapter<SlidingImageAdapter.ViewHolder> {

    private ArrayList<String> imageModelArrayList;
    private Context context;

    public SlidingImageAdapter(Context context, ArrayList<String> imageModelArrayList){
        this.context = context;
        this.imageModelArrayList = imageModelArrayList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // Inflates from the parent's context; the stored context is used only for Glide.
        View imageLayout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.slidingimages_layout, parent, false);
        return new ViewHolder(imageLayout);
    }

    @Override
    public void onBindViewHolder(SlidingImageAdapter.ViewHolder holder, int position) {
        String  item = imageModelArrayList.get(position);
        Glide.with(context).load(item).into(holder.image);

    }
    @Override
    public int getItemCount() {
        // A null list counts as zero items, so onBindViewHolder is never called against it.
        return imageModelArrayList == null?0: imageModelArrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        ViewHolder(View view){
            super(view);
            image =  view.findViewById(R.id.image);
        }
    }
}
