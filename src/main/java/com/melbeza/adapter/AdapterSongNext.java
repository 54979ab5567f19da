/*
 * Shows the upcoming songs as plain rows of name and duration inflated from item_list_next, with
 * no click handling, highlighting or changes to the list; it only reads the ArrayList it was
 * given.
 */
package com.melbeza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melbeza.SaiYorDance.R;
import com.melbeza.model.ItemSong;

import java.util.ArrayList;

/**
 * 下一首歌曲列表适配器
 */
public class AdapterSongNext extends RecyclerView.Adapter<AdapterSongNext.TrackViewHolder> {

    private ArrayList<ItemSong> tracksList;

    private Context context;

    public class TrackViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvDuration;

        public TrackViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            tvDuration = view.findViewById(R.id.tv_duaration);
        }
    }

    public AdapterSongNext(Context context, ArrayList<ItemSong> tracksList) {
        this.context = context;
        // Keeps the caller's list object, so changes the caller makes to it appear after a notify
        // call.
        this.tracksList = tracksList;
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_next,
                parent, false);
        return new TrackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TrackViewHolder holder, final int position) {
        // Rows use the same index as the list, so row 0 shows the first song in it.
        final ItemSong track = tracksList.get(position);
        holder.tvName.setText(track.getName());
        holder.tvDuration.setText(track.getDuration());
    }

    @Override
    public int getItemCount() {
        return tracksList.size();
    }

    @Override
    public long getItemId(int position) {
        // Song ids are parsed as an int; a non-numeric id or one outside int range throws
        // NumberFormatException.
        return Integer.parseInt(tracksList.get(position).getSongId());
    }

    public Context getContext() {
        return context;
    }

}
