/*
 * Exercises the search screen, favourites, playlists and a playlist's songs through whichever
 * fragment the activity is showing. view reads that fragment's views and rows reads a list's size.
 * Rows are seeded straight through DBHelper. After each popup action sent with menu, the test
 * checks the adapter count, the layout_info_error empty view and the stored rows. The search tests
 * type into searchTxt and watch the for-you, result and error layouts take turns.
 */
package com.melbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melbeza.SaiYorDance.FragmentHome;
import com.melbeza.SaiYorDance.FragmentPlaylist;
import com.melbeza.SaiYorDance.FragmentPlaylistSong;
import com.melbeza.SaiYorDance.PlayerNewService;
import com.melbeza.SaiYorDance.R;
import com.melbeza.model.ItemSong;
import com.melbeza.utilsApp.Constant;
import com.melbeza.utilsApp.DBHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Search, favourites, playlists and a playlist's songs. */
public class ListsTest extends AppTestBase {

    /**
     * Resolves ids in the currently shown fragment, so after a fragment switch the same id is
     * found in the new fragment. It throws if that fragment has no view.
     */
    private View view(int id) {
        return shownFragment().getView().findViewById(id);
    }

    /**
     * Idles 100 ms before counting, so adapter changes posted to the main looper have been
     * applied. For example, after one of two favourites is removed it reads 1.
     */
    private int rows(int listId) {
        idle(100);
        return ((RecyclerView) view(listId)).getAdapter().getItemCount();
    }

    /**
     * The id, name and URL path all come from i: song(2) gives id "2", "Song 2" and a path ending
     * in 2.mp3.
     */
    private static ItemSong song(int i) {
        return new ItemSong(String.valueOf(i), "Song " + i, "http://127.0.0.1/" + i + ".mp3", "3:00", "Pop");
    }

    @Test
    public void anEmptyQueryShowsTenSongsForYouThatPlayWithoutTheNetworkCheck() {
        // Twelve songs are served, more than ten, so the ten for-you rows show that the screen
        // caps that list at ten.
        songCount = 12;
        launchHome();
        view(R.id.btn_search).performClick();
        assertEquals(View.VISIBLE, view(R.id.layout_foryou).getVisibility());
        RecyclerView forYou = (RecyclerView) view(R.id.rvForyou);
        assertEquals(10, rows(R.id.rvForyou));
        String first = ((TextView) forYou.getChildAt(0).findViewById(R.id.tv_name)).getText().toString();
        // Only the prefix is checked, because the test does not fix which song comes first.
        assertTrue(first.startsWith("Song "));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed before the tap, so starting playback here must not depend on the
        // connectivity check.
        shadowOf(cm).setActiveNetworkInfo(null);
        View card = forYou.getChildAt(0);
        // The tap is sent as a raw down and up pair at the card's centre, 50 ms apart with a
        // shared down time, so it goes through the list's own touch dispatch.
        long now = SystemClock.uptimeMillis();
        float x = card.getLeft() + card.getWidth() / 2f, y = card.getTop() + card.getHeight() / 2f;
        forYou.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        forYou.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // ACTION_FIRST_PLAY at position 0, with the tapped song first in arrayList_play, shows
        // that the for-you list became the play queue.
        assertEquals(PlayerNewService.ACTION_FIRST_PLAY, shadowOf(app).getNextStartedService().getAction());
        assertEquals(0, Constant.playPos);
        assertEquals(first, Constant.arrayList_play.get(0).getName());
    }

