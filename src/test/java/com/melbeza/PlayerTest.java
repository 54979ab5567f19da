/*
 * Plays songs from the home list through PlayerNewService and checks the player panel, the media
 * notification, the media session and the shared Constant playback state. tapSong installs a
 * ShadowMediaPlayer info provider that records every data source loaded and gives each a 3000 ms
 * duration and a 100 ms preparation delay. Tests can therefore see which file was opened and let a
 * song end after a few seconds of idling. playing and runService let the service act between
 * steps. The controls are driven through panel buttons, notification action intents, telephony
 * broadcasts and the activity lifecycle.
 */
package com.melbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melbeza.SaiYorDance.PlayerNewService;
import com.melbeza.SaiYorDance.R;
import com.melbeza.model.ItemSong;
import com.melbeza.utilsApp.Constant;
import com.melbeza.utilsApp.DBHelper;
import com.melbeza.utilsApp.PausableRotateAnimation;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The player service, the player panel and the notification. */
public class PlayerTest extends AppTestBase {

    /**
     * Holds data sources in load order across all taps in one test. The repeat and shuffle checks
     * count entries here.
     */
    private final List<DataSource> loaded = new ArrayList<>();

    /**
     * The provider is set before launchHome, so every load in the test is recorded. The tap is
     * then sent to the given row of the home list.
     */
    private void tapSong(int position) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            loaded.add(source);
            return new ShadowMediaPlayer.MediaInfo(3000, 100);
        });
        launchHome();
        clickRow(main.findViewById(R.id.recyclerView_music), position, 0);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle(10);
    }

    /**
     * Notification 101 is fetched anew on each call, so its actions match the current playback
     * state.
     */
    private Notification notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(101);
    }

    /**
     * mMediaSession is private, so it is read by reflection. Its state comes from the session's
     * controller: STATE_PAUSED before play starts and STATE_PLAYING after.
     */
    private static int sessionState(PlayerNewService service) throws Exception {
        Field session = PlayerNewService.class.getDeclaredField("mMediaSession");
        session.setAccessible(true);
        return ((MediaSessionCompat) session.get(service)).getController().getPlaybackState().getState();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void firstPlayLoadsTheSongRecordsItAndShowsTheMediaNotification() {
        tapSong(2);
        PlayerNewService service = playing();
        // Row 2 holds the third song, so the first load is 3.mp3 from the local server at PORT.
        assertEquals(DataSource.toDataSource("http://127.0.0.1:" + PORT + "/media/3.mp3"), loaded.get(0));
        // The recent entry may not be written yet when playback starts, so the test waits for it.
        waitFor(() -> !new DBHelper(app).loadDataRecent().isEmpty());
        assertEquals("Song 3", new DBHelper(app).loadDataRecent().get(0).getName());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        Notification notification = notification();
        assertEquals("Song 3", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(3, notification.actions.length);
    }

    @Test
    public void aDownloadedCopyIsPlayedBeforeTheSongsPath() {
        launch(false);
        // A downloaded row for sid '3' is inserted directly. Tapping song 3 must then load that
        // file URL instead of the server path.
        new DBHelper(app).getWritableDatabase().execSQL(
                "insert into downloaded (sid,title,duration,url,cname) values ('3','Song 3','3:03','file:///sdcard/3.mp3','Pop')");
        // The list is cleared so that the tap's load is its first entry.
        loaded.clear();
        tapSong(2);
        playing();
        assertEquals(DataSource.toDataSource("file:///sdcard/3.mp3"), loaded.get(0));
    }

    @Test
    public void playerPanelAndNotificationControlThePlayback() throws Exception {
        tapSong(0);
        playing();
        click(R.id.btn_play);
        // runService lets the service handle the pause before the flags are read.
        runService();
        assertFalse(Constant.isPlaying);
        assertFalse(Constant.exoPlayer.getPlayWhenReady());
        click(R.id.btn_play);
        playing();
        assertTrue(Constant.exoPlayer.getPlayWhenReady());

        click(R.id.btn_next);
        playing();
        assertEquals(1, Constant.playPos);
        click(R.id.btn_previous);
        playing();
        assertEquals(0, Constant.playPos);
        // Previous from position 0 wraps to 9, the last of ten songs, and next from 9 wraps back
        // to 0.
        click(R.id.btn_previous);
        playing();
        assertEquals(9, Constant.playPos);
        click(R.id.btn_next);
        playing();
        assertEquals(0, Constant.playPos);

        click(R.id.btn_shuffle);
        assertTrue(Constant.isShuffle);
        assertTrue(main.findViewById(R.id.btn_shuffle).isSelected());
        click(R.id.btn_next);
        playing();
        // With shuffle on, next may pick any of the ten positions, so only the range 0 to 9 is
        // asserted.
        assertTrue(Constant.playPos >= 0 && Constant.playPos < 10);

        SeekBar seekBar = main.findViewById(R.id.seekbar);
        // The listener is called directly with fromUser true, as a drag to 1500 ms would call it.
        // The resulting seek leaves the position at 1500 or more.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
        runService();
        idle(10);
        assertTrue(Constant.exoPlayer.getCurrentPosition() >= 1500);

        // the notification's actions: previous, play/pause, next
        Notification.Action[] actions = notification().actions;
        // Pausing through the middle action changes its title to play. The same captured intent
        // then resumes, so it must still work as a toggle.
        actions[1].actionIntent.send();
        runService();
        assertFalse(Constant.isPlaying);
        assertEquals(app.getString(R.string.play), notification().actions[1].title.toString());
        actions[1].actionIntent.send();
        playing();
        int pos = Constant.playPos;
        // Shuffle is switched off so that next is predictable. From pos it goes to (pos + 1) % 10,
        // so 9 goes to 0, and previous returns to pos.
        Constant.isShuffle = false;
        notification().actions[2].actionIntent.send();
        playing();
        assertEquals((pos + 1) % 10, Constant.playPos);
        notification().actions[0].actionIntent.send();
        playing();
        assertEquals(pos, Constant.playPos);
    }

    @Test
    public void theEndOfASongRepeatsShufflesOrMovesOn() {
        tapSong(0);
        playing();
        // Each song lasts 3000 ms, so idling 3500 ms lets song 0 end and the queue moves to
        // position 1.
        idle(3500);
        playing();
        assertEquals(1, Constant.playPos);

        click(R.id.btn_repeat);
        assertTrue(Constant.isRepeat);
        // With repeat on, the ending song reloads at position 1, so the second recorded source now
        // appears twice.
        idle(3500);
        playing();
        assertEquals(1, Constant.playPos);
        assertEquals(2, loaded.stream().filter(s -> s.equals(loaded.get(1))).count());

        // With repeat off and shuffle on, one more ending loads a fourth source, at whatever
        // position shuffle chose.
        click(R.id.btn_repeat);
        click(R.id.btn_shuffle);
        idle(3500);
        playing();
        assertEquals(4, loaded.size());
    }

    @Test
    public void playerPanelShowsTheSongAndFollowsThePlayer() {
        tapSong(4);
        runService();
        // The buffering bar shows as soon as the service starts loading and is hidden once the
        // song plays.
        assertEquals(View.VISIBLE, main.findViewById(R.id.pb_buffering).getVisibility());
        playing();
        // After 1100 ms the seek bar is at 1000 or more, with a maximum equal to the 3000 ms
        // duration. The total shows "0:03", while tv_player_duration shows the song's own "3:05"
        // text.
        idle(1100);
        assertEquals("Song 5", text(R.id.tv_player_name));
        assertEquals("5/10", text(R.id.tv_player_count));
        assertEquals("3:05", text(R.id.tv_player_duration));
        assertEquals("Pop", text(R.id.tv_player_category));
        assertEquals(View.GONE, main.findViewById(R.id.pb_buffering).getVisibility());
        assertEquals(R.drawable.ic_pause, shadowOf(((ImageButton) main.findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId());
        SeekBar seekBar = main.findViewById(R.id.seekbar);
        assertEquals(3000, seekBar.getMax());
        assertTrue(seekBar.getProgress() >= 1000);
        assertEquals("0:03", text(R.id.tv_time_total));
        assertEquals(10, ((RecyclerView) main.findViewById(R.id.rv_queue)).getAdapter().getItemCount());
        assertTrue(turns());

        click(R.id.btn_play);
        runService();
        assertEquals(R.drawable.ic_play, shadowOf(((ImageButton) main.findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId());
        assertFalse(turns());
    }

    /**
     * Samples the disc animation 1 s after its start and again 5 s later. Different matrices mean
     * the disc is turning, and equal ones mean it is paused.
     */
    private boolean turns() {
        PausableRotateAnimation disc = (PausableRotateAnimation) main.findViewById(R.id.iv_disc).getAnimation();
        Transformation first = new Transformation(), second = new Transformation();
        long now = disc.getStartTime() + 1000;
        disc.getTransformation(now, first);
        disc.getTransformation(now + 5000, second);
        return !first.getMatrix().equals(second.getMatrix());
    }

    @Test
    public void aPhoneCallPausesAndItsEndResumes() {
        tapSong(0);
        playing();
        // A ringing state must pause playback within 2000 ms, switch the button to play and stop
        // the disc. The idle state that follows resumes play.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        idle(2000);
        assertFalse(Constant.exoPlayer.getPlayWhenReady());
        assertEquals(R.drawable.ic_play, shadowOf(((ImageButton) main.findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId());
        assertFalse(turns());
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        idle(10);
        assertTrue(Constant.exoPlayer.getPlayWhenReady());
        assertEquals(R.drawable.ic_pause, shadowOf(((ImageButton) main.findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void closingTheAppStopsTheServiceAndReleasesThePlayer() {
        tapSong(0);
        playing();
        // Destroying the activity must stop the service, clear isPlayed and release the player,
        // whose duration then reads 0.
        mainController.pause().stop().destroy();
        runService();
        idle(10);
        assertFalse(Constant.isPlayed);
        assertEquals(0, Constant.exoPlayer.getDuration());
        assertNotNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void playWithNothingLoadedLoadsTheSongAtPlayPos() throws Exception {
        launchHome();
        // playPos is set without a tap, so play must load the queued song at index 3, which is
        // "Song 4".
        Constant.playPos = 3;
        click(R.id.btn_play);
        PlayerNewService service = runService();
        // The session reports paused while the service prepares, and playing after that.
        assertEquals(PlaybackStateCompat.STATE_PAUSED, sessionState(service));
        playing();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, sessionState(service));
        assertTrue(Constant.isPlayed);
        assertEquals("Song 4", new DBHelper(app).loadDataRecent().get(0).getName());
    }
}
