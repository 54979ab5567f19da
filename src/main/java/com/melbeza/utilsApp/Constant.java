/*
 * Holds app-wide static state: two endpoint strings taken from a native library, shared song and
 * slider lists, the play queue and its position, and playback flags. It also keeps the player and
 * the context that other classes read, such as MyPhoneReceiver.
 */
package com.melbeza.utilsApp;

import android.content.Context;
import android.util.Base64;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.melbeza.model.Gift;
import com.melbeza.model.ItemSong;

import java.io.Serializable;
import java.util.ArrayList;

public class Constant implements Serializable {

    private static final long serialVersionUID = 1L;

    static {
        // The library has to load before the static fields below are set, because their
        // initializers call getAPI and getMyads, and static code runs in the order it is written.
        System.loadLibrary("keys");
    }

    // The native library returns the endpoints Base64-encoded
    public static String api = new String(Base64.decode(Constant.getAPI(), Base64.DEFAULT));
    public static String myads = new String(Base64.decode(Constant.getMyads(), Base64.DEFAULT));

    /**
     * These copies are taken once, when the class loads, so assigning a new value to api or myads
     * later leaves them unchanged.
     */
    public static String URL_MAIN = api;
    public static String URL_MYADS = myads;

    public static ArrayList<ItemSong> homeSongList = new ArrayList<>();
    public static ArrayList<Gift> sliderImg = new ArrayList<>();

    public static final int GRID_PADDING = 3;
    public static final int NUM_OF_COLUMNS = 3;
    public static int columnWidth = 0;

    public static int playPos = 0;
    public static ArrayList<ItemSong> arrayList_play = new ArrayList<>();

    public static Boolean isRepeat = false, isShuffle = false, isPlaying = false, isFav = false, isAppFirst = true, isPlayed = false, isFromNoti = false,
            isFromPush = false, isAppOpen = false;
    public static Boolean isOnline = true;

    public static Context context;
    public static SimpleExoPlayer exoPlayer;
    public static int volume = 25;
    public static String frag = "";
    public static String search_item = "";
    public static int rotateSpeed = 25000;


    public static int adsShow = 4;
    public static int adsCount = 3;



    public static native String getAPI();

    public static native String getMyads();



}
