/*
 * Shows the user's favorite songs in a list and starts playback of the tapped song. onCreateView
 * binds the views, marks the favorites tab as selected, and loads favorites from DBHelper into a
 * RecyclerView through AdapterItemFav. A tap first checks connectivity, then may show an
 * interstitial ad held in MainActivity, and then calls playIntent, which fills the shared Constant
 * play queue and starts PlayerNewService. setEmpty switches between the list and an empty-state
 * panel, both on first load and when the adapter reports its last item removed.
 */
package com.melbeza.SaiYorDance;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.melbeza.adapter.AdapterItemFav;
import com.melbeza.interfaces.ClickListenerPlayList;
import com.melbeza.model.ItemSong;
import com.melbeza.utilsApp.Constant;
import com.melbeza.utilsApp.DBHelper;
import com.melbeza.utilsApp.NetworkCheck;

import java.util.ArrayList;
import java.util.Random;

public class FragmentFav extends Fragment {

    // init list
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    /**
     * Static, so the list and adapter are shared by every instance of this fragment; each
     * onCreateView replaces them.
     */
    public static ArrayList<ItemSong> arrayList;
    public static AdapterItemFav adapterSongList;

    // menu
    Button btnHome, btnPlaylist, btnFav;
    DBHelper dbHelper;

    ImageView ivIcon;
    TextView tvTitle,tvMess;
    LinearLayout layoutInfoError;

    public FragmentFav() {
        // Required empty public constructor
    }

