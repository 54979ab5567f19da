/*
 * Runs the search screen over the in-memory song list Constant.homeSongList. While the search box
 * is empty it shows a horizontal "for you" row of up to ten songs from a shuffled copy of that
 * list. Once text is typed it lists the songs whose names contain the text, or an error panel when
 * none match. The TextWatcher added in onViewCreated re-runs checkSearchInput on every edit to
 * pick the mode. "For you" taps pass through the interstitial counter shared with
 * FragmentPlaylistSong, result taps play straight away when online, and both end in playIntent,
 * which loads the global queue and starts PlayerNewService.
 */
package com.melbeza.SaiYorDance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.melbeza.adapter.AdapterItemSearch;
import com.melbeza.adapter.AdapterItemSong;
import com.melbeza.interfaces.ClickListenerPlayList;
import com.melbeza.model.ItemSong;
import com.melbeza.utilsApp.Constant;
import com.melbeza.utilsApp.NetworkCheck;
import com.melbeza.utilsApp.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class FragmentSearch extends Fragment {

    LinearLayoutManager linearLayoutManager;
    EditText searchTxt;

    RecyclerView rvSearch;
    RecyclerView rvForyou;
    LinearLayout layoutSearch, layoutForyou, layoutInfoError;
    TextView tvTitle, tvMess;
    /**
     * arrayListForyou holds the whole shuffled copy, not just the ten rows shown; taps index into
     * it and playIntent queues all of it.
     */
    ArrayList<ItemSong> arrayListForyou = new ArrayList<>();
    ArrayList<ItemSong> arrayListSearch = new ArrayList<>();

    private String TAG = "admob";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);

        layoutForyou = rootView.findViewById(R.id.layout_foryou);
        layoutSearch = rootView.findViewById(R.id.layout_search_result);
        layoutInfoError = rootView.findViewById(R.id.layout_info_error);
        tvTitle = rootView.findViewById(R.id.tv_info_title);
        tvMess = rootView.findViewById(R.id.tv_info_mess);

        // The search error texts are set once; checkSearchInput and searchSong only toggle
        // layoutInfoError.
        tvTitle.setText(R.string.title_error_search);
        tvMess.setText(R.string.mess_error_search);


        rvForyou = rootView.findViewById(R.id.rvForyou);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        rvForyou.setLayoutManager(horizontalLayoutManager);
        rvForyou.setItemAnimator(new DefaultItemAnimator());
        rvForyou.setHasFixedSize(true);
        // Taps are caught by a touch listener on the RecyclerView rather than through
        // AdapterItemSearch. The position indexes arrayListForyou directly, which holds because
        // setDataSongForyou fills the adapter with that list's first ten items in order: position
        // 3 in the row is arrayListForyou.get(3).
        rvForyou.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), (view, position) -> {
            if (getActivity() != null) {
                // The keyboard is hidden before the ad or the player takes over the screen.
                hideKeyboard(getActivity());
            }

            // Same gate as in FragmentPlaylistSong: adsCount is compared with adsShow, which is
            // reset to 4 or 5 after each attempt, so an interstitial is tried about every fourth
            // or fifth counted tap across both screens.
            if (Constant.adsCount == Constant.adsShow) {
                if (MainActivity.mInterstitialAd != null) {
                    Constant.adsCount = 1;
                    Constant.adsShow = new Random().nextInt(2) + 4;
                    MainActivity.mInterstitialAd.show(getActivity());

                    // Playback waits for the ad: playIntent runs from the dismissed or
                    // failed-to-show callbacks.
                    MainActivity.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            Log.d(TAG, "The ad was dismissed.");

                            // The next interstitial is requested on dismissal;
                            // MainActivity.mInterstitialAd stays null, cleared in
                            // onAdShowedFullScreenContent, until onAdLoaded sets it, so a gate hit
                            // before then takes the not-ready branch.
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

                            playIntent(arrayListForyou, position);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            Log.d(TAG, "The ad failed to show.");
                            playIntent(arrayListForyou, position);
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
                    // With no ad ready, the counter and threshold are reset anyway and the song
                    // plays at once.
                    Log.d("TAG", "The interstitial ad wasn't ready yet.");
                    Constant.adsCount = 1;
                    Constant.adsShow = new Random().nextInt(2) + 4;

                    playIntent(arrayListForyou, position);
                }
            } else {
                Constant.adsCount++;
                playIntent(arrayListForyou, position);
            }
        }));

        searchTxt = rootView.findViewById(R.id.searchTxt);
        rvSearch = rootView.findViewById(R.id.recyclerViewSearch);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        rvSearch.setLayoutManager(linearLayoutManager);
        rvSearch.setItemAnimator(new DefaultItemAnimator());
        rvSearch.setHasFixedSize(true);

        Button btnCancel = rootView.findViewById(R.id.btn_cancel);
        // Cancel hides the keyboard first, then hands off to MainActivity.onBackPressed; both need
        // an attached activity.
        btnCancel.setOnClickListener(view -> {
            if (getActivity() != null) {
                hideKeyboard(getActivity());
                ((MainActivity) getActivity()).onBackPressed();
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs once before the watcher is attached, so the first mode matches whatever text
        // the box already holds.
        checkSearchInput();
        searchTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit re-runs the whole check: a non-empty box rebuilds the results, and
                // clearing it reshuffles the "for you" row.
                checkSearchInput();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void checkSearchInput() {
        // Any character counts as a query, so a single space switches to results mode and matches
        // names that contain a space.
        if (searchTxt.getText().toString().length() > 0) {
            layoutSearch.setVisibility(View.VISIBLE);
            layoutForyou.setVisibility(View.GONE);

            searchSong(searchTxt.getText().toString());
        } else {
            layoutSearch.setVisibility(View.GONE);
            // The error panel is hidden here because searchSong may have left it visible after a
            // query with no matches.
            layoutInfoError.setVisibility(View.GONE);
            layoutForyou.setVisibility(View.VISIBLE);

            setDataSongForyou();
        }
    }

    private void searchSong(String query) {
        // Results are rebuilt from scratch on each call by a linear scan of Constant.homeSongList.
        // String.contains is a case-sensitive substring test: the query "lo" matches "Hello" but
        // not "LOVE".
        arrayListSearch.clear();

        for (int i = 0; i < Constant.homeSongList.size(); i++) {
            if (Constant.homeSongList.get(i).getName().contains(query)) {
                arrayListSearch.add(Constant.homeSongList.get(i));
            }

        }

        // A new adapter is made on every keystroke. Result taps skip the ad gate: when online the
        // keyboard is hidden and arrayListSearch is queued from the tapped index; when offline a
        // Snackbar is shown.
        AdapterItemSong adapter = new AdapterItemSong(getActivity(), arrayListSearch, new ClickListenerPlayList() {
            @Override
            public void onClick(int position) {
                if (getActivity() != null) {
                    if (NetworkCheck.isConnect(getActivity())) {
                        hideKeyboard(getActivity());
                        playIntent(arrayListSearch, position);
                    } else {
                        Snackbar.make(MainActivity.rootView, getResources().getString(R.string.internet_not_conn), Snackbar.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onItemZero() {

            }
        });
        adapter.notifyDataSetChanged();
        rvSearch.setAdapter(adapter);

        // The panel follows the match count: one or more matches show the results, zero shows the
        // error panel.
        if (arrayListSearch.size() > 0) {
            layoutSearch.setVisibility(View.VISIBLE);
            layoutInfoError.setVisibility(View.GONE);
        } else {
            layoutSearch.setVisibility(View.GONE);
            layoutInfoError.setVisibility(View.VISIBLE);
        }

    }

    private void setDataSongForyou() {
        // Skipped when detached, leaving the previous row and arrayListForyou in place.
        if (getActivity() != null) {
            // A copy of the global list, so the shuffle leaves Constant.homeSongList in its order.
            arrayListForyou = new ArrayList<>(Constant.homeSongList);
            // Each call reshuffles, so the row changes every time the box becomes empty.
            Collections.shuffle(arrayListForyou);
            ArrayList<ItemSong> itemSongs = new ArrayList<>();
            // Both bounds cap the row at ten songs, fewer when the home list is shorter; an empty
            // home list gives an empty row.
            for(int i = 0; i < 10 && i < arrayListForyou.size(); i++){
                itemSongs.add(arrayListForyou.get(i));
            }
            AdapterItemSearch adapter = new AdapterItemSearch(itemSongs);
            rvForyou.setAdapter(adapter);
        }
    }

    /**
     * activity must be non-null; the callers here check getActivity() first.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // Passing 0 as flags sets neither HIDE_IMPLICIT_ONLY nor HIDE_NOT_ALWAYS.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * arrayList is either the current search results or a shuffled copy of the home list, and
     * playPos must be a valid index into it.
     */
    private void playIntent(ArrayList<ItemSong> arrayList, int playPos) {
        // The whole body is skipped once the fragment is detached, so an ad callback arriving
        // after that starts nothing.
        if (getActivity() != null) {
            Constant.isOnline = true;
            Constant.frag = "search";
            // The queue is replaced by the passed list; for a "for you" tap this is the full
            // shuffled copy, so playback can run past the ten songs shown.
            Constant.arrayList_play.clear();
            Constant.arrayList_play.addAll(arrayList);
            Constant.playPos = playPos;

            ((MainActivity) getActivity()).changeTextMain(arrayList.get(playPos).getName(),
                    playPos + 1, arrayList.size(), arrayList.get(playPos).getDuration(),
                    arrayList.get(playPos).getCategoryName(), "artist");

            Constant.context = getActivity();
            final Intent serviceIntent = new Intent(getActivity(), PlayerNewService.class);
            serviceIntent.setAction(PlayerNewService.ACTION_FIRST_PLAY);
            getActivity().startService(serviceIntent);
            ((MainActivity) getActivity()).playerExpand();
        }
    }
}
