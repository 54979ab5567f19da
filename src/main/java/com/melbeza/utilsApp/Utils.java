/*
 * Pairs a Context with its own DBHelper for UI helpers. openPlaylists loads the playlists once,
 * shows them in a dialog without a title through AdapterPlaylistDialog, and on a tap stores the
 * song in the chosen playlist, shows a toast and closes the dialog.
 */
package com.melbeza.utilsApp;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melbeza.SaiYorDance.R;
import com.melbeza.adapter.AdapterPlaylistDialog;
import com.melbeza.interfaces.ClickListenerPlayList;
import com.melbeza.item.ItemPlayList;
import com.melbeza.model.ItemSong;

import java.util.ArrayList;

public class Utils {

    private final Context context;
    private final DBHelper dbHelper;

    public Utils(Context context) {
        this.context = context;
        this.dbHelper = new DBHelper(context);
    }

    /**
     * Lists the playlists in a dialog; tapping one adds the song to it and closes the dialog.
     */
    public void openPlaylists(ItemSong itemSong) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_playlists);
        // The list is loaded once when the dialog opens, and the click handler reads this same
        // list, so a position maps to the row the user saw.
        ArrayList<ItemPlayList> arrayList = dbHelper.loadPlayList();
        RecyclerView recyclerView = dialog.findViewById(R.id.rv_playlists);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new AdapterPlaylistDialog(arrayList, new ClickListenerPlayList() {
            @Override
            public void onClick(int position) {
                // The song is stored under the chosen playlist's id before the toast and dismiss,
                // so the confirmation follows the database write.
                dbHelper.addToPlayList(itemSong, arrayList.get(position).getId());
                Toast.makeText(context, context.getString(R.string.added_to_playlist), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

            @Override
            public void onItemZero() {

            }
        }));
        dialog.show();
    }
}
