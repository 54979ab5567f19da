/*
 * Hosts the app's screens and the player panel, turning the panel's controls into intents for
 * PlayerNewService and reading playback state back from shared static fields in Constant. onCreate
 * loads an interstitial ad into a static field, binds the views, builds the queue list over
 * Constant.arrayList_play, starts the spinning disc and shows the current song if there is one.
 * The public methods changeTextMain, changePlayPauseIcon, isBuffering and seekUpdation let code
 * outside the activity refresh the panel. seekUpdation starts a one-second loop that follows the
 * player's position for as long as Constant.isPlaying stays true.
 */
package com.melbeza.SaiYorDance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.melbeza.adapter.AdapterSongNext;
import com.melbeza.utilsApp.Constant;
import com.melbeza.utilsApp.PausableRotateAnimation;

import java.util.Locale;

/**
 * Holds the tabs in main_container, the navigation drawer and the player panel, a bottom sheet
 * whose bar expands into the full player. The controls send PlayerNewService's actions.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Static, so it refers to the root view of the most recently created MainActivity until
     * another onCreate replaces it.
     */
    public static View rootView;
    /**
     * Static so code outside this activity can show the ad; it is null until a load succeeds and
     * is set back to null when a load fails.
     */
    public static InterstitialAd mInterstitialAd;

    DrawerLayout drawerLayout;
    BottomSheetBehavior<View> playerBehavior;
    TextView tvName, tvCount, tvDuration, tvCategory, tvTimeCurrent, tvTimeTotal;
    ImageButton btnPlay, btnShuffle, btnRepeat;
    ProgressBar pbBuffering;
    SeekBar seekBar;
    ImageView ivDisc;
    AdapterSongNext adapterSongNext;
    PausableRotateAnimation rotateAnimation;
    /**
     * Bound to the main looper, so seekRunnable and the posted icon update always run on the UI
     * thread, whatever thread calls seekUpdation.
     */
    final Handler seekHandler = new Handler(Looper.getMainLooper());
    private String TAG = "admob";

    /**
     * Moves the seek bar and the times along with the player, every second while it plays.
     */
    private final Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            // With no player, the seek bar and times keep their old values, but the loop can still
            // reschedule itself below.
            if (Constant.exoPlayer != null) {
                long duration = Constant.exoPlayer.getDuration();
                long position = Constant.exoPlayer.getCurrentPosition();
                // Duration and position are milliseconds cast to int, so the seek bar's progress
                // uses the same unit the seek listener sends back as "seekto"; a 3:05 track gives
                // a max of 185000.
                seekBar.setMax((int) duration);
                seekBar.setProgress((int) position);
                tvTimeCurrent.setText(formatTime(position));
                tvTimeTotal.setText(formatTime(duration));
            }
            // The loop stops itself once playback stops, and only another call to seekUpdation
            // restarts it.
            if (Constant.isPlaying) {
                seekHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rootView = findViewById(R.id.root_view);
        // Stored in a shared static field so code outside the activity can reach this activity as
        // a Context.
        Constant.context = this;

        // The ad is requested on each onCreate, and the callbacks store the result in the static
        // field.
        InterstitialAd.load(this, getString(R.string.ads_interstitial_id), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                Log.i(TAG, "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i(TAG, loadAdError.getMessage());
                mInterstitialAd = null;
            }
        });

        drawerLayout = findViewById(R.id.drawer_layout);
        findViewById(R.id.nav_home).setOnClickListener(v -> loadHomeFrag());
        findViewById(R.id.nav_playlist).setOnClickListener(v -> loadPlaylistFrag());
        findViewById(R.id.nav_fav).setOnClickListener(v -> loadFavFrag());

        // The player panel is a bottom sheet; playerExpand opens it fully by changing this
        // behavior's state.
        playerBehavior = BottomSheetBehavior.from(findViewById(R.id.player_panel));
        tvName = findViewById(R.id.tv_player_name);
        tvCount = findViewById(R.id.tv_player_count);
        tvDuration = findViewById(R.id.tv_player_duration);
        tvCategory = findViewById(R.id.tv_player_category);
        tvTimeCurrent = findViewById(R.id.tv_time_current);
        tvTimeTotal = findViewById(R.id.tv_time_total);
        pbBuffering = findViewById(R.id.pb_buffering);
        seekBar = findViewById(R.id.seekbar);
        ivDisc = findViewById(R.id.iv_disc);

        RecyclerView rvQueue = findViewById(R.id.rv_queue);
        rvQueue.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is handed Constant.arrayList_play, and changeTextMain calls
        // notifyDataSetChanged so the queue is redrawn whenever the song changes.
        adapterSongNext = new AdapterSongNext(this, Constant.arrayList_play);
        rvQueue.setAdapter(adapterSongNext);

        btnPlay = findViewById(R.id.btn_play);
        // Constant.isPlaying is read at click time, so the same button sends pause while playing
        // and play otherwise.
        btnPlay.setOnClickListener(v -> sendAction(Constant.isPlaying ? PlayerNewService.ACTION_PAUSE : PlayerNewService.ACTION_PLAY));
        findViewById(R.id.btn_next).setOnClickListener(v -> sendAction(PlayerNewService.ACTION_SKIP));
        findViewById(R.id.btn_previous).setOnClickListener(v -> sendAction(PlayerNewService.ACTION_REWIND));
        btnShuffle = findViewById(R.id.btn_shuffle);
        // Shuffle and repeat are only flags in Constant, and the selected state mirrors them; no
        // intent is sent here, so code that reads the flags picks up the change.
        btnShuffle.setSelected(Constant.isShuffle);
        btnShuffle.setOnClickListener(v -> {
            Constant.isShuffle = !Constant.isShuffle;
            btnShuffle.setSelected(Constant.isShuffle);
        });
        btnRepeat = findViewById(R.id.btn_repeat);
        btnRepeat.setSelected(Constant.isRepeat);
        btnRepeat.setOnClickListener(v -> {
            Constant.isRepeat = !Constant.isRepeat;
            btnRepeat.setSelected(Constant.isRepeat);
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress calls from seekRunnable also reach this listener, with fromUser
                // false; only a user drag sends a seek, otherwise every tick would seek the
                // player.
                if (fromUser) {
                    Intent intent = new Intent(MainActivity.this, PlayerNewService.class);
                    intent.setAction(PlayerNewService.ACTION_SEEKTO);
                    // Progress is in milliseconds because seekRunnable sets the max to the
                    // duration; dragging to 60000 seeks to 1:00.
                    intent.putExtra("seekto", (long) progress);
                    startService(intent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Pivots at half the view's width and height, so the disc turns about its center; linear
        // interpolation with infinite repeat gives a steady spin of one turn per
        // Constant.rotateSpeed milliseconds.
        rotateAnimation = new PausableRotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(Constant.rotateSpeed);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // The animation starts at once, and changePlayPauseIcon then pauses or resumes it to match
        // the play state.
        ivDisc.startAnimation(rotateAnimation);
        changePlayPauseIcon(Constant.isPlaying);
        // Guards the get(playPos) calls: with an empty list, or a playPos past its end, the panel
        // keeps its laid-out text.
        if (Constant.arrayList_play.size() > Constant.playPos) {
            changeTextMain(Constant.arrayList_play.get(Constant.playPos).getName(), Constant.playPos + 1,
                    Constant.arrayList_play.size(), Constant.arrayList_play.get(Constant.playPos).getDuration(),
                    Constant.arrayList_play.get(Constant.playPos).getCategoryName(), "");
        }

        // On recreation the fragment manager restores the fragment that was shown, so the home tab
        // is added only on a first start.
        if (savedInstanceState == null) {
            loadHomeFrag();
        }
        // SplashActivity sets this flag when it is launched from the notification, so the panel
        // opens already expanded.
        if (Constant.isFromNoti) {
            playerExpand();
        }
    }

    /**
     * Every player command goes to PlayerNewService as an intent carrying only an action; the seek
     * listener is the only place that adds an extra.
     */
    private void sendAction(String action) {
        Intent intent = new Intent(this, PlayerNewService.class);
        intent.setAction(action);
        startService(intent);
    }

    /**
     * Shows a tab: the back stack (search, a playlist's songs) is dropped and the drawer closed.
     */
    private void loadTab(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every back stack entry,
        // such as an open search, before the new tab replaces the container.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fm.beginTransaction().replace(R.id.main_container, fragment).commit();
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    public void loadHomeFrag() {
        loadTab(new FragmentHome());
    }

    public void loadPlaylistFrag() {
        loadTab(new FragmentPlaylist());
    }

    public void loadFavFrag() {
        loadTab(new FragmentFav());
    }

    /**
     * Search goes on the back stack, so back returns to the tab before it.
     */
    public void loadSearch() {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new FragmentSearch())
                .addToBackStack(null).commit();
    }

    public void openNavSide() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    public void playerExpand() {
        playerBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public void changeTextMain(String name, int position, int total, String duration, String category, String from) {
        tvName.setText(name);
        // Expects a 1-based position, so the text reads "3/12" for the third of twelve songs;
        // onCreate passes playPos + 1 for this reason.
        tvCount.setText(position + "/" + total);
        tvDuration.setText(duration);
        tvCategory.setText(category);
        adapterSongNext.notifyDataSetChanged();
    }

    /**
     * The play/pause button and the disc both show the play state.
     */
    public void changePlayPauseIcon(boolean isPlay) {
        btnPlay.setImageResource(isPlay ? R.drawable.ic_pause : R.drawable.ic_play);
        changeImageAnimation(isPlay);
    }

    public void isBuffering(Boolean isBuffer) {
        pbBuffering.setVisibility(isBuffer ? View.VISIBLE : View.GONE);
    }

    /**
     * Called by the service after play and after buffering. The icon is posted because setBuffer
     * sets isPlaying only after this call.
     */
    public void seekUpdation() {
        seekHandler.removeCallbacks(seekRunnable);
        seekHandler.post(() -> changePlayPauseIcon(Constant.isPlaying));
        seekHandler.post(seekRunnable);
    }

    /**
     * Pausing keeps the disc at its current angle rather than resetting it, so resume continues
     * the turn from there.
     */
    public void changeImageAnimation(Boolean isPlay) {
        if (isPlay) {
            rotateAnimation.resume();
        } else {
            rotateAnimation.pause();
        }
    }

    /**
     * Truncates to whole seconds and prints minutes:seconds: 185400 ms is 185 s, which gives
     * "3:05". Minutes are not wrapped into hours, so 3725000 ms gives "62:05"; Locale.US keeps
     * ASCII digits.
     */
    private static String formatTime(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Closing the app stops the service, which releases the player.
     */
    @Override
    protected void onDestroy() {
        // The loop is cancelled first so that no tick runs against the views of a destroyed
        // activity.
        seekHandler.removeCallbacks(seekRunnable);
        // STOP is sent only when something has played, so closing the app without playing does not
        // start the service just to stop it.
        if (Constant.isPlayed) {
            sendAction(PlayerNewService.ACTION_STOP);
        }
        super.onDestroy();
    }
}
