/*
 * Lists the user's playlists read from DBHelper and lets the user add new ones. The list is loaded
 * when the view is built; the add dialog replaces its contents with the list DBHelper returns
 * after the insert, then the adapter is notified and setEmpty switches between the list and an
 * empty-state message. Tapping a playlist pushes FragmentPlaylistSong onto the main container's
 * back stack with the playlist's type, id and name as arguments, and the Home and Favourite
 * buttons hand navigation to MainActivity.
 */
package com.melbeza.SaiYorDance;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.melbeza.adapter.AdapterPlaylist;
import com.melbeza.interfaces.ClickListenerPlayList;
import com.melbeza.item.ItemPlayList;
import com.melbeza.utilsApp.DBHelper;

import java.util.ArrayList;

public class FragmentPlaylist extends Fragment {

    RecyclerView recyclerView;
    AdapterPlaylist adapterPlaylist;
    ArrayList<ItemPlayList> arrayList;

    Button btnHome,btnPlaylist,btnFav;
    Button button_addplaylist;
    LinearLayout layoutInfoError;
    ImageView ivIcon;
    TextView tvTitle,tvMess;

    DBHelper dbHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_playlist, container, false);

        // open navigation view
        ImageButton btnNav = mainView.findViewById(R.id.btn_nav);
        btnNav.setOnClickListener(v -> {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).openNavSide();
            }
        });

        // open search view
        ImageButton btnSearch = mainView.findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(v -> {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).loadSearch();
            }
        });

        layoutInfoError = mainView.findViewById(R.id.layout_info_error);
        ivIcon = mainView.findViewById(R.id.iv_icon);
        tvTitle = mainView.findViewById(R.id.tv_info_title);
        tvMess = mainView.findViewById(R.id.tv_info_mess);

        // The shared info layout serves as the empty state, so its icon and texts are set here for
        // playlists.
        ivIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_music_playlist));
        tvTitle.setText(R.string.title_no_playlist);
        tvMess.setText(R.string.mess_no_playlist);

        btnHome = mainView.findViewById(R.id.btn_home);
        btnPlaylist = mainView.findViewById(R.id.btn_playlist);
        btnFav = mainView.findViewById(R.id.btn_fav);

        // Playlist is shown as the selected tab.
        btnPlaylist.setSelected(true);
        btnPlaylist.setTextColor(getActivity().getResources().getColor(R.color.white));

        dbHelper = new DBHelper(getActivity());

        arrayList = new ArrayList<>();
        recyclerView = mainView.findViewById(R.id.recyclerView_playlist);
        button_addplaylist = mainView.findViewById(R.id.button_add_playlist);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // The database is read here and after each add, so the list reflects it as of those
        // moments.
        arrayList.addAll(dbHelper.loadPlayList());

        adapterPlaylist = new AdapterPlaylist(getActivity(), arrayList, new ClickListenerPlayList() {
            @Override
            public void onClick(int position) {
                // The song list is added into main_container through this fragment's own manager.
                FragmentManager fm = getFragmentManager();
                FragmentPlaylistSong fragmentPlaylistSong = new FragmentPlaylistSong();
                FragmentTransaction trans = fm.beginTransaction();
                Bundle bundle = new Bundle();
                bundle.putString("type", getString(R.string.my_playlist));
                // The bundle carries the playlist's id and name, plus the my_playlist string as
                // type.
                bundle.putString("id", arrayList.get(position).getId());
                bundle.putString("name", arrayList.get(position).getName());

                fragmentPlaylistSong.setArguments(bundle);
                trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // add rather than replace keeps this fragment underneath, and the back-stack entry
                // named after the playlist lets Back return here.
                trans.add(R.id.main_container, fragmentPlaylistSong, arrayList.get(position).getName());
                trans.addToBackStack(arrayList.get(position).getName());
                trans.commit();
            }

            @Override
            public void onItemZero() {
                // Lets the adapter switch this screen to the empty state when it reports no items
                // left.
                setEmpty();
            }
        }, false);
        recyclerView.setAdapter(adapterPlaylist);
        // Called after the adapter is set, so an empty database opens straight on the empty state.
        setEmpty();

        button_addplaylist.setOnClickListener(v -> {
            showDialogAddNewPlaylist();
        });

        return mainView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnHome.setOnClickListener(v -> {
            ((MainActivity) getActivity()).loadHomeFrag();
        });
        btnFav.setOnClickListener(v -> {
            ((MainActivity) getActivity()).loadFavFrag();
        });
    }

    private void setEmpty() {
        if (arrayList.size() == 0) {
            layoutInfoError.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            layoutInfoError.setVisibility(View.GONE);
        }
    }

    private void showDialogAddNewPlaylist() {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_new_playlist);
        // Not cancellable: Back and outside taps do nothing, so only Cancel or a successful Add
        // closes the dialog.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        EditText editText = dialog.findViewById(R.id.et_playlist_name);

        Button cancelBtn = dialog.findViewById(R.id.btn_cancel);
        Button addBtn = dialog.findViewById(R.id.btn_add);
        cancelBtn.setOnClickListener(view -> dialog.dismiss());

        addBtn.setOnClickListener(view -> {
            // Names that are empty after trimming are ignored and the dialog stays open; a valid
            // name is passed as typed, so surrounding spaces reach addPlayList.
            if (!(editText.getText().toString().trim().isEmpty())) {
                // The in-memory list is replaced with what addPlayList returns, so the adapter
                // redraws from the database's list rather than from a local append.
                arrayList.clear();
                arrayList.addAll(dbHelper.addPlayList(editText.getText().toString()));
                Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                if (getActivity() != null) {
                    Snackbar.make(MainActivity.rootView, getActivity().getString(R.string.playlist_added),
                            Snackbar.LENGTH_SHORT).show();
                }

                adapterPlaylist.notifyDataSetChanged();
                setEmpty();
                dialog.dismiss();
            }
        });

        // After the content is set, the width is widened to the full window and the height wraps
        // the layout.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }
}
