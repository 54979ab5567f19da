/*
 * Lists playlist names in a dialog and reports which one was tapped: each row shows one
 * ItemPlayList name, and a tap hands the row's adapter position to the ClickListenerPlayList.
 */
package com.melbeza.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melbeza.SaiYorDance.R;
import com.melbeza.interfaces.ClickListenerPlayList;
import com.melbeza.item.ItemPlayList;

import java.util.ArrayList;

/**
 * 播放列表选择弹窗适配器
 */
public class AdapterPlaylistDialog extends RecyclerView.Adapter<AdapterPlaylistDialog.MyViewHolder> {

    private ArrayList<ItemPlayList> arrayList;
    private ClickListenerPlayList clickListenerPlayList;

    public AdapterPlaylistDialog(ArrayList<ItemPlayList> arrayList, ClickListenerPlayList clickListenerPlayList) {
        this.arrayList = arrayList;
        this.clickListenerPlayList = clickListenerPlayList;
    }

    @Override
    public AdapterPlaylistDialog.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates with the parent's context, so the adapter needs no stored context.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_playlist_dialog, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdapterPlaylistDialog.MyViewHolder viewHolder, int position) {
        //绑定文字
        viewHolder.textView.setText(arrayList.get(position).getName());
        //为按钮绑定监听事件
        viewHolder.textView.setOnClickListener(view -> {
            // Only the text view takes clicks, and the position is looked up at tap time rather
            // than captured at bind time.
            clickListenerPlayList.onClick(viewHolder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so it changes whenever rows move.
        return position;
    }

    /**
     * Holds the single text view of layout_playlist_dialog.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        MyViewHolder(View itemView) {
            super(itemView);
            //通过view获取布局中的文字控件
            textView = itemView.findViewById(R.id.textView_playlist_dialog);
        }
    }
}
