/*
 * Lists playlists from the caller's list, each row showing a name and an option button. A row tap
 * reports the row's position to ClickListenerPlayList. The option menu's delete removes the
 * playlist through DBHelper, drops the row from the shared list, animates its removal, and calls
 * onItemZero when no playlists remain.
 */
package com.melbeza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.melbeza.SaiYorDance.R;
import com.melbeza.interfaces.ClickListenerPlayList;
import com.melbeza.item.ItemPlayList;
import com.melbeza.utilsApp.DBHelper;

import java.util.ArrayList;

/**
 * The user's playlists. A tap opens one; the option menu deletes it with its songs.
 */
public class AdapterPlaylist extends RecyclerView.Adapter<AdapterPlaylist.MyViewHolder> {

    private Context context;
    private ArrayList<ItemPlayList> arrayList;
    private ClickListenerPlayList clickListenerPlayList;
    private Boolean isDialog;
    private DBHelper dbHelper;

    public AdapterPlaylist(Context context, ArrayList<ItemPlayList> arrayList, ClickListenerPlayList clickListenerPlayList, Boolean isDialog) {
        this.context = context;
        this.arrayList = arrayList;
        this.clickListenerPlayList = clickListenerPlayList;
        this.isDialog = isDialog;
        this.dbHelper = new DBHelper(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_vertical, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.tvName.setText(arrayList.get(position).getName());
        // getAdapterPosition is read at click time rather than captured at bind time, so after a
        // delete shifts the rows, a tap still reports the row's current index.
        holder.itemRootView.setOnClickListener(view -> clickListenerPlayList.onClick(holder.getAdapterPosition()));
        // The position is captured when the menu opens and is used by the delete chosen from that
        // menu.
        holder.btnOption.setOnClickListener(view -> openOptionPopUp(holder.btnOption, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    private void openOptionPopUp(View v, int position) {
        PopupMenu popupMenu = new PopupMenu(context, v);
        popupMenu.getMenuInflater().inflate(R.menu.popup_playlist, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.popup_delete_playlist) {
                // The id is read before arrayList.remove drops the item, and the database row goes
                // first, so the list never holds a playlist the database has lost.
                dbHelper.removePlayList(arrayList.get(position).getId());
                arrayList.remove(position);
                // notifyItemRemoved animates only that row, where notifyDataSetChanged would
                // rebind the whole list.
                notifyItemRemoved(position);
                // After the last playlist is deleted, the listener is told so the screen can react
                // to the empty list.
                if (arrayList.size() == 0) {
                    clickListenerPlayList.onItemZero();
                }
            }
            return true;
        });
        popupMenu.show();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        LinearLayout itemRootView;
        ImageButton btnOption;

        MyViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
            itemRootView = itemView.findViewById(R.id.item_root_view);
            btnOption = itemView.findViewById(R.id.btn_option);
        }
    }
}
