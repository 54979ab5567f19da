/*
 * Shows the home tab: a paged list of the latest songs and, in portrait, an auto-advancing slider
 * of gift items. onResume drives loading: when online it either fetches the first song page or
 * reuses Constant.homeSongList, and in portrait also fetches gifts unless Constant.sliderImg is
 * already filled; offline it hides the slider and picks between the list and the no-connection
 * view. setDataLatestSong installs the adapter and a scroll listener that calls loadMore at the
 * end of the list, guarded by the loading flag. A song tap counts toward an interstitial ad, then
 * rebuilds the play queue from the home list and starts PlayerNewService. A Timer created in
 * onResume and cancelled in onPause advances the slider.
 */
package com.melbeza.SaiYorDance;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.melbeza.adapter.AdapterItemSong;
import com.melbeza.adapter.ViewPagerAdapter;
import com.melbeza.interfaces.ClickListenerPlayList;
import com.melbeza.manager.ApiServices;
import com.melbeza.manager.RestClient;
import com.melbeza.manager.RestClientAds;
import com.melbeza.model.Gift;
import com.melbeza.model.GiftResponse;
import com.melbeza.model.ItemSong;
import com.melbeza.model.SongResponse;
import com.melbeza.utilsApp.Constant;
import com.melbeza.utilsApp.HeightWrappingViewPager;
import com.melbeza.utilsApp.NetworkCheck;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class FragmentHome extends Fragment {
    RelativeLayout rootViewLayout;
    ViewPagerAdapter viewPagerAdapter;
    /**
     * Starts true so the scroll listener cannot start loadMore before the first page arrives.
     * Every response path of callLoadHomeSong and loadMore sets it back to false, and so does
     * onResume when it reuses the cached list.
     */
    Boolean loading = true;

    Button btnHome, btnPlaylist, btnFav,btnSettingConn;
    ImageButton btnNav, btnSearch;

    HeightWrappingViewPager viewPager;
    Timer timer;
    TimerTask timerTask;
    RelativeLayout layoutSlider;
    LinearLayout layoutNoConnect;
    ApiServices apiServices;

    LinearLayoutManager linearLayoutManager;
    RecyclerView rvLatest;
    ShimmerFrameLayout shimLatest;
    /**
     * Scratch values for the end-of-list check in onScrolled, refreshed on each downward scroll.
     */
    int visibleItemCount, totalItemCount, pastVisibleItems;
    RelativeLayout layoutMainContent;
    AdapterItemSong adapterLatest;
    private String TAG = "admob";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        setHasOptionsMenu(true);
        rootViewLayout = rootView.findViewById(R.id.root_view_layout);

        btnHome = rootView.findViewById(R.id.btn_home);
        btnPlaylist = rootView.findViewById(R.id.btn_playlist);
        btnFav = rootView.findViewById(R.id.btn_fav);
        // Home is shown as the selected tab; the Playlist and Favourite buttons switch fragments
        // through MainActivity in onViewCreated.
        btnHome.setSelected(true);
        btnHome.setTextColor(getActivity().getResources().getColor(R.color.white));

        btnNav = rootView.findViewById(R.id.btn_nav);
        btnSearch = rootView.findViewById(R.id.btn_search);


        viewPager = rootView.findViewById(R.id.viewPager);

        layoutSlider = rootView.findViewById(R.id.layslider);

        apiServices = RestClient.getApiService();

        // data load
        shimLatest = rootView.findViewById(R.id.shim_latest);
        rvLatest = rootView.findViewById(R.id.recyclerView_music);
        // Vertical, non-reversed layout; the paging check reads child count, item count and first
        // visible position from this manager.
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvLatest.setLayoutManager(linearLayoutManager);
        rvLatest.setItemAnimator(new DefaultItemAnimator());
        layoutMainContent = rootView.findViewById(R.id.ll_home);

        // no connection view
        layoutNoConnect = rootView.findViewById(R.id.layout_info_error);

        btnSettingConn = rootView.findViewById(R.id.btn_setting);

        // setting button
        btnSettingConn.setOnClickListener(v -> {
            if (getActivity() != null) {
                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // open navigation view
        btnNav.setOnClickListener(v -> {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).openNavSide();
            }
        });

        // open search view
        btnSearch.setOnClickListener(v -> {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).loadSearch();
            }
        });

        btnPlaylist.setOnClickListener(v -> {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).loadPlaylistFrag();
            }
        });
        btnFav.setOnClickListener(v -> {
            if (getActivity() != null) {
                ((MainActivity) getActivity()).loadFavFrag();
            }
        });
    }

    /**
     * Requests the first page at offset 0. Both callbacks clear loading so paging can begin. On
     * failure, an HTTP error status included, only the shimmer is hidden, and homeSongList keeps
     * whatever it held, which is empty on a first load.
     */
    void callLoadHomeSong() {
        // load latest song
        final Call<SongResponse> callNewArr = apiServices.getTracks("latest", 0);
        // Calling run() executes this Runnable on the calling thread instead of starting a new
        // one, so enqueue is issued from here; the request itself is asynchronous and answers
        // through the callback.
        Thread newArr = new Thread(() -> callNewArr.enqueue(new Callback<SongResponse>() {
            @Override
            public void onResponse(@NonNull Call<SongResponse> call, @NonNull Response<SongResponse> response) {
                // An error status comes without a body, so it takes the failure path.
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // The list is installed before loading is cleared, so the scroll listener added
                // there stays inert until this line.
                setDataLatestSong(response.body().getResponse());
                loading = false;
            }

            @Override
            public void onFailure(@NonNull Call<SongResponse> call, @NonNull Throwable t) {
                if (getActivity() != null) {
                    // Only the shimmer is hidden; because the list stays empty, the next onResume
                    // requests the first page again.
                    getActivity().runOnUiThread(() -> {
                        shimLatest.stopShimmer();
                        shimLatest.setVisibility(View.GONE);
                        loading = false;
                    });
                }
            }
        }));
        newArr.run();
    }

    /**
     * Stores songList as the shared home list, then builds the adapter and the paging listener
     * over it, and shows the list in place of the no-connection view. It is called with fresh
     * results, and from onResume with Constant.homeSongList itself.
     */
    private void setDataLatestSong(ArrayList<ItemSong> songList) {
        if (getActivity() != null) {
            // Replaces the shared reference, so code reading Constant.homeSongList sees this page
            // and the pages loadMore later appends to it.
            Constant.homeSongList = songList;

            // fill the play queue the first time the app opens
            if (Constant.isAppFirst && (Constant.homeSongList.size() > 0)) {
                if (Constant.arrayList_play.size() == 0) {
                    Constant.isAppFirst = false;
                    Constant.arrayList_play.addAll(Constant.homeSongList);

                    ((MainActivity) getActivity()).changeTextMain(Constant.homeSongList.get(0).getName(), 1,
                            Constant.homeSongList.size(), Constant.homeSongList.get(0).getDuration(),
                            Constant.homeSongList.get(0).getCategoryName(), "home");
                    Constant.context = getActivity();
                }
            }

            // Each tap counts toward an interstitial: adsCount rises by one per tap, and when it
            // equals adsShow an ad is shown if one is loaded, after which the count restarts at 1
            // with a new threshold.
            adapterLatest = new AdapterItemSong(getActivity(), Constant.homeSongList, new ClickListenerPlayList() {
                @Override
                public void onClick(int position) {
                    if (NetworkCheck.isConnect(getActivity())) {
                        if (Constant.adsCount == Constant.adsShow) {
                            if (MainActivity.mInterstitialAd != null) {
                                Constant.adsCount = 1;
                                // nextInt(2) gives 0 or 1, so the next threshold is 4 or 5.
                                // Starting from 1, taps at counts 1, 2 and 3 play at once and
                                // raise the count, and the fourth tap meets count 4, so a
                                // threshold of 4 puts an ad on every fourth tap.
                                Constant.adsShow = (new Random().nextInt(2)) + 4;
                                // Playback is deferred to dismissal or a show failure, so the song
                                // starts only once the ad is off screen.
                                MainActivity.mInterstitialAd.show(getActivity());
                                MainActivity.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        Log.d(TAG, "The ad was dismissed.");

                                        // preload the next interstitial
                                        AdRequest adRequest = new AdRequest.Builder().build();
                                        // Preloads the next interstitial for a later tap; until it
                                        // loads, mInterstitialAd stays null and a tap that reaches
                                        // the threshold plays without an ad.
                                        InterstitialAd.load(getActivity(), getString(R.string.ads_interstitial_id), adRequest, new InterstitialAdLoadCallback() {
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
                                // With no ad loaded the cycle still restarts, so the next tap does
                                // not try for an ad again straight away.
                                Log.d("TAG", "The interstitial ad wasn't ready yet.");
                                Constant.adsCount = 1;
                                Constant.adsShow = (new Random().nextInt(2)) + 4;
                                playIntent(position);
                            }
                        } else {
                            Constant.adsCount = Constant.adsCount + 1;
                            playIntent(position);
                        }
                    } else {
                        // Offline taps play nothing and leave the ad counter unchanged.
                        Snackbar.make(MainActivity.rootView, getResources().getString(R.string.internet_not_conn),
                                Snackbar.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onItemZero() {

                }
            });
            // Must be set before setAdapter, because RecyclerView refuses to change stable-id mode
            // once the adapter has observers.
            adapterLatest.setHasStableIds(true);
            rvLatest.setAdapter(adapterLatest);

            rvLatest.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    Log.d("898989", "onScrolled : " + " ," + "dy : " + dy);
                    // Only downward scrolls check for the end; upward scrolls and layout passes
                    // with dy 0 are ignored.
                    if (dy > 0) {
                        visibleItemCount = linearLayoutManager.getChildCount();
                        totalItemCount = linearLayoutManager.getItemCount();
                        pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

                        Log.d("898989", "visibleItemCount : " + visibleItemCount + " ," + "totalItemCount : " + totalItemCount + " ," + "pastVisibleItems : " + pastVisibleItems);
                        Log.d("898989", "loading : " + loading);
                        if (!loading) {
                            // The end is reached when first visible position plus visible count
                            // covers the item count, e.g. first 14 plus 6 visible against 20 items
                            // gives 20 >= 20.
                            if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                                // Set before the request so further scroll events during the fetch
                                // cannot start a second loadMore.
                                loading = true;
                                loadMore();
                            }
                        }
                    }
                }
            });
            // Runs on every call, including the reuse from onResume, so the list replaces both the
            // shimmer and the no-connection view.
            shimLatest.stopShimmer();
            shimLatest.setVisibility(View.GONE);
            layoutNoConnect.setVisibility(View.GONE);
            layoutMainContent.setVisibility(View.VISIBLE);
        }
    }

    private void loadMore() {
        Log.d("898989", "load more");
        // load all data when scroll
        final Call<SongResponse> callLoadSong = apiServices.getTracks("latest", Constant.homeSongList.size());
        callLoadSong.enqueue(new Callback<SongResponse>() {
            @Override
            public void onResponse(@NonNull Call<SongResponse> call, @NonNull Response<SongResponse> response) {
                if (response.isSuccessful()) {
                    // Appending rather than replacing keeps the rows already scrolled past; the
                    // adapter is notified on the UI thread because the list is drawn there.
                    Constant.homeSongList.addAll(response.body().getResponse());
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> adapterLatest.notifyDataSetChanged());
                    }
                } else {
                    ShowError();
                }
                // Cleared on every outcome so that a later scroll to the end can request the same
                // offset again after an error.
                loading = false;
            }

            @Override
            public void onFailure(@NonNull Call<SongResponse> call, @NonNull Throwable t) {
                t.printStackTrace();
                ShowError();
                loading = false;
            }
        });
    }

    /**
     * Stays on screen until the user taps OK. The action adds nothing beyond dismissing it. A page
     * that fails after the user has left this tab shows nothing, as there is no view to show it on.
     */
    private void ShowError() {
        // Returns early when there is no view, since rootViewLayout would belong to a view that is
        // gone.
        if (getView() == null) {
            return;
        }
        Snackbar.make(rootViewLayout, R.string.can_not_load_song, Snackbar.LENGTH_INDEFINITE).
                setAction(getString(R.string.ok), view -> {

                }).setActionTextColor(getResources().getColor(R.color.colorPrimary)).show();
    }

    // set empty view
    public void setEmpty() {
        // Decides from the cached list alone, so songs fetched during an earlier online visit stay
        // browsable offline.
        if (Constant.homeSongList.size() > 0) {
            layoutMainContent.setVisibility(View.VISIBLE);
            layoutNoConnect.setVisibility(View.GONE);
        } else {
            layoutMainContent.setVisibility(View.GONE);
            layoutNoConnect.setVisibility(View.VISIBLE);
        }
    }

    // play intent
    private void playIntent(int pos) {
        // The play queue is rebuilt from the home list at tap time and the start position stored;
        // the index shown is 1-based, e.g. pos 2 is announced as 3 of the list size.
        Constant.isOnline = true;
        Constant.arrayList_play.clear();
        Constant.arrayList_play.addAll(Constant.homeSongList);
        Constant.playPos = pos;

        if (getActivity() != null) {
            ((MainActivity) getActivity()).changeTextMain(Constant.homeSongList.get(pos).getName(), pos + 1,
                    Constant.homeSongList.size(), Constant.homeSongList.get(pos).getDuration(),
                    Constant.homeSongList.get(pos).getCategoryName(), "home");
        }
        Constant.context = getActivity();
        // Queue, position and context are all set before the service starts, and the intent
        // carries only the ACTION_FIRST_PLAY action with no extras, so what the service needs from
        // this tap is in those Constant fields.
        Intent intentPlayer = new Intent(getActivity(), PlayerNewService.class);
        intentPlayer.setAction(PlayerNewService.ACTION_FIRST_PLAY);
        getActivity().startService(intentPlayer);
        ((MainActivity) getActivity()).playerExpand();

    }

    /**
     * Fetches gift items keyed by this app's package name. On failure, an HTTP error status
     * included, the slider is hidden.
     */
    private void callMyAds() {
        // Gifts come from the separate ads client, looked up by this app's package name.
        final Call<GiftResponse> callGift = RestClientAds.getApiService().getGift(getActivity().getPackageName());
        // As in callLoadHomeSong, run() issues enqueue on the calling thread and the answer
        // arrives through the callback.
        Thread threadGift = new Thread(() -> callGift.enqueue(new Callback<GiftResponse>() {
            @Override
            public void onResponse(@NonNull Call<GiftResponse> call, @NonNull Response<GiftResponse> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                setDataGift(response.body().getResponse());
            }

            @Override
            public void onFailure(@NonNull Call<GiftResponse> call, @NonNull Throwable t) {
                // Constant.sliderImg stays empty after a failure, so the next portrait onResume
                // asks for gifts again.
                layoutSlider.setVisibility(View.GONE);
            }
        }));
        threadGift.run();
    }

    private void setDataGift(ArrayList<Gift> sliderImageList) {
        // slider data
        Constant.sliderImg = sliderImageList;
        // An empty result hides the slider instead of showing a pager with no pages.
        if (Constant.sliderImg.size() > 0) {
            layoutSlider.setVisibility(View.VISIBLE);
            viewPagerAdapter = new ViewPagerAdapter(Constant.sliderImg, getContext());
            viewPager.setAdapter(viewPagerAdapter);
            viewPager.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            layoutSlider.setVisibility(View.GONE);
        }
    }

    // advances the slider page, wrapping back to the first one
    public class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // Timer runs this task on its own background thread, so the page change is posted to
            // the UI thread.
            getActivity().runOnUiThread(() -> {
                // Wraps from the last page to the first without animation, while other steps
                // animate, e.g. with 3 gifts the pages go 0, 1, 2, 0.
                if (viewPager.getCurrentItem() == Constant.sliderImg.size() - 1) {
                    viewPager.setCurrentItem(0);
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            if (NetworkCheck.isConnect(getContext())) {
                // An empty cache means nothing has loaded yet or the first load failed, so the
                // first page is requested.
                if (Constant.homeSongList.size() == 0) {
                    callLoadHomeSong();
                } else {
                    setDataLatestSong(Constant.homeSongList);
                    // The reused list already holds every page loaded so far, so paging may resume
                    // at once.
                    loading = false;
                }

                // The slider timer and gift request are started only in portrait; in landscape
                // neither runs.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    timer = new Timer();
                    timerTask = new MyTimerTask();
                    // First advance 2 seconds after resuming, then every 4 seconds; a new Timer is
                    // made each time because a cancelled Timer cannot schedule tasks again.
                    timer.schedule(timerTask, 2000, 4000);
                    if (Constant.sliderImg.size() == 0) {
                        callMyAds();
                    } else {
                        setDataGift(Constant.sliderImg);
                    }
                }
            } else {
                // Offline, the slider is hidden and setEmpty picks the list or the no-connection
                // view from the cached songs.
                layoutSlider.setVisibility(View.GONE);
                setEmpty();
            }
        }
    }

    @Override
    public void onPause() {
        // The slider timer started in onResume is cancelled here, online or not.
        if (timer != null) {
            timer.cancel();
        }
        super.onPause();
    }
}
