/*
 * Shows the user's favourite songs as rows with a name, a duration and an option button, and lets
 * each row be played, unfavourited, added to a playlist or shared. Binding reads the shared
 * playback state in Constant to colour the song now playing, and row taps reach the
 * ClickListenerPlayList as adapter positions. The option button builds a popup whose favourite
 * title comes from DBHelper when it opens. Unfavouriting deletes the database entry, removes the
 * row from the list passed in and calls onItemZero once none remain. The playlist item passes a
 * fresh ItemSong copy to Utils.openPlaylists, and the share item opens a chooser with a text
 * message.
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

public class AdapterItemFav extends RecyclerView.Adapter<AdapterItemFav.TrackViewHolder> {

    /**
     * Same ArrayList object the caller passed in, so removing a row here also removes it from the
     * caller's list.
     */
    private ArrayList<ItemSong> tracksList;
    /**
     * Refers to that same object as tracksList, not a copy, so both always hold the same songs.
     */
    private ArrayList<ItemSong> filteredArrayList;

    private Context context;
    /**
     * Built from the adapter's context; it answers and changes the favourite state of a song by
     * its id.
     */
    private DBHelper dbHelper;
    private Utils utils;
    /**
     * 定义播放列表界面点击监听事件
     */
    ClickListenerPlayList clickListenerPlayList;

    /**
     * Caches the row views of item_list_vertical so binding does not search the layout again.
     */
    public class TrackViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvDuration;
        LinearLayout itemRootView;
        ImageButton btnOption;

        /**
         * 构建方法
         *
         * @param view 传入加载布局的view
         */
        public TrackViewHolder(View view) {
            super(view);
            //通过view获取布局中的控件
            tvName = view.findViewById(R.id.tv_name);
            tvDuration = view.findViewById(R.id.tv_duaration);
            itemRootView = view.findViewById(R.id.item_root_view);
            btnOption = view.findViewById(R.id.btn_option);
        }
    }

    /**
     * 构建列表适配器
     *
     * @param context              传入的上下文
     * @param tracksList           需要加载列表集合
     * @param clickListenerPlayList 绑定的监听事件
     */
    public AdapterItemFav(Context context, ArrayList<ItemSong> tracksList, ClickListenerPlayList clickListenerPlayList) {
        // The context has to be an Activity whose layout has a view with id root_view, because the
        // popup casts it to Activity to place its Snackbar; any other context ends in a
        // ClassCastException when a favourite is toggled.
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
        // Colours are set in both branches because a recycled holder keeps the colour of the row
        // it showed before. The && stops the shared play list from being indexed when nothing
        // plays, and the match is by song id, so this song is highlighted even when the play queue
        // is a different list.
        holder.tvDuration.setText(track.getDuration());

        /*
         * 正在播放且当前播放的歌曲就是该项时
         * */
        if (Constant.isPlaying && Constant.arrayList_play.get(Constant.playPos)
                .getSongId().equals(tracksList.get(position).getSongId())) {
            //设置该按钮为选中文字颜色
            holder.tvName.setTextColor(context.getResources().getColor(R.color.background_item_select));
            holder.tvDuration.setTextColor(context.getResources().getColor(R.color.background_item_select));
        } else {
            //设置该按钮为未被选中文字颜色
            holder.tvName.setTextColor(context.getResources().getColor(R.color.white));
            holder.tvDuration.setTextColor(context.getResources().getColor(R.color.white));
        }

        //设置按钮项的点击监听事件
        holder.itemRootView.setOnClickListener(view -> {
            // The position is read at click time instead of using the bound one, so a tap after
            // earlier rows were removed still gives the row's current index.
            clickListenerPlayList.onClick(holder.getAdapterPosition());
        });
        //设置选项按钮点击监听事件
        holder.btnOption.setOnClickListener(view -> {
            // Same late lookup of the position, passed on to the option menu.
            openOptionPopUp(holder.btnOption, holder.getAdapterPosition());
        });

    }

    @Override
    public int getItemCount() {
        return tracksList.size();
    }

    @Override
    public long getItemId(int position) {
        // The song id text is parsed as an int, so an id that is not a whole number in int range
        // throws NumberFormatException.
        return Integer.parseInt(tracksList.get(position).getSongId());
    }

    public Context getContext() {
        return context;
    }

    /**
     * 点击选项按钮弹出的菜单
     */
    private void openOptionPopUp(ImageView v, int position) {
        PopupMenu popupMenu = new PopupMenu(context, v);
        popupMenu.getMenuInflater().inflate(R.menu.popup_song_item, popupMenu.getMenu());

        // The title reflects the database when the menu opens; the click handler asks again, so
        // the action taken follows the database even if the state changed in between.
        if (checkFav(position)) {
            //如果当前歌曲已收藏，则按钮的文字会变成取消收藏
            popupMenu.getMenu().findItem(R.id.popup_favorite).setTitle(context.getString(R.string.removed_fav));
        } else {
            //如果当前没有收藏，则按钮文字变成添加收藏
            popupMenu.getMenu().findItem(R.id.popup_favorite).setTitle(context.getString(R.string.added_fav));
        }

        //给菜单项点击监听
        popupMenu.setOnMenuItemClickListener(item -> {
            //从点击按钮的item获取id
            int ItemId = item.getItemId();
            if (ItemId == R.id.popup_favorite) {
                //如果点击到收藏按钮
                if (checkFav(position)) {
                    //如果选中收藏要从收藏列表移除歌曲
                    dbHelper.removeFromFav(tracksList.get(position).getSongId());
                    // Order matters: the database entry goes first, then the list entry, and only
                    // then notifyItemRemoved, so the RecyclerView sees a list already one row
                    // shorter. For example, removing index 2 from 5 songs leaves 4 and animates
                    // only that row.
                    tracksList.remove(position);
                    notifyItemRemoved(position);
                    if (tracksList.size() == 0) {
                        // Tells the host the favourites list is now empty, for instance after the
                        // last remaining song is removed.
                        clickListenerPlayList.onItemZero();
                    }
                    Snackbar.make(((Activity) context).findViewById(R.id.root_view),
                            context.getString(R.string.removed_fav), Snackbar.LENGTH_SHORT).show();
                } else {
                    //添加收藏
                    dbHelper.addToFav(tracksList.get(position));
                    Snackbar.make(((Activity) context).findViewById(R.id.root_view),
                            context.getString(R.string.added_fav), Snackbar.LENGTH_SHORT).show();
                }
            } else if (ItemId == R.id.popup_playlist) {
                // click listener of playList

                //复制当前歌曲的信息
                ItemSong track = new ItemSong(tracksList.get(position).getSongId(),
                        tracksList.get(position).getName(),
                        tracksList.get(position).getPath(),
                        tracksList.get(position).getDuration(),
                        tracksList.get(position).getCategoryName());
                //打开播放列表选择
                utils.openPlaylists(track);
            } else if (ItemId == R.id.popup_share) {
                // click listener of share
                //当点击到分享按钮的时候
                Intent intent = new Intent();
                // The message joins two string resources, the song name and a store page address
                // built from the app's package name, separated by spaces.
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_mess_1) + " " + tracksList.get(position).getName() + " " + context.getString(R.string.share_mess_2) + " http://play.google.com/store/apps/details?id=" + context.getPackageName());
                intent.setType("text/plain");
                // A null title leaves the chooser heading to the system.
                Intent chooser = Intent.createChooser(intent, null);
                context.startActivity(chooser);
            }
            // True marks every click as handled, including menu items that none of the branches
            // match.
            return true;
        });
        //显示PopUp菜单
        popupMenu.show();
    }

    /**
     * 查询当前歌曲是否已收藏
     */
    private Boolean checkFav(int position) {
        // Looks up the song at the given index by its id; the index must still be inside the list.
        return dbHelper.checkFav(tracksList.get(position).getSongId());
    }

}
