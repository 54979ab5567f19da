/*
 * Shows each ItemSong of the given list as an item_foryou card that binds only the song's name.
 * The adapter keeps the caller's list and reads it on every bind and count, so whoever changes
 * that list must notify the adapter for the change to appear.
 */
package com.melbeza.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melbeza.SaiYorDance.R;
import com.melbeza.model.ItemSong;

import java.util.ArrayList;

/**
 * The "for you" cards of the search screen. Taps come through the RecyclerView's
 * RecyclerItemClickListener.
 */
public class AdapterItemSearch extends RecyclerView.Adapter<AdapterItemSearch.MyViewHolder> {

    private ArrayList<ItemSong> arrayList;

    public AdapterItemSearch(ArrayList<ItemSong> arrayList) {
        this.arrayList = arrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_foryou, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Only the title is bound; the rest of the song is left to whoever handles the tap, which
        // looks it up by the same position.
        holder.tvName.setText(arrayList.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        MyViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
