/*
 * Drives the home screen of the launched activity and checks it against the request paths
 * collected in requests, the shared Constant song lists and the visible views. The paging tests
 * count requests per offset to show that each page of ten is fetched once, that a failed page
 * leaves the list as it was, and that the shimmer ends when the first page fails. The slider tests
 * set giftCount, failGifts or giftsError before a launch or resume and then wait for the slider's
 * visibility to change. The offline test removes the active network, checks the error view, then
 * restores the network and cycles the activity so the list loads.
 */
package com.melbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melbeza.SaiYorDance.R;
import com.melbeza.utilsApp.Constant;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

/** The home list, its paging, the slider and the offline view. */
public class HomeTest extends AppTestBase {

    /**
     * The list is looked up on every call, so a call made after loadPlaylistFrag and loadHomeFrag
     * reaches the list that the home fragment shows now.
     */
    private RecyclerView list() {
        return main.findViewById(R.id.recyclerView_music);
    }

    /**
     * Only an exact path match counts, so a path with extra parameters is not counted. For
     * example, after one scroll to the end pageRequests(10) is 1 and pageRequests(0) stays 1.
     */
    private long pageRequests(int offset) {
        return requests.stream().filter(r -> r.equals("/client/v2/api?query=latest&offset=" + offset)).count();
    }

    @Test
    public void latestSongsFillTheListAndTheFirstIsInThePlayerBar() {
        launchHome();
        // A single offset-0 request shows that the launch does not fetch the first page twice.
        assertEquals(1, pageRequests(0));
        assertEquals(10, list().getAdapter().getItemCount());
        assertEquals("Song 1", ((TextView) list().getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Song 1", ((TextView) main.findViewById(R.id.tv_player_name)).getText().toString());
        // "1/10" is the first song's position over the ten songs in the play queue.
        assertEquals("1/10", ((TextView) main.findViewById(R.id.tv_player_count)).getText().toString());
        assertEquals(10, Constant.arrayList_play.size());
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageOnce() {
        launchHome();
        // The first scroll reaches the end. The second comes while that page is still loading and
        // must not request offset 10 again.
        list().scrollBy(0, 5000);
        list().scrollBy(0, 100);
        waitFor(() -> Constant.homeSongList.size() == 20);
        idle(100);
        assertEquals(1, pageRequests(10));
        assertEquals(20, list().getAdapter().getItemCount());
        // Leaving the tab and coming back must not restart paging. The next end-of-list scroll
        // asks for offset 20, and the total of 25 shows that this third page held five songs.
        main.loadPlaylistFrag();
        idle(100);
        main.loadHomeFrag();
        idle(100);
        list().scrollBy(0, 5000);
        waitFor(() -> Constant.homeSongList.size() == 25);
        assertEquals(1, pageRequests(20));
    }

    @Test
    public void aFailedFirstPageEndsTheShimmer() {
        // The offset-0 request fails. The shimmer must still be hidden even though no song
        // arrives.
        failFirstPage = true;
        launch(false);
        waitFor(() -> pageRequests(0) == 1);
        idle(100);
        assertEquals(View.GONE, main.findViewById(R.id.shim_latest).getVisibility());
        assertTrue(Constant.homeSongList.isEmpty());
    }

    @Test
    public void aFailedPageShowsCanNotLoadUnlessTheTabWasLeft() {
        // Offset 10 is requested and fails while the playlist tab is shown, so no message may
        // appear then. After returning, a second scroll retries offset 10, and only that failure
        // shows can_not_load_song. The list keeps its first ten songs.
        failPaging = true;
        launchHome();
        list().scrollBy(0, 5000);
        main.loadPlaylistFrag();
        // The tab switch is applied at once, so the page failure arrives while the home tab is
        // gone.
        main.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> pageRequests(10) == 1);
        idle(100);
        main.loadHomeFrag();
        idle(100);
        list().scrollBy(0, 5000);
        waitFor(() -> pageRequests(10) == 2);
        waitFor(() -> shows(R.string.can_not_load_song));
        assertEquals(10, Constant.homeSongList.size());
    }

    @Test
    public void theSliderShowsTheGiftsAdvancesAndOpensTheirLinks() {
        launchHome();
        ViewPager pager = main.findViewById(R.id.viewPager);
        // The pager gets its adapter only after the gift request is answered, so counts are read
        // after waiting for it.
        waitFor(() -> pager.getAdapter() != null);
        assertTrue(requests.contains("/api/api.php?package_name=com.melbeza.SaiYorDance"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layslider).getVisibility());
        assertEquals(2, pager.getAdapter().getCount());
        // Waiting for page 1 proves that the slider moves on from page 0 by itself.
        waitFor(() -> pager.getCurrentItem() == 1);

        // Each child page is clicked and its ACTION_VIEW link is collected. A set is used because
        // child order need not follow page order.
        Set<String> links = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            links.add(opened.getDataString());
        }
        assertEquals(Set.of("https://example.org/gift1", "https://example.org/gift2"), links);
        // With checkActivities(true), Robolectric throws when a started intent has no matching
        // activity. The last click therefore passes only if the activity copes with that
        // exception.
        shadowOf(app).checkActivities(true);
        pager.getChildAt(0).performClick();
    }

    @Test
    public void noGiftsOrAFailureHideTheSlider() {
        // With zero gifts the slider must end hidden once the gift request has been made.
        giftCount = 0;
        launchHome();
        waitFor(() -> requests.contains("/api/api.php?package_name=com.melbeza.SaiYorDance"));
        idle(100);
        assertEquals(View.GONE, main.findViewById(R.id.layslider).getVisibility());

        failGifts = true;
        // The slider is made visible by hand, so a later GONE can only come from the new request.
        // Launch made two requests, so a count above two means the resume sent a fresh one.
        main.findViewById(R.id.layslider).setVisibility(View.VISIBLE);
        mainController.pause().resume();
        waitFor(() -> requests.size() > 2 && main.findViewById(R.id.layslider).getVisibility() == View.GONE);

        failGifts = false;
        // This is the second failure case: failGifts is off and giftsError is on. A fourth request
        // must again hide the slider.
        giftsError = true;
        main.findViewById(R.id.layslider).setVisibility(View.VISIBLE);
        mainController.pause().resume();
        waitFor(() -> requests.size() > 3 && main.findViewById(R.id.layslider).getVisibility() == View.GONE);
    }

    @Test
    public void offlineShowsTheNoConnectionViewWhoseButtonOpensWirelessSettings() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so the second half of the test can restore it.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        launch(false);
        idle(100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_info_error).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_home).getVisibility());
        // No request is recorded while offline, so the connectivity check happens before any
        // fetch.
        assertTrue(requests.isEmpty());
        main.findViewById(R.id.btn_setting).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The activity is taken through stop, restart and start before resume. After that the
        // first page must load and ll_home must replace the error view.
        mainController.pause().stop().restart().start().resume();
        waitFor(() -> Constant.homeSongList.size() == 10);
        idle(100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_home).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_info_error).getVisibility());
    }
}
