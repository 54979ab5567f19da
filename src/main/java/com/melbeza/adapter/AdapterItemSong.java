/*
 * Shows a list of songs with a name, a duration and an option button, and lets each be played,
 * favourited or unfavourited, added to a playlist or shared. Binding colours the song now playing
 * from the shared state in Constant, and taps on a row reach the ClickListenerPlayList as the
 * row's adapter position. The option popup reads the favourite state from DBHelper when it opens
 * and again on click. Toggling here only changes the database and leaves every row in place. The
 * playlist item hands Utils.openPlaylists a new ItemSong copy of the row, and share opens a system
 * chooser with text.
 */
package com.melbeza.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.melbeza.SaiYorDance.R;
import com.melbeza.interfaces.ClickListenerPlayList;
import com.melbeza.model.ItemSong;
import com.melbeza.utilsApp.Constant;
import com.melbeza.utilsApp.DBHelper;
import com.melbeza.utilsApp.Utils;

import java.util.ArrayList;

/**
 * 歌曲列表适配器
 */
public class AdapterItemSong extends RecyclerView.Adapter<AdapterItemSong.TrackViewHolder> {

    /**
     * Same ArrayList object the caller passed; this adapter only reads from it.
     */
    private ArrayList<ItemSong> tracksList;
    /**
     * Points at that same object, not a copy.
     */
    private ArrayList<ItemSong> filteredArrayList;

    private Context context;
    private DBHelper dbHelper;
    private Utils utils;
    ClickListenerPlayList clickListenerPlayList;

    public class TrackViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvDuration;
        LinearLayout itemRootView;
        ImageButton btnOption;

        public TrackViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            tvDuration = view.findViewById(R.id.tv_duaration);
            itemRootView = view.findViewById(R.id.item_root_view);
            btnOption = view.findViewById(R.id.btn_option);
        }
    }

    /**
     * Snackbars in the popup cast the context to Activity and look up root_view in it, so the
     * context must be an Activity showing that view.
     */
    public AdapterItemSong(Context context, ArrayList<ItemSong> tracksList, ClickListenerPlayList clickListenerPlayList) {
        this.context = context;
        this.tracksList = tracksList;
        this.filteredArrayList = tracksList;
        this.dbHelper = new DBHelper(context);
        this.utils = new Utils(context);
        this.clickListenerPlayList = clickListenerPlayList;
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_vertical,
                parent, false);
        return new TrackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TrackViewHolder holder, final int position) {
        final ItemSong track = tracksList.get(position);
        holder.tvName.setText(track.getName());
        holder.tvDuration.setText(track.getDuration());

        // Colour is set in both branches because recycled holders keep their last colour. Thanks
        // to &&, Constant.arrayList_play is indexed with playPos only while something plays; the
        // match is by song id, not by list position.
        if (Constant.isPlaying && Constant.arrayList_play.get(Constant.playPos).getSongId().equals(tracksList.get(position).getSongId())) {
            holder.tvName.setTextColor(context.getResources().getColor(R.color.background_item_select));
            holder.tvDuration.setTextColor(context.getResources().getColor(R.color.background_item_select));
        } else {
            holder.tvName.setTextColor(context.getResources().getColor(R.color.white));
            holder.tvDuration.setTextColor(context.getResources().getColor(R.color.white));
        }

        holder.itemRootView.setOnClickListener(view -> {
            // The adapter position is fetched when the tap happens, not captured at bind time.
            clickListenerPlayList.onClick(holder.getAdapterPosition());
        });

        holder.btnOption.setOnClickListener(view -> {
            openOptionPopUp(holder.btnOption, holder.getAdapterPosition());
        });

    }

    @Override
    public int getItemCount() {
        return tracksList.size();
    }

    @Override
    public long getItemId(int position) {
        // Parses the song id as an int; text that is not a number in int range throws
        // NumberFormatException.
        return Integer.parseInt(tracksList.get(position).getSongId());
    }

    public Context getContext() {
        return context;
    }

    private void openOptionPopUp(ImageView v, int position) {
        PopupMenu popupMenu = new PopupMenu(context, v);
        popupMenu.getMenuInflater().inflate(R.menu.popup_song_item, popupMenu.getMenu());

        // Shows remove or add as the title, depending on the database state when the menu opens.
        if (checkFav(position)) {
            popupMenu.getMenu().findItem(R.id.popup_favorite).setTitle(context.getString(R.string.removed_fav));
        } else {
            popupMenu.getMenu().findItem(R.id.popup_favorite).setTitle(context.getString(R.string.added_fav));
        }

        popupMenu.setOnMenuItemClickListener(item -> {
            int ItemId = item.getItemId();
            if (ItemId == R.id.popup_favorite) {
                // The state is checked again at click time, so the action follows the database
                // rather than the title shown.
                if (checkFav(position)) {
                    //移除收藏
                    dbHelper.removeFromFav(tracksList.get(position).getSongId());
                    // No row is removed or rebound here, so the list keeps its size and order
                    // after a removal.
                    Snackbar.make(((Activity) context).findViewById(R.id.root_view),
                            context.getString(R.string.removed_fav), Snackbar.LENGTH_SHORT).show();
                } else {
                    //添加收藏
                    dbHelper.addToFav(tracksList.get(position));
                    Snackbar.make(((Activity) context).findViewById(R.id.root_view),
                            context.getString(R.string.added_fav), Snackbar.LENGTH_SHORT).show();
                }
            } else if (ItemId == R.id.popup_playlist) {
                //添加到播放列表
                ItemSong track = new ItemSong(tracksList.get(position).getSongId(),
                        tracksList.get(position).getName(),
                        tracksList.get(position).getPath(),
                        tracksList.get(position).getDuration(),
                        tracksList.get(position).getCategoryName());
                // Works on a copy holding id, name, path, duration and category, so the row's own
                // object is not handed on.
                utils.openPlaylists(track);
            } else if (ItemId == R.id.popup_share) {
                // click listener of share
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // The text is the two share strings around the song name, followed by a store page
                // address made from the package name.
                intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_mess_1) + " " + tracksList.get(position).getName() + " " + context.getString(R.string.share_mess_2) + " http://play.google.com/store/apps/details?id=" + context.getPackageName());
                intent.setType("text/plain");
                // A null title leaves the chooser heading to the system; the chooser starts from
                // the adapter's context.
                Intent chooser = Intent.createChooser(intent, null);
                context.startActivity(chooser);
            }
            // Returns true for every menu item, matched or not, so the click counts as handled.
            return true;
        });
        popupMenu.show();
    }

    private Boolean checkFav(int position) {
        // The favourite lookup is keyed by the song id of the row at that index.
        return dbHelper.checkFav(tracksList.get(position).getSongId());
    }

}
