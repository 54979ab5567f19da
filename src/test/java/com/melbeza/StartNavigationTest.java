package com.melbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.melbeza.SaiYorDance.FragmentFav;
import com.melbeza.SaiYorDance.FragmentHome;
import com.melbeza.SaiYorDance.FragmentPlaylist;
import com.melbeza.SaiYorDance.FragmentSearch;
import com.melbeza.SaiYorDance.R;

import org.junit.Test;

/** The start and the navigation between the tabs. */
public class StartNavigationTest extends AppTestBase {

    private int playerState() {
        return BottomSheetBehavior.from(main.findViewById(R.id.player_panel)).getState();
    }

    /** Draws frames, as the display would: the drawer slides as it is drawn. */
    private void frames() {
        Bitmap bitmap = Bitmap.createBitmap(main.getWindow().getDecorView().getWidth(),
                main.getWindow().getDecorView().getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) {
            idle(20);
            main.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
    }

    private void click(int id) {
        shownFragment().getView().findViewById(id).performClick();
    }

    @Test
    public void startCopiesTheDatabaseAndShowsHome() {
        launch(false);
        assertTrue(app.getDatabasePath("mp3.db").exists());
        assertTrue(shownFragment() instanceof FragmentHome);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, playerState());
    }

    @Test
    public void openedFromTheNotificationTheStartShowsThePlayerExpanded() {
        launch(true);
        idle(1000);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, playerState());
    }

    @Test
    public void bottomButtonsDrawerAndSearchSwitchTheScreens() {
        launchHome();
        click(R.id.btn_playlist);
        assertTrue(shownFragment() instanceof FragmentPlaylist);
        click(R.id.btn_fav);
        assertTrue(shownFragment() instanceof FragmentFav);
        click(R.id.btn_home);
        assertTrue(shownFragment() instanceof FragmentHome);

        click(R.id.btn_nav);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        frames();
        assertTrue(drawer.isDrawerVisible(GravityCompat.START));
        main.findViewById(R.id.nav_fav).performClick();
        frames();
        assertTrue(shownFragment() instanceof FragmentFav);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));

        click(R.id.btn_search);
        assertTrue(shownFragment() instanceof FragmentSearch);
        click(R.id.btn_cancel);
        assertTrue(shownFragment() instanceof FragmentFav);
    }
}