    private String TAG="admob";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_fav, container, false);

        ImageButton ibNav = rootView.findViewById(R.id.btn_nav);
        ibNav.setOnClickListener(view -> {
            if(getActivity()!=null) {
                ((MainActivity) getActivity()).openNavSide();
            }
        });

        ImageButton ibSearch = rootView.findViewById(R.id.btn_search);
        ibSearch.setOnClickListener(view -> {
            if(getActivity()!=null){
                ((MainActivity) getActivity()).loadSearch();
            }
        });

        layoutInfoError= rootView.findViewById(R.id.layout_info_error);

        ivIcon = rootView.findViewById(R.id.iv_icon);
        tvTitle= rootView.findViewById(R.id.tv_info_title);
        tvMess= rootView.findViewById(R.id.tv_info_mess);
        // The shared info panel is filled with favorites-specific icon and text, and is only shown
        // while the list is empty.
        ivIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_fav_hover));
        tvTitle.setText(R.string.title_no_fav);
        tvMess.setText(R.string.mess_no_fav);

        btnHome = rootView.findViewById(R.id.btn_home);
        btnPlaylist = rootView.findViewById(R.id.btn_playlist);
        btnFav = rootView.findViewById(R.id.btn_fav);

        // Marks this screen's tab as the active one in the bottom menu; no click listener is set
        // on it here.
        btnFav.setSelected(true);
        btnFav.setTextColor(getActivity().getResources().getColor(R.color.white));

        dbHelper = new DBHelper(getActivity());

        arrayList = new ArrayList<>();

        // init list
        recyclerView = rootView.findViewById(R.id.recyclerView_fav);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // Must run after recyclerView and layoutInfoError are bound, because setEmpty at its end
        // reads both.
        loadFromDatabase();

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the home and playlist buttons get listeners, and each forwards to the host
        // MainActivity.
        if(getActivity()!=null){
            btnHome.setOnClickListener(view1 -> ((MainActivity) getActivity()).loadHomeFrag());
            btnPlaylist.setOnClickListener(view12 -> ((MainActivity) getActivity()).loadPlaylistFrag());
        }
    }

    // load Song list from database
    private void loadFromDatabase() {
        // The loaded list replaces the empty one made in onCreateView, and the adapter is built on
        // this same list object.
        arrayList=dbHelper.loadFav();
        adapterSongList = new AdapterItemFav(getActivity(), arrayList, new ClickListenerPlayList() {
            @Override
            public void onClick(final int position) {
                // With no connection the song is not played and only a Snackbar is shown. Online,
                // Constant.adsCount counts taps: each tap below the threshold increments it and
                // plays at once. When it equals Constant.adsShow, an ad is shown if one is loaded.
                // For example, with adsCount 1 and adsShow 4, taps one to three raise the count to
                // 4 and play directly, and the fourth tap hits the ad branch.
                if(getActivity()!=null){
                    if(NetworkCheck.isConnect(getActivity())){
                        if(Constant.adsCount==Constant.adsShow){
                            if (MainActivity.mInterstitialAd != null) {
                                Constant.adsCount=1;
                                // nextInt(2) yields 0 or 1, so the next threshold is 4 or 5, and
                                // the count restarts at 1.
                                Constant.adsShow = new Random().nextInt(2) + 4;
                                MainActivity.mInterstitialAd.show(getActivity());
                                // Playback is not started in this branch; it waits until the ad is
                                // dismissed or fails to show, and each of those callbacks calls
                                // playIntent.
                                MainActivity.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        Log.d(TAG, "The ad was dismissed.");
                                        // Called when ad is dismissed; load the next one.
                                        AdRequest adRequest = new AdRequest.Builder().build();
                                        // Requests a fresh interstitial to replace the shown one;
                                        // on failure the shared reference stays null, so the next
                                        // threshold tap takes the not-ready branch.
                                        InterstitialAd.load(getActivity(), getString(R.string.ads_interstitial_id), adRequest,
                                                new InterstitialAdLoadCallback() {
                                                    @Override
                                                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                                        // The mInterstitialAd reference will be null until
                                                        // an ad is loaded.
                                                        MainActivity.mInterstitialAd = interstitialAd;
                                                        Log.i(TAG, "onAdLoaded");
                                                    }

                                                    @Override
                                                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                                        Log.i(TAG, loadAdError.getMessage());
                                                        MainActivity.mInterstitialAd = null;
                                                    }
                                                });
                                        playIntent(position);
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        Log.d(TAG, "The ad failed to show.");
                                        // Called when ad fails to show.
                                        playIntent(position);
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when ad is shown.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        MainActivity.mInterstitialAd = null;
                                        Log.d(TAG, "The ad was shown.");
                                    }
                                });
                            }else{
                                // Even without an ad, the counter and threshold are reset as if
                                // one had been shown, so the next ad chance comes another 4 or 5
                                // taps later.
                                Log.d("TAG", "The interstitial ad wasn't ready yet.");
                                Constant.adsCount=1;
                                Constant.adsShow = new Random().nextInt(2) + 4;
                                playIntent(position);
                            }
                        }else{
                            Constant.adsCount++;
                            playIntent(position);
                        }
                    }else{
                        Snackbar.make(MainActivity.rootView,getResources().getString(R.string.internet_not_conn), Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onItemZero() {
                // The adapter calls this after its list becomes empty, so the empty-state panel
                // replaces the list.
                setEmpty();
            }
        });

        recyclerView.setAdapter(adapterSongList);
        // Sets the first visibility state right after loading, because an empty database should
        // show the info panel at once.
        setEmpty();
    }

    /**
     * Uses the fragment's arrayList, so playPos must be a valid index into that list.
     */
    private void playIntent(int playPos) {
        Constant.isOnline = true;
        Constant.frag = "fav";
        // Replaces the previous play queue with the current favorites; queue, source tag and
        // position are all set before the player service is started below.
        Constant.arrayList_play.clear();
        Constant.arrayList_play.addAll(arrayList);
        Constant.playPos = playPos;
        if(getActivity()!=null){
            ((MainActivity) getActivity()).changeTextMain(arrayList.get(playPos).getName(), playPos + 1, arrayList.size(), arrayList.get(playPos).getDuration(), arrayList.get(playPos).getCategoryName(), "fav");
        }
        Constant.context=getActivity();

        Intent intent = new Intent(getActivity(),PlayerNewService.class);
        // ACTION_FIRST_PLAY is the action this fragment sends to PlayerNewService to begin
        // playback from the queue just stored.
        intent.setAction(PlayerNewService.ACTION_FIRST_PLAY);
        getActivity().startService(intent);

        ((MainActivity) getActivity()).playerExpand();
    }

    private void setEmpty() {
        // A size of zero shows the info panel and hides the list, and any other size does the
        // reverse, so exactly one of the two is visible.
        if (arrayList.size() == 0) {
            layoutInfoError.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            layoutInfoError.setVisibility(View.GONE);
        }
    }
}