    @Test
    public void typingFiltersTheHomeListByNameAndCancelGoesBack() {
        launchHome();
        view(R.id.btn_search).performClick();
        EditText search = (EditText) view(R.id.searchTxt);
        // Among the ten home songs, "Song 1" matches "Song 1" and "Song 10", so the result list
        // holds two rows.
        search.setText("Song 1");
        assertEquals(View.VISIBLE, view(R.id.layout_search_result).getVisibility());
        assertEquals(2, rows(R.id.recyclerViewSearch));
        // A query that matches nothing hides the results and shows the error view. Clearing the
        // text brings the for-you layout back and hides the error.
        search.setText("zzz");
        assertEquals(View.GONE, view(R.id.layout_search_result).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.layout_info_error).getVisibility());
        search.setText("");
        assertEquals(View.VISIBLE, view(R.id.layout_foryou).getVisibility());
        assertEquals(View.GONE, view(R.id.layout_info_error).getVisibility());
        view(R.id.btn_cancel).performClick();
        assertTrue(shownFragment() instanceof FragmentHome);
        // After cancel the home list is still in its original order, so filtering did not change
        // homeSongList.
        for (int i = 0; i < 10; i++) {
            assertEquals("Song " + (i + 1), Constant.homeSongList.get(i).getName());
        }
    }

    @Test
    public void favouritesListRemovesRowsAndShowsTheEmptyView() {
        // Favourites are written after the launch but before loadFavFrag, so the fragment reads
        // both rows when it is created.
        launch(false);
        DBHelper db = new DBHelper(app);
        db.addToFav(song(1));
        db.addToFav(song(2));
        main.loadFavFrag();
        assertEquals(2, rows(R.id.recyclerView_fav));
        assertEquals(View.GONE, view(R.id.layout_info_error).getVisibility());
        // On the favourites screen the favourite item removes the song from both the list and the
        // database. Removing the last one shows the empty view.
        menu((RecyclerView) view(R.id.recyclerView_fav), 0, R.id.popup_favorite);
        assertEquals(1, rows(R.id.recyclerView_fav));
        assertEquals(1, db.loadFav().size());
        menu((RecyclerView) view(R.id.recyclerView_fav), 0, R.id.popup_favorite);
        assertEquals(View.VISIBLE, view(R.id.layout_info_error).getVisibility());
    }

    @Test
    public void playlistsAreCreatedByTheDialogAndDeletedWithTheirSongs() {
        launch(false);
        main.loadPlaylistFrag();
        assertEquals(View.VISIBLE, view(R.id.layout_info_error).getVisibility());

        view(R.id.button_add_playlist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_playlist_name)).setText("  ");
        dialog.findViewById(R.id.btn_add).performClick();
        assertTrue(dialog.isShowing());
        DBHelper db = new DBHelper(app);
        assertTrue(db.loadPlayList().isEmpty());
        ((EditText) dialog.findViewById(R.id.et_playlist_name)).setText("Road");
        dialog.findViewById(R.id.btn_add).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, rows(R.id.recyclerView_playlist));
        assertEquals(View.GONE, view(R.id.layout_info_error).getVisibility());

        // The playlist gets a song before deletion. loadDataPlaylist(id) then shows that deleting
        // the playlist also removed its song rows.
        String id = db.loadPlayList().get(0).getId();
        db.addToPlayList(song(1), id);
        menu((RecyclerView) view(R.id.recyclerView_playlist), 0, R.id.popup_delete_playlist);
        assertEquals(0, rows(R.id.recyclerView_playlist));
        assertTrue(db.loadPlayList().isEmpty());
        assertTrue(db.loadDataPlaylist(id).isEmpty());
        assertEquals(View.VISIBLE, view(R.id.layout_info_error).getVisibility());
    }

    @Test
    public void aPlaylistListsItsSongsRemovesThemAndGoesBack() {
        launch(false);
        DBHelper db = new DBHelper(app);
        // addPlayList returns the stored playlists, and here the new one is the only entry.
        String id = db.addPlayList("Road").get(0).getId();
        db.addToPlayList(song(1), id);
        db.addToPlayList(song(2), id);
        main.loadPlaylistFrag();
        // Tapping the playlist row opens FragmentPlaylistSong, titled with the playlist name. Its
        // list uses the recyclerViewSearch id.
        clickRow((RecyclerView) view(R.id.recyclerView_playlist), 0, 0);
        assertTrue(shownFragment() instanceof FragmentPlaylistSong);
        assertEquals("Road", ((TextView) view(R.id.toolbar_title)).getText().toString());
        assertEquals(2, rows(R.id.recyclerViewSearch));
        // popup_remove_song drops the song from the screen and from the stored playlist. The empty
        // view appears after the last one goes.
        menu((RecyclerView) view(R.id.recyclerViewSearch), 0, R.id.popup_remove_song);
        assertEquals(1, rows(R.id.recyclerViewSearch));
        menu((RecyclerView) view(R.id.recyclerViewSearch), 0, R.id.popup_remove_song);
        assertEquals(View.VISIBLE, view(R.id.layout_info_error).getVisibility());
        assertTrue(db.loadDataPlaylist(id).isEmpty());
        view(R.id.btn_back).performClick();
        assertTrue(shownFragment() instanceof FragmentPlaylist);
    }
}
