/*
 * Starts one MockWebServer for all tests on a fixed port and answers the app's song and gift
 * requests from flags that each test can set, recording every request. Before each test, resetApp
 * puts the app's static state back to a first launch. Helpers launch the app through
 * SplashActivity, advance Robolectric's paused main looper, run the intents the app sent to
 * PlayerNewService as the system would, and find, click or read views, rows and popup menus.
 */
package com.melbeza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.melbeza.SaiYorDance.MainActivity;
import com.melbeza.SaiYorDance.PlayerNewService;
import com.melbeza.SaiYorDance.R;
import com.melbeza.SaiYorDance.SplashActivity;
import com.melbeza.utilsApp.Constant;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * Runs the app as Android would under Robolectric: SplashActivity, then MainActivity, against a
 * MockWebServer on the port that KEYS_API names (pom.xml), with the services that the app starts
 * run by the test as the system would run them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * The media and image URLs built in answer also use this port, so the player and image loads
     * hit this same server.
     */
    static final int PORT = 18089;
    /**
     * Started once and kept for the whole run; only the flags and request log below are reset
     * before each test.
     */
    static MockWebServer server;
    /** The API paths with their queries, in the order the app asked for them. */
    static final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Total number of songs the fake API has; pages stop at this count.
     */
    static volatile int songCount;
    static volatile int giftCount;
    /**
     * failFirstPage fails offset 0 with a 500, and failPaging fails every later page.
     */
    static volatile boolean failPaging, failFirstPage;
    /**
     * failGifts drops the connection to simulate a network failure, while giftsError answers with
     * an HTTP 500.
     */
    static volatile boolean failGifts, giftsError;

    protected final Application app = RuntimeEnvironment.getApplication();
    protected ActivityController<MainActivity> mainController;
    protected MainActivity main;
    protected ServiceController<PlayerNewService> serviceController;
    /**
     * Increases across runService calls, so each startCommand gets a new start id as it would from
     * the system.
     */
    private int startId;

    @Before
    public void resetApp() throws IOException {
        if (server == null) {
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return answer(request.getRequestUrl());
                }
            });
            server.start(PORT);
        }
        songCount = 25;
        giftCount = 2;
        failPaging = failFirstPage = failGifts = giftsError = false;
        requests.clear();
        // Constant keeps app state in static fields that outlive an activity, so each field is
        // reset; otherwise a song list or play flag left by an earlier test would leak into this
        // one.
        Constant.homeSongList = new ArrayList<>();
        Constant.sliderImg = new ArrayList<>();
        Constant.arrayList_play.clear();
        Constant.playPos = 0;
        Constant.isRepeat = Constant.isShuffle = Constant.isPlaying = Constant.isPlayed = Constant.isFromNoti = false;
        Constant.isAppFirst = Constant.isOnline = true;
        Constant.adsCount = 3;
        Constant.adsShow = 4;
        Constant.exoPlayer = null;
        MainActivity.mInterstitialAd = null;
        // Any media loaded through Android's MediaPlayer under Robolectric reports a 3000 ms
        // duration after a 100 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 100));
    }

    private static MockResponse answer(HttpUrl url) {
        // Recorded as "path?query", for example "/client/v2/api?offset=10" plus whatever other
        // parameters the app adds.
        requests.add(url.encodedPath() + "?" + url.query());
        StringBuilder items = new StringBuilder();
        if (url.encodedPath().equals("/client/v2/api")) {
            // Pages hold up to 10 songs: with songCount 25, offset 20 yields songs 21 to 25, and
            // offset 30 yields an empty list.
            int offset = Integer.parseInt(url.queryParameter("offset"));
            // Offset 0 checks failFirstPage, and any other offset checks failPaging.
            if (offset > 0 ? failPaging : failFirstPage) {
                return new MockResponse().setResponseCode(500);
            }
            for (int i = offset + 1; i <= Math.min(offset + 10, songCount); i++) {
                // Durations cycle from "3:00" to "3:09" by id, so song 12 gets "3:02"; each url
                // points back at this server.
                items.append(items.length() > 0 ? "," : "").append("{\"sid\":\"").append(i)
                        .append("\",\"title\":\"Song ").append(i).append("\",\"url\":\"http://127.0.0.1:")
                        .append(PORT).append("/media/").append(i).append(".mp3\",\"duration\":\"3:0")
                        .append(i % 10).append("\",\"cname\":\"Pop\"}");
            }
        } else if (url.encodedPath().equals("/api/api.php")) {
            if (failGifts) {
                return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
            }
            if (giftsError) {
                return new MockResponse().setResponseCode(500);
            }
            // Only the app's own package name gets gift items; any other name gets an empty list.
            if (url.queryParameter("package_name").equals("com.melbeza.SaiYorDance")) {
                for (int i = 1; i <= giftCount; i++) {
                    items.append(items.length() > 0 ? "," : "").append("{\"ads_img\":\"http://127.0.0.1:")
                            .append(PORT).append("/img/").append(i).append(".png\",\"ads_url\":\"https://example.org/gift")
                            .append(i).append("\"}");
                }
            }
        } else {
            // The /media and /img URLs built above also land here and get a 404.
            return new MockResponse().setResponseCode(404);
        }
        // Both APIs share the {"response":[...]} wrapper; with no items it is an empty array.
        return new MockResponse().setBody("{\"response\":[" + items + "]}");
    }

    /** Launches the app as the launcher does, or as the notification does with isnoti. */
    protected MainActivity launch(boolean fromNotification) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (fromNotification) {
            intent.putExtra("isnoti", true);
        }
        // setup runs create, start and resume; the splash starts MainActivity and finishes, so the
        // next started intent is taken from its shadow and launched as the system would.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        mainController = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        main = mainController.get();
        return main;
    }

    /** Launches the app and waits for the first page of the home list. */
    protected MainActivity launchHome() {
        launch(false);
        waitFor(() -> Constant.homeSongList.size() > 0);
        // A short idle lets the adapter bind the loaded rows before the test looks at them.
        idle(100);
        return main;
    }

    protected static void idle(long ms) {
        // Advances the main looper's clock and runs every task due within that time; the seek
        // loop's one-second posts, for instance, need idle(1000) to tick once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the main looper and the app's other threads run until the condition holds, bounded. */
    protected static void waitFor(BooleanSupplier condition) {
        // At most 500 rounds, each giving 10 ms of looper time and 10 ms of real sleep, which is
        // about 5 s of real time for the server and other threads to answer.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Does the system's part: runs every intent sent to PlayerNewService, creating it first. */
    protected PlayerNewService runService() {
        Intent intent;
        // Robolectric records startService calls without running them, so this drains that queue
        // in order.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (serviceController == null) {
                // The service is created on the first intent and reused afterwards, as the system
                // keeps a started service alive.
                serviceController = Robolectric.buildService(PlayerNewService.class, intent).create();
            }
            serviceController.withIntent(intent).startCommand(0, ++startId);
        }
        return serviceController == null ? null : serviceController.get();
    }

    /** Runs the service's intents, then waits until the song at playPos is loaded and playing. */
    protected PlayerNewService playing() {
        PlayerNewService service = runService();
        // isPlaying alone is not enough; a positive duration shows that the media has actually
        // loaded.
        waitFor(() -> Constant.isPlaying && Constant.exoPlayer.getDuration() > 0);
        return service;
    }

    /** True when a view of the window shows this text (a Snackbar's, say). */
    protected boolean shows(int stringId) {
        idle(100);
        // The whole window's view tree is searched, so text in a Snackbar or dialog of this window
        // counts.
        return shows(main.getWindow().getDecorView(), main.getString(stringId));
    }

    private static boolean shows(View view, String text) {
        // isShown also requires every ancestor to be visible, so text that is present but hidden
        // does not count.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected Fragment shownFragment() {
        idle(100);
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Opens a row's option menu (its btn_option) and picks the item. */
    protected void menu(RecyclerView list, int position, int itemId) {
        clickRow(list, position, R.id.btn_option);
        // The popup menu is shown in its own window, and the most recently added window is taken
        // to be that menu.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
        ListView menu = findListView(windows.get(windows.size() - 1));
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == itemId) {
                // performItemClick on the popup's list runs the listener of the menu item at that
                // row.
                menu.performItemClick(null, i, 0);
            }
        }
        idle(100);
    }

    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findListView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static void clickRow(RecyclerView list, int position, int viewId) {
        // Scrolling first makes sure the row is bound; otherwise findViewHolderForAdapterPosition
        // could return null.
        list.scrollToPosition(position);
        idle(100);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        idle(100);
    }
}
