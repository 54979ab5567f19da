/*
 * Shows the songs of one stored playlist, read through DBHelper by the id in the fragment
 * arguments, and starts playback when a row is tapped. onCreateView reads the arguments and wires
 * the views. setDataList then loads the rows, setAdapter attaches them and setEmpty chooses
 * between the list and the empty-state panel. A tap passes through an ad counter kept in Constant
 * and MainActivity's static interstitial, then playIntent copies the list into the global play
 * queue and starts PlayerNewService. Several paths cast getActivity() to MainActivity, so the
 * fragment must be hosted there.
 */
package com.melbeza.SaiYorDance;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.melbeza.adapter.AdapterSongPlayList;
import com.melbeza.interfaces.ClickListenerPlayList;
import com.melbeza.model.ItemSong;
import com.melbeza.utilsApp.Constant;
import com.melbeza.utilsApp.DBHelper;
import com.melbeza.utilsApp.NetworkCheck;

import java.util.ArrayList;
import java.util.Random;

public class FragmentPlaylistSong extends Fragment {

    LinearLayout layoutInfoError;
    ImageView ivIcon;
    TextView tvTitle, tvMess;
    DBHelper dbHelper;
    ArrayList<ItemSong> arrayList;
    LinearLayoutManager linearLayoutManager;
    RecyclerView recyclerView;
    AdapterSongPlayList adapterSongList;
    String name = "", id="",type="";

