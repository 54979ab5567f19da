/*
 * Checks what a tap on a home song does: it builds the play queue, starts PlayerNewService and
 * expands the player panel. The tests also cover the interstitial counter and the song's option
 * menu. tap clicks without idling, so a test can see that the service has not started until the
 * looper runs the ad step. Constant.adsCount and adsShow are read and set directly to steer the
 * pacing.
 */
package com.melbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.melbeza.SaiYorDance.MainActivity;
import com.melbeza.SaiYorDance.PlayerNewService;
import com.melbeza.SaiYorDance.R;
import com.melbeza.utilsApp.Constant;
import com.melbeza.utilsApp.DBHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Tapping a song (with the interstitial pacing) and a song's option menu. */
public class SongsTest extends AppTestBase {

    private RecyclerView list() {
        return main.findViewById(R.id.recyclerView_music);
    }

    /** Taps a row without letting the main looper run afterwards. */
    private void tap(int position) {
        // The row must already be laid out. For a position off screen,
        // findViewHolderForAdapterPosition returns null.
        list().findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Each call takes the next started service, so null means nothing has started since the last
     * call.
     */
    private Intent startedService() {
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void tappingASongQueuesTheListFromItAndStartsThePlayer() {
        launchHome();
        clickRow(list(), 2, 0);
        // The queue is the home list itself, and playPos is the tapped row.
        assertEquals(Constant.homeSongList, Constant.arrayList_play);
        assertEquals(2, Constant.playPos);
        assertEquals(PlayerNewService.ACTION_FIRST_PLAY, startedService().getAction());
        idle(1000);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED,
                BottomSheetBehavior.from(main.findViewById(R.id.player_panel)).getState());
    }

    @Test
    public void everyFourthOrFifthTapPlaysOnlyOnceTheInterstitialIsDismissed() {
        launchHome();
        idle(100);
        tap(0);
        // A plain tap raises adsCount to 4 and starts the service at once.
        assertEquals(4, (int) Constant.adsCount);
        assertNotNull(startedService());

        // This tap is the ad turn: the counter resets to 1, and the service starts only after the
        // looper runs.
        tap(1);
        assertEquals(1, (int) Constant.adsCount);
        assertTrue(Constant.adsShow == 4 || Constant.adsShow == 5);
        assertNull(startedService());
        idle(100);
        assertNotNull(startedService());
        assertEquals(1, Constant.playPos);
        assertNotNull(MainActivity.mInterstitialAd);

        // no ad ready: the turn resets the counter and plays at once
        MainActivity.mInterstitialAd = null;
        Constant.adsCount = Constant.adsShow;
        tap(2);
        assertEquals(1, (int) Constant.adsCount);
        assertNotNull(startedService());
    }

    @Test
    public void offlineATapOnlyShowsTheSnackbar() {
        launchHome();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        clickRow(list(), 0, 0);
        assertTrue(shows(R.string.internet_not_conn));
        assertNull(startedService());
        // Offline the counter stays at 3, so a refused tap is not counted.
        assertEquals(3, (int) Constant.adsCount);
    }

    @Test
    public void theOptionMenuFavouritesAddsToAPlaylistAndShares() {
        launchHome();
        DBHelper db = new DBHelper(app);
        // The favourite item toggles: the first use stores song id "1" and the second removes it.
        menu(list(), 0, R.id.popup_favorite);
        assertTrue(db.checkFav("1"));
        menu(list(), 0, R.id.popup_favorite);
        assertFalse(db.checkFav("1"));

        String id = db.addPlayList("Road").get(0).getId();
        // The chooser dialog lists the playlists. Clicking the first one stores row 1's song,
        // "Song 2", and closes the dialog.
        menu(list(), 1, R.id.popup_playlist);
        Dialog chooser = ShadowDialog.getLatestDialog();
        RecyclerView playlists = chooser.findViewById(R.id.rv_playlists);
        clickRow(playlists, 0, 0);
        assertEquals("Song 2", db.loadDataPlaylist(id).get(0).getName());
        assertFalse(chooser.isShowing());

        // Share opens a chooser that wraps an ACTION_SEND intent whose text contains the song's
        // name.
        menu(list(), 2, R.id.popup_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Song 3"));
    }
}
