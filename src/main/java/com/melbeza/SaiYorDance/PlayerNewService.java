/*
 * Plays audio from the app's shared play queue as a started service: commands arrive as intents in
 * onStartCommand and are routed to play, pause, skip, rewind, seek, stop or first-play handlers.
 * Playback state lives in static fields of Constant (the queue arrayList_play, the index playPos,
 * the flags isPlaying, isPlayed, isRepeat, isShuffle and isOnline, and the shared exoPlayer), so
 * this service and MainActivity read and write the same values. Starting a track goes through
 * handleFirstPlay, which refreshes the activity text and runs LoadNewSong to build a media source
 * on a worker thread and then prepare the player. A player listener picks the next index when a
 * track ends and clears the buffering state and refreshes the notification once the player is
 * ready. onCreate must run before any command because it builds the player, the notification
 * builder and, on Android O and later, the media session.
 */
package com.melbeza.SaiYorDance;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.melbeza.utilsApp.Constant;
import com.melbeza.utilsApp.DBHelper;
import com.melbeza.utilsApp.MyPhoneReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class PlayerNewService extends IntentService{
    /**
     * Built once in createNoti and rebuilt into a fresh Notification on every update under id 101;
     * it is still null while onCreate runs, until createNoti assigns it.
     */
    NotificationCompat.Builder notification = null;
    /**
     * Static, so it holds whichever manager the latest createNoti call fetched.
     */
    static NotificationManager mNotificationManager;
    /**
     * Custom notification layouts, filled in and attached only below Android O.
     */
    RemoteViews smallViews, bigViews;
    DBHelper dbHelper;
    /**
     * Created only on Android O and later, which is why every use first checks it for null.
     */
    MediaSessionCompat mMediaSession;
    TrackSelector trackSelector;

    /**
     * Passed both to the NotificationChannel and to the builder, so posted notifications land in
     * the channel created in createNoti.
     */
    private final String NOTIFICATION_CHANNEL_ID = "radiolifemusiconline";
    /**
     * onStartCommand switches on these action strings; the notification buttons send REWIND, SKIP
     * and NOTI_PLAY back to this same service.
     */
    public static final String ACTION_PLAY = "com.minimiew.radiolifemusiconline.action.ACTION_PLAY";
    public static final String ACTION_PAUSE = "com.minimiew.radiolifemusiconline.action.PAUSE";
    public static final String ACTION_REWIND = "com.minimiew.radiolifemusiconline.action.REWIND";
    public static final String ACTION_SKIP = "com.minimiew.radiolifemusiconline.action.SKIP";
    public static final String ACTION_STOP = "com.minimiew.radiolifemusiconline.action.STOP";
    public static final String ACTION_NOTI_PLAY = "com.minimiew.radiolifemusiconline.action.NOTI_PLAY";
    public static final String ACTION_SEEKTO = "com.minimiew.radiolifemusiconline.action.ACTION_SEEKTO";
    public static final String ACTION_FIRST_PLAY="com.minimiew.radiolifemusiconline.action.ACTION_FIRST";

    public PlayerNewService() {
        super(null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            if (notification != null) {
                Log.d("555555", "notification not null");
            } else {
                Log.d("555555", "notification is null first");
            }

            // Used by getURLSong to prefer a downloaded copy and by LoadNewSong to record recently
            // played items.
            dbHelper = new DBHelper(Constant.context);
            // Registered here and unregistered only in stop, so the two calls must stay paired.
            registerReceiver(myPhoneReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

            BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            // The adaptive selection factory measures bandwidth through bandwidthMeter; the
            // resulting selector is passed to the player below.
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

            // Stored in Constant so the activity can query the same player; the listener routes
            // end-of-track and ready states to onPlayerStateChanged.
            Constant.exoPlayer = ExoPlayerFactory.newSimpleInstance(Constant.context, trackSelector);
            Constant.exoPlayer.addListener(listener);

            // Runs after the player exists because on Android O and later it reads
            // exoPlayer.getContentDuration for the session metadata; it also reads arrayList_play
            // at playPos, so the queue must be non-empty before the service starts.
            createNoti();
        } catch (Exception e) {
            // Any failure is only printed, so the fields assigned after the failing step stay
            // null.
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("aaaa","called");
        // With START_STICKY the system may restart the service with a null intent; in that case no
        // command runs.
        if (intent != null) {
            final String action = intent.getAction();
            switch (action) {
                case ACTION_FIRST_PLAY:
                    handleFirstPlay();
                    break;
                case ACTION_PAUSE:
                    pause();
                    break;
                case ACTION_PLAY:
                    play();
                    break;
                case ACTION_REWIND:
                    previous();
                    break;
                case ACTION_SKIP:
                    next();
                    break;
                case ACTION_STOP:
                    stop(intent);
                    break;
                // Used by the notification's middle button, which toggles based on the shared
                // isPlaying flag rather than on the player's own state.
                case ACTION_NOTI_PLAY:
                    if (Constant.isPlaying) {
                        pause();
                    } else {
                        play();
                    }
                    break;
                case ACTION_SEEKTO:
                    // The target position is read from the long extra "seekto"; a missing key
                    // yields 0.
                    Bundle extras = intent.getExtras();
                    long seekTo = extras.getLong("seekto");
                    seekTo(seekTo);
                    break;
            }
        }
        // Asks the system to recreate the service after it is killed, delivering a null intent as
        // handled above.
        return START_STICKY;
    }

    /**
     * Setting isPlayed first makes later play calls resume the loaded track instead of reloading
     * it.
     */
    private void handleFirstPlay() {
        Constant.isPlayed=true;
        changeText();
        playAudio();
    }

    /**
     * Repeat seeks to 0, but playAudio still rebuilds and prepares the same index. Shuffle with 5
     * items draws 0..4 and may pick the current track again.
     */
    private void onExoplayerCompletion(){
        if (Constant.isRepeat) {
            Constant.exoPlayer.seekTo(0);
        } else if (Constant.isShuffle) {
            Constant.playPos = new Random().nextInt(Constant.arrayList_play.size());
        } else {
            setNext();
        }
        changeText();
        playAudio();
    }
    /**
     * On Android O and later only the builder title changes; older versions update both
     * RemoteViews. Either way, updateNotiPlay posts the result.
     */
    private void updateNoti() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification.setContentTitle(Constant.arrayList_play.get(Constant.playPos).getName());
        } else {
            bigViews.setTextViewText(R.id.textView_noti_name, Constant.arrayList_play.get(Constant.playPos).getName());
            smallViews.setTextViewText(R.id.status_bar_track_name, Constant.arrayList_play.get(Constant.playPos).getName());
        }
        updateNotiPlay(Constant.isPlaying);
    }
    /**
     * Loading runs asynchronously; the caller returns before the source is prepared.
     */
    private void playAudio() {
        new LoadNewSong().execute();
    }

    /**
     * Called from doInBackground on the worker thread; if the current song id is marked
     * downloaded, the stored local location is returned, otherwise the item's remote path.
     */
    private String getURLSong() {
        if (dbHelper.checkDownloaded(Constant.arrayList_play.get(Constant.playPos).getSongId())) {
            return dbHelper.loadDownloadedItem(Constant.arrayList_play.get(Constant.playPos).getSongId());
        } else {
            return Constant.arrayList_play.get(Constant.playPos).getPath();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread. doInBackground runs on a worker thread
     * and builds the media source; onPostExecute prepares the player with it on the UI thread,
     * where the player was built.
     */
    class LoadNewSong extends AsyncTask<String, String, String> {
        /**
         * Stays null if building the source threw, and onPostExecute then skips preparing the
         * player.
         */
        MediaSource mediaSource;

        @Override
        protected void onPreExecute() {
            // Marks the activity as buffering and sets isPlaying to false until the listener sees
            // STATE_READY.
            setBuffer(true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                DefaultBandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter();
                // The user agent string and bandwidth meter are passed to every data source this
                // factory creates.
                DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(Constant.context,
                        Util.getUserAgent(Constant.context, "minimiew_radiolifemusiconline"), defaultBandwidthMeter);
                ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                // Null handler and listener mean no load events are reported back from the source.
                mediaSource = new ExtractorMediaSource(Uri.parse(getURLSong()), dataSourceFactory, extractorsFactory, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (mediaSource != null) {
                // Preparing with playWhenReady true lets the listener's STATE_READY branch clear
                // buffering once data is available.
                Constant.exoPlayer.prepare(mediaSource);
                Constant.exoPlayer.setPlayWhenReady(true);
            }
            // Recent history is only recorded while Constant.isOnline is set, whether or not the
            // source was built.
            if (Constant.isOnline) {
                dbHelper.addToRecent(Constant.arrayList_play.get(Constant.playPos));
            }
            // Promotes the service to the foreground with the current builder contents, after each
            // load attempt.
            showNotification();
            super.onPostExecute(s);
        }
    }

    Player.EventListener listener = new Player.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }


        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // On STATE_ENDED the next track is chosen and loaded, and the activity's animation is
            // turned off.
            if (playbackState == Player.STATE_ENDED) {//if playback completed
                onExoplayerCompletion();
                ((MainActivity) Constant.context).changeImageAnimation(false);
            }
            // Both conditions are required, so a player that is ready but paused does not clear
            // buffering or refresh the notification.
            if (playbackState == Player.STATE_READY && playWhenReady) {
                setBuffer(false);
                updateNoti();
                ((MainActivity) Constant.context).changeImageAnimation(true);
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }
    };

    /**
     * isPlaying is always the inverse of buffer here; the activity's seek updates restart only
     * when buffering ends.
     */
    private void setBuffer(Boolean buffer) {
        ((MainActivity) Constant.context).isBuffering(buffer);
        if (!buffer) {
            ((MainActivity) Constant.context).seekUpdation();
        }
        Constant.isPlaying = !buffer;
    }

    private void showNotification() {
        // Uses id 101, the same id notify uses in updateNotiPlay, so updates replace this
        // foreground notification rather than adding a second one.
        startForeground(101, notification.build());
    }

    private void changeText() {
        // The position is sent 1-based: playPos 0 in a 10-item queue is shown as 1 of 10. Nothing
        // is updated when Constant.isOnline is false.
        if (Constant.isOnline) {
            ((MainActivity) Constant.context).changeTextMain(Constant.arrayList_play.get(Constant.playPos).getName()
                    , Constant.playPos + 1, Constant.arrayList_play.size(),
                    Constant.arrayList_play.get(Constant.playPos).getDuration(),
                    Constant.arrayList_play.get(Constant.playPos).getCategoryName(), "");
        }
    }

    /**
     * Because onStartCommand is overridden without calling super, intents are never queued to this
     * worker method, so it is never reached.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; clients talk to the service only through started intents.
        return null;
    }

    @Override
    public void onDestroy() {
        // Removes the foreground notification and releases the media session when the service ends.
        stopForeground(true);
        // The session exists only on Android O and later.
        if (mMediaSession != null) {
            mMediaSession.release();
        }
        super.onDestroy();
    }

    private void seekTo(long pos) {
        // The long position is narrowed to int before it is handed to the player.
        Constant.exoPlayer.seekTo((int) pos);
    }

    private void pause() {
        // The flag is set before the UI and notification updates so both show the paused icon.
        Constant.isPlaying = false;
        Constant.exoPlayer.setPlayWhenReady(false);
        changePlayPause();
        updateNotiPlay(Constant.isPlaying);
        if (mMediaSession != null) {
            // The reported position is the player's current position, with playback speed 1.
            mMediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                    .setState(PlaybackStateCompat.STATE_PAUSED, Constant.exoPlayer.getCurrentPosition(), 1)
                    .build());
        }
    }

    private void changePlayPause() {
        ((MainActivity) Constant.context).changePlayPauseIcon(Constant.isPlaying);
    }

    private void play() {
        // isPlayed separates a resume of an already loaded track from the first start, which needs
        // a full load.
        if (Constant.isPlayed) {
            Constant.isPlaying = true;
            Constant.exoPlayer.setPlayWhenReady(true);
            ((MainActivity) Constant.context).seekUpdation();
        } else {
            changeText();
            // handleFirstPlay calls changeText again, so the activity text is refreshed twice on
            // this path.
            handleFirstPlay();
        }
        updateNotiPlay(Constant.isPlaying);
    }

    private void stop(Intent intent) {
        // Resetting isPlayed makes the next play go through handleFirstPlay and a fresh load.
        Constant.isPlaying = false;
        Constant.isPlayed = false;
        Constant.isAppFirst = false;
        ((MainActivity) Constant.context).changePlayPauseIcon(Constant.isPlaying);
        Constant.exoPlayer.stop();
        // After release the player cannot be reused; only onCreate assigns a new one to
        // Constant.exoPlayer.
        Constant.exoPlayer.release();
        unregisterReceiver(myPhoneReceiver);
        // The received intent names this service, so this stops the service itself.
        stopService(intent);
        stopForeground(true);
    }

    /**
     * Without shuffle the index wraps backwards: index 0 in a 5-item queue becomes 4.
     */
    private void previous() {
        setBuffer(true);
        if (Constant.isShuffle) {
            Constant.playPos = new Random().nextInt(Constant.arrayList_play.size());
        } else {
            if (Constant.playPos > 0) {
                Constant.playPos -= 1;
            } else {
                Constant.playPos = Constant.arrayList_play.size() - 1;
            }
        }
        // Reloads the newly chosen index through the same path as a first start.
        handleFirstPlay();
        if (mMediaSession != null) {
            mMediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                    .setState(PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS, Constant.exoPlayer.getCurrentPosition(), 1)
                    .build());
        }
    }

    /**
     * Forward wrap used on completion: index 4 in a 5-item queue becomes 0.
     */
    private void setNext() {
        if (Constant.playPos < Constant.arrayList_play.size() - 1) {
            Constant.playPos += 1;
        } else {
            Constant.playPos = 0;
        }
    }

    /**
     * Same stepping as setNext, but also marks buffering and reports skipping to the media
     * session.
     */
    private void next() {
        setBuffer(true);
        if (Constant.isShuffle) {
            Constant.playPos = new Random().nextInt(Constant.arrayList_play.size());
        } else {
            if (Constant.playPos < Constant.arrayList_play.size() - 1) {
                Constant.playPos += 1;
            } else {
                Constant.playPos = 0;
            }
        }
        handleFirstPlay();
        if (mMediaSession != null) {
            mMediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                    .setState(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT, Constant.exoPlayer.getCurrentPosition(), 1)
                    .build());
        }
    }

    /**
     * On Android O and later the session state, metadata and action buttons are rebuilt to match
     * isplay; older versions only repost the notification.
     */
    private void updateNotiPlay(Boolean isplay) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent playIntent = new Intent(this, PlayerNewService.class).setAction(PlayerNewService.ACTION_NOTI_PLAY);
            if (mMediaSession != null) {
                mMediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                        .setState(isplay ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, Constant.exoPlayer.getCurrentPosition(), 1)
                        .build());
                mMediaSession.setMetadata(new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, Constant.arrayList_play.get(Constant.playPos).getName())
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, getString(R.string.app_name))
                        .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, Constant.exoPlayer.getContentDuration())
                        .build());

                Intent rewindIntent = new Intent(this, PlayerNewService.class).setAction(PlayerNewService.ACTION_REWIND);
                Intent skipIntent = new Intent(this, PlayerNewService.class).setAction(PlayerNewService.ACTION_SKIP);
                // Actions are cleared first so repeated calls don't add more buttons; request
                // codes 1, 2 and 3 keep the three service PendingIntents distinct.
                notification.clearActions()
                        .addAction(R.drawable.ic_previous, getString(R.string.previous), PendingIntent.getService(this, 1, rewindIntent, PendingIntent.FLAG_IMMUTABLE))
                        .addAction(isplay ? R.drawable.ic_pause : R.drawable.ic_play, getString(isplay ? R.string.pause : R.string.play), PendingIntent.getService(this, 2, playIntent, PendingIntent.FLAG_IMMUTABLE))
                        .addAction(R.drawable.ic_next, getString(R.string.next), PendingIntent.getService(this, 3, skipIntent, PendingIntent.FLAG_IMMUTABLE));

                // Links the media-style notification to the session token so system media controls
                // use this session.
                notification.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(mMediaSession.getSessionToken()));
            }
        }
        // Posting under id 101 replaces the foreground notification started by showNotification.
        mNotificationManager.notify(101, notification.build());
    }

    /**
     * Called once from onCreate; it sets up the notification manager, both RemoteViews, the
     * content intent, the builder and, on Android O and later, the media session.
     */
    private void createNoti() {
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        bigViews = new RemoteViews(getPackageName(), R.layout.layout_notification_no_control);
        smallViews = new RemoteViews(getPackageName(), R.layout.layout_noti_small);

        // Tapping the notification opens SplashActivity as a launcher intent carrying the extra
        // "isnoti" set to true.
        Intent notificationIntent = new Intent(this, SplashActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.putExtra("isnoti", true);

        PendingIntent contentPendingIntent = null;
        // FLAG_IMMUTABLE is only available from Android M, so older versions use
        // FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        // From Android O a notification must belong to a channel, so the channel is created before
        // the builder that refers to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, "\u0e01\u0e32\u0e23\u0e40\u0e25\u0e48\u0e19\u0e40\u0e1e\u0e25\u0e07", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(notificationChannel);
            // setOnlyAlertOnce keeps the frequent reposts under id 101 from alerting again;
            // setProgress(100, 50, true) shows an indeterminate bar.
            notification = new NotificationCompat.Builder(getApplicationContext(), notificationChannel.getId())
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon))
                    .setContentTitle(getString(R.string.app_name))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setProgress(100, 50, true)
                    .setContentIntent(contentPendingIntent)
                    .setSmallIcon(R.drawable.ic_music_notification)
                    .setTicker(Constant.arrayList_play.get(Constant.playPos).getName())
                    .setChannelId(NOTIFICATION_CHANNEL_ID)
                    .setOnlyAlertOnce(true);
        } else {
            // Below Android O the builder is created without a channel argument; the channel id
            // set on it has no effect on these versions.
            notification = new NotificationCompat.Builder(getApplicationContext())
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon))
                    .setContentTitle(getString(R.string.app_name))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setProgress(100, 50, true)
                    .setContentIntent(contentPendingIntent)
                    .setSmallIcon(R.drawable.ic_music_notification)
                    .setTicker(Constant.arrayList_play.get(Constant.playPos).getName())
                    .setChannelId(NOTIFICATION_CHANNEL_ID)
                    .setOnlyAlertOnce(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The session is flagged to handle media buttons and transport controls, and its
            // metadata starts with the current queue item's title.
            mMediaSession = new MediaSessionCompat(Constant.context, "ONLINEMP3");
            mMediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mMediaSession.setMetadata(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, Constant.arrayList_play.get(Constant.playPos).getName())
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, getString(R.string.app_name))
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, Constant.exoPlayer.getContentDuration())
                    .build());

            notification.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                    .setMediaSession(mMediaSession.getSessionToken()));
        } else {
            // Below Android O the track name and app icon are shown through the custom small and
            // big layouts.
            bigViews.setTextViewText(R.id.textView_noti_name, Constant.arrayList_play.get(Constant.playPos).getName());
            smallViews.setTextViewText(R.id.status_bar_track_name, Constant.arrayList_play.get(Constant.playPos).getName());

            bigViews.setImageViewResource(R.id.imageView_noti, R.drawable.app_icon);
            smallViews.setImageViewResource(R.id.status_bar_album_art, R.drawable.app_icon);

            notification.setCustomContentView(smallViews)
                    .setCustomBigContentView(bigViews);
        }

    }

    /**
     * Performs a blocking HTTP request and decodes the response body into a Bitmap, returning null
     * on any IOException; it must not be called on the main thread, where Android rejects network
     * access.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Created as a field initializer, so it already exists when onCreate registers it.
     */
    MyPhoneReceiver myPhoneReceiver = new MyPhoneReceiver();

}
