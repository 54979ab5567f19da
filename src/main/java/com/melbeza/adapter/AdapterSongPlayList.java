/*
 * Shows the songs of one playlist, colours the one now playing from the shared state in Constant
 * and reports row taps to the ClickListenerPlayList by adapter position. Its option popup offers
 * only removal, which runs in a fixed order: database first, then the list passed in, then a
 * notify for that one row, and finally onItemZero once nothing is left. The confirming Snackbar is
 * placed on the static MainActivity.rootView rather than on this adapter's context.
 */
package com.melbeza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.melbeza.SaiYorDance.MainActivity;
import com.melbeza.SaiYorDance.R;
import com.melbeza.interfaces.ClickListenerPlayList;
import com.melbeza.model.ItemSong;
import com.melbeza.utilsApp.Constant;
import com.melbeza.utilsApp.DBHelper;

import java.util.ArrayList;

/**
 * Adapter for the songs of one playlist. Removing a song deletes it from the database by song id
 * and playlist id and drops its row here.
 */
public class AdapterSongPlayList extends RecyclerView.Adapter<AdapterSongPlayList.MyViewHolder> {

    /**
     * The caller's own ArrayList; removals here change it for the caller too.
     */
    private ArrayList<ItemSong> tracksList;
    /**
     * Same object as tracksList, not a copy.
     */
    private ArrayList<ItemSong> filteredArrayList;
    private Context context;
    private ClickListenerPlayList clickListenerPlayList;
    private DBHelper dbHelper;
    /**
     * Sent with the song id on each removal, naming the playlist the song is taken out of.
     */
    private String playlistId;

    public AdapterSongPlayList(Context context, ArrayList<ItemSong> tracksList, String playlistId, ClickListenerPlayList clickListenerPlayList) {
        this.tracksList = tracksList;
        this.filteredArrayList = tracksList;
        this.context = context;
        this.clickListenerPlayList = clickListenerPlayList;
        this.dbHelper = new DBHelper(context);
        this.playlistId = playlistId;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Uses the parent's context for inflation; the stored context serves colours and the
        // popup.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_vertical, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    //绑定列表的内容
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        ItemSong track = tracksList.get(position);
        holder.tvName.setText(track.getName());
        // Both colour branches run so recycled rows lose an old highlight; && keeps playPos from
        // being used while nothing plays, and rows match by song id.
        holder.tvDuration.setText(track.getDuration());

        //设置正在播放时候的字体显示颜色
        if (Constant.isPlaying && Constant.arrayList_play.get(Constant.playPos).getSongId().equals(tracksList.get(position).getSongId())) {
            holder.tvName.setTextColor(context.getResources().getColor(R.color.background_item_select));
            holder.tvDuration.setTextColor(context.getResources().getColor(R.color.background_item_select));
        } else {
            holder.tvName.setTextColor(context.getResources().getColor(R.color.white));
            holder.tvDuration.setTextColor(context.getResources().getColor(R.color.white));
        }

        //播放列表点击事件

        holder.itemRootView.setOnClickListener(view -> {
            // The current adapter position is read at tap time, so it stays right after rows above
            // it were removed.
            clickListenerPlayList.onClick(holder.getAdapterPosition());
        });

        //选项按钮点击事件
        holder.btnOption.setOnClickListener(view -> {
            openOptionPopUp(holder.btnOption, holder.getAdapterPosition());
        });

    }

    @Override
    public int getItemCount() {
        return tracksList.size();
    }

    /**
     * Song id of the row at that index, for callers outside the adapter.
     */
    public String getID(int position) {
        return tracksList.get(position).getSongId();
    }

    //弹出弹窗
    private void openOptionPopUp(ImageView v, int position) {
        PopupMenu popupMenu = new PopupMenu(context, v); //popup menu for option
        // This menu has only the remove action, so no favourite state is read.
        popupMenu.getMenuInflater().inflate(R.menu.popup_song_playlist, popupMenu.getMenu());

        //监听弹窗菜单项点击
        popupMenu.setOnMenuItemClickListener(item -> {
            int ItemId = item.getItemId();
            //按钮处理
            if (ItemId == R.id.popup_remove_song) {
                // click listener of remove btn
                dbHelper.removeFromPlayList(tracksList.get(position).getSongId(), playlistId);
                // Removing by index shifts every later row up by one, and notifyItemRemoved right
                // after tells the RecyclerView exactly that; for example, removing index 0 of 3
                // moves the old index 1 to 0.
                tracksList.remove(position);
                notifyItemRemoved(position);

                //如果当前列表的内容为0
                if (tracksList.size() == 0) {
                    //通知列表已清空
                    clickListenerPlayList.onItemZero();
                }

                //Snackbar,提示当前已移除
                Snackbar.make(MainActivity.rootView, context.getResources().getString(R.string.remove_item_playlist_success), Snackbar.LENGTH_SHORT).show();
            }
            // True marks every click as handled.
            return true;
        });
        //弹出弹窗
        popupMenu.show();
    }

    @Override
    public long getItemId(int position) {
        // The index serves as the id, so a row's id changes when an earlier row is removed.
        return position;
    }

    /**
     * Caches the views of item_list_vertical, the same row layout the other song lists use.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        TextView tvDuration;
        LinearLayout itemRootView;
        ImageButton btnOption;

        MyViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tv_name);
            tvDuration = itemView.findViewById(R.id.tv_duaration);
            itemRootView = itemView.findViewById(R.id.item_root_view);
            btnOption = itemView.findViewById(R.id.btn_option);
        }
    }

}