    private String TAG = "admob";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_playlist_song, container, false);

        // getArguments() is used without a null check, so the fragment must be created with a
        // Bundle holding type, id and name; id is what later selects the playlist rows.
        type = getArguments().getString("type");
        id = getArguments().getString("id");
        name = getArguments().getString("name");

        TextView toolbarTitle = rootView.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(name);

        ImageButton btnBack = rootView.findViewById(R.id.btn_back);
        // Back is handed to MainActivity.onBackPressed; the null check skips it once the fragment
        // is detached.
        btnBack.setOnClickListener(view -> {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).onBackPressed();
            }
        });

        layoutInfoError = rootView.findViewById(R.id.layout_info_error);
        ivIcon = rootView.findViewById(R.id.iv_icon);
        tvTitle = rootView.findViewById(R.id.tv_info_title);
        tvMess = rootView.findViewById(R.id.tv_info_mess);

        // The empty-state panel's icon and texts are filled once here; setEmpty only toggles its
        // visibility afterwards.
        ivIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_music));
        tvTitle.setText(R.string.title_no_song_playlist);
        tvMess.setText(R.string.mess_no_playlist);

        // arrayList is created before setDataList appends to it, and this same list instance is
        // given to the adapter and later copied into the play queue.
        arrayList = new ArrayList<>();
        recyclerView = rootView.findViewById(R.id.recyclerViewSearch);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        setDataList();
        return rootView;
    }

    private void setDataList() {
        dbHelper = new DBHelper(getActivity());
        // addAll appends, so the rows would follow anything already in arrayList; onCreateView
        // creates a fresh list first, so a rebuilt view does not double them.
        arrayList.addAll(dbHelper.loadDataPlaylist(id));
        setAdapter();
        setEmpty();
    }

    private void setAdapter() {
        // The field is overwritten each time the view is built, so it always points at the
        // newest adapter.
        adapterSongList = new AdapterSongPlayList(getActivity(), arrayList, id, new ClickListenerPlayList() {
            @Override
            public void onClick(int position) {
                // Playback needs a connection; when offline a Snackbar is shown on MainActivity's
                // root view and the ad counter is left unchanged.
                if (NetworkCheck.isConnect(getActivity())) {
                    // The ad gate counts plays in Constant.adsCount and tries an interstitial when
                    // it equals Constant.adsShow. After a reset adsCount is 1 and adsShow is 4 or
                    // 5 (nextInt(2) gives 0 or 1, plus 4); with adsShow 4, taps at counts 1, 2 and
                    // 3 only increment and play, and the fourth tap meets the equality and tries
                    // the ad.
                    if (Constant.adsCount == Constant.adsShow) {
                        if (MainActivity.mInterstitialAd != null) {
                            Constant.adsCount = 1;
                            Constant.adsShow = new Random().nextInt(2) + 4;
                            MainActivity.mInterstitialAd.show(getActivity());

                            // Playback of the tapped row waits for this callback: it starts after
                            // the ad is dismissed or fails to show, not when show() returns.
                            MainActivity.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    Log.d(TAG, "The ad was dismissed.");

                                    // On dismissal the next interstitial is requested at once, and
                                    // playback starts without waiting for that load; until
                                    // onAdLoaded runs the static reference stays null, so a gate
                                    // hit in that window takes the not-ready branch.
                                    AdRequest adRequest = new AdRequest.Builder().build();

                                    InterstitialAd.load(getActivity(), getString(R.string.ads_interstitial_id), adRequest, new InterstitialAdLoadCallback() {
                                        @Override
                                        public void onAdLoaded(InterstitialAd interstitialAd) {
                                            // The mInterstitialAd reference will be null until
                                            // an ad is loaded.
                                            MainActivity.mInterstitialAd = interstitialAd;
                                            Log.i(TAG, "onAdLoaded");
                                        }

                                        @Override
                                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                                            // Handle the error
                                            Log.i(TAG, loadAdError.getMessage());
                                            MainActivity.mInterstitialAd = null;
                                        }
                                    });

                                    playIntent(position);
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when fullscreen content failed to show.
                                    Log.d(TAG, "The ad failed to show.");
                                    playIntent(position);
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when fullscreen content is shown.
                                    // Make sure to set your reference to null so you don't
                                    // show it a second time.
                                    MainActivity.mInterstitialAd = null;
                                    Log.d(TAG, "The ad was shown.");
                                }
                            });

                        } else {
                            // With no ad ready the counter is still reset and a new threshold
                            // drawn, so the next attempt is again 4 or 5 taps away, and the song
                            // plays immediately.
                            Log.d("TAG", "The interstitial ad wasn't ready yet.");
                            Constant.adsCount = 1;
                            Constant.adsShow = new Random().nextInt(2) + 4;

                            playIntent(position);
                        }
                    } else {
                        Constant.adsCount++;
                        playIntent(position);
                    }
                } else {
                    Snackbar.make(MainActivity.rootView, getResources().getString(R.string.internet_not_conn), Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onItemZero() {
                setEmpty();
            }
        });

        recyclerView.setAdapter(adapterSongList);

        // When this playlist has rows and the global queue is empty, the queue is seeded with the
        // playlist and the main player text shows its first song as 1 of size, without starting
        // the service; a queue left by earlier playback is not touched.
        if (arrayList.size() > 0) {
            if (Constant.arrayList_play.size() == 0) {
                Constant.isAppFirst = false;
                Constant.arrayList_play.addAll(arrayList);

                ((MainActivity) getActivity()).changeTextMain(arrayList.get(0).getName(), 1, arrayList.size(), arrayList.get(0).getDuration(), arrayList.get(0).getCategoryName(), "home");
                Constant.context = getActivity();
            }
        }

    }

    /**
     * Exactly one of the empty-state panel and the list is visible: the panel when arrayList is
     * empty, the list otherwise.
     */
    private void setEmpty() {
        if (arrayList.size() == 0) {
            layoutInfoError.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            layoutInfoError.setVisibility(View.GONE);
        }
    }

    /**
     * playPos indexes arrayList, the list shown by the adapter. Queue, position and flags are
     * written first, then the main text shows the song as playPos + 1 of size (index 0 shows as 1
     * of N), and only then is PlayerNewService started with ACTION_FIRST_PLAY and the player
     * expanded.
     */
    private void playIntent(int playPos) {
        Constant.isOnline = true;
        Constant.frag = "alb";
        // clear then addAll replaces the queue rather than appending, so a tap after playing
        // another list does not mix the two.
        Constant.arrayList_play.clear();
        Constant.arrayList_play.addAll(arrayList);
        Constant.playPos = playPos;

        if (getActivity() != null) {
            ((MainActivity) getActivity()).changeTextMain(arrayList.get(playPos).getName(), playPos + 1, arrayList.size(), arrayList.get(playPos).getDuration(), arrayList.get(playPos).getCategoryName(), "artist");
        }
        Constant.context = getActivity();
        final Intent serviceIntent = new Intent(getActivity(), PlayerNewService.class);
        serviceIntent.setAction(PlayerNewService.ACTION_FIRST_PLAY);
        getActivity().startService(serviceIntent);
        ((MainActivity) getActivity()).playerExpand();

    }
}
