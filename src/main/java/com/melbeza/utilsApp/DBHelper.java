/*
 * Stores favourites, recently played songs, playlists with their songs, and downloaded songs in an
 * SQLite file that createDataBase copies from the app's assets on first run. Queries and changes,
 * except clearRecent, go through getData or dml. These open the file directly at DB_PATH and keep
 * the handle in the db field, which all later calls share, so the file needs to exist before first
 * use. Titles are stored with each apostrophe replaced by %27 and turned back when loaded.
 */
package com.melbeza.utilsApp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.melbeza.item.ItemPlayList;
import com.melbeza.model.ItemSong;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class DBHelper extends SQLiteOpenHelper {

    private String DB_PATH;
    private static String DB_NAME = "mp3.db";
    /**
     * Shared handle, opened on first use by getData or dml and replaced in clearRecent by the
     * helper's writable database.
     */
    private SQLiteDatabase db;
    private final Context context;

    private static String TABLE_FAV = "song", TABLE_RECENT = "recent", TABLE_DOWNLOAD_SONG = "downloaded",
            TABLE_PLAYLIST = "playlist", TABLE_PLAYLIST_SONG = "playlistsong";
    private static String TAG_ID = "id", TAG_SID = "sid", TAG_TITLE = "title", TAG_URL = "url", TAG_DURATION = "duration",
            TAG_IMAGE = "image", TAG_CNAME = "cname",
            TAG_PID = "pid";

    public DBHelper(Context context) {
        // Version 6 is passed to SQLiteOpenHelper; since onCreate and onUpgrade build no tables,
        // the schema comes only from the copied asset file.
        super(context, DB_NAME, null, 6);
        this.context = context;
        // The folder where SQLiteOpenHelper keeps DB_NAME, because checkDataBase and every raw open
        // use this path.
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }

    /**
     * Copies the asset only when no file exists yet, so a file already on disk is never
     * overwritten; both branches then call getWritableDatabase, which lets SQLiteOpenHelper open
     * the file and check its version.
     */
    public void createDataBase() throws IOException {
        boolean dbExist = checkDataBase();
        if (!dbExist) {
            copyDataBase();
            this.getWritableDatabase();
        } else {
            this.getWritableDatabase();
        }
    }

    /**
     * Check if the database already exists to avoid re-copying the file each
     * time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {
        String myPath = DB_PATH + DB_NAME;
        File file = new File(myPath);
        return file.exists();
    }

    /**
     * Copies your database from your local assets-folder to the just created
     * empty database in the system folder, from where it can be accessed and
     * handled. This is done by transferring bytestream.
     */
    private void copyDataBase() throws IOException {
        // Open your local db as the input stream
        InputStream myInput = context.getAssets().open(DB_NAME);

        // Path to the just created empty db
        String outFileName = DB_PATH + DB_NAME;
        // On a fresh install the databases folder may not exist yet.
        new File(DB_PATH).mkdirs();

        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // Copies up to 1024 bytes at a time until read returns -1 at the end of the asset.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myOutput.flush();
        // An IOException from open, read or write goes up to createDataBase's caller, and
        // getWritableDatabase is then skipped.
        myOutput.close();
        myInput.close();
    }

    /**
     * Left empty because the tables come from the copied asset file, not from SQL run here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    private Cursor getData(String sql) {
        // Runs a query with no bound arguments; failures give null as in the overload below.
        return getData(sql, null);
    }

    /**
     * Opens the shared db field read-write on first use, as dml does, and reuses it after. Any
     * failure is logged and null is returned, so callers check for null.
     */
    private Cursor getData(String sql, String[] selectionArgs) {
        String myPath = DB_PATH + DB_NAME;
        Cursor res = null;
        try {
            // The handle is opened once and then reused, including after clearRecent has replaced
            // it.
            if (db == null) {
                db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
            }
            res = db.rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            Log.e("Err", e.toString());
        }
        return res;
    }

    /**
     * Runs one SQL change on the shared handle. Errors from the statement are logged and dropped,
     * so the caller is not told of them; an error while opening the file is not caught and reaches
     * the caller.
     */
    private void dml(String sql) {
        String myPath = DB_PATH + DB_NAME;
        if (db == null) {
            db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        }
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            Log.e("Error", e.toString());
        }
    }

    /**
     * Works like dml(String) but binds bindArgs to each ? in order, so values such as titles go in
     * as data rather than as SQL text.
     */
    private void dml(String sql, Object[] bindArgs) {
        String myPath = DB_PATH + DB_NAME;
        if (db == null) {
            db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        }
        try {
            db.execSQL(sql, bindArgs);
        } catch (Exception e) {
            Log.e("Error", e.toString());
        }
    }

    /**
     * Sets nothing on the db field and changes no tables, so raising the version keeps the
     * existing file and its rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db == null) {
            try {
                String myPath = DB_PATH + DB_NAME;

                SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // -------------------- PLAYLIST -------------------- //
    public ArrayList<ItemPlayList> addPlayList(String name) {
        // Inserts only the name column, then returns the whole list read again, so the caller sees
        // the new entry among the rest, sorted by name.
        String strSQL = "insert into " + TABLE_PLAYLIST + "(name) values (?)";
        dml(strSQL, new Object[]{name});
        return loadPlayList();
    }

    public ArrayList<ItemPlayList> loadPlayList() {

        ArrayList<ItemPlayList> itemPlayLists = new ArrayList<>();
        // Sorted by name, ascending; an empty table or a failed query gives an empty list.
        Cursor cursor = getData("select * from " + TABLE_PLAYLIST + " order by name asc");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Starts at the first row and loops getCount times, so each row is read once.
            for (int cnt = 0; cnt < cursor.getCount(); cnt++) {

                String id = cursor.getString(cursor.getColumnIndex(TAG_ID));

                String name = cursor.getString(cursor.getColumnIndex("name"));
                itemPlayLists.add(new ItemPlayList(id, name));
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return itemPlayLists;
    }

    public void removePlayList(String id) {

        // Deletes the playlist row first, then every playlistsong row that has this id as its pid.
        String strSQL = "delete from " + TABLE_PLAYLIST + " where id = ?";
        dml(strSQL, new Object[]{id});
        removePlayListAllSongs(id);
    }

    public void removeFromPlayList(String sid, String pid) {
        // Matches on sid and pid, so the song leaves this playlist only.
        String strSQL = "delete from " + TABLE_PLAYLIST_SONG + " where sid = ? and pid = ?";
        dml(strSQL, new Object[]{sid, pid});
    }

    private void removePlayListAllSongs(String pid) {
        String strSQL = "delete from " + TABLE_PLAYLIST_SONG + " where pid = ?";
        dml(strSQL, new Object[]{pid});
    }

    // -------------------- recent -------------------- //
    public void addToRecent(ItemSong songItem) {

        // Any existing row for this sid is deleted before the insert, so a replayed song is stored
        // once and moves to the end of the insertion order.
        if (checkRecent(songItem.getSongId())) {
            String strSQL = "delete from " + TABLE_RECENT + " where sid = ?";
            dml(strSQL, new Object[]{songItem.getSongId()});
        }

        String strTitleOriginal = songItem.getName();
        // Apostrophes become %27; for example It's Me is stored as It%27s Me, and loadDataRecent,
        // loadFav and loadDataPlaylist turn %27 back.
        String strTitle = strTitleOriginal.replace("'", "%27");
        String strSQL = "insert into " + TABLE_RECENT +
                " (sid,title,duration,url,cname) values (?, ?, ?, ?, ?)";
        dml(strSQL, new Object[]{songItem.getSongId(), strTitle, songItem.getDuration(),
                songItem.getPath(), songItem.getCategoryName()});
    }

    public void deleteItemRecent() {
        // Picks the single row with the smallest id and deletes only that row; an empty table
        // leaves nothing to delete.
        Cursor cursor = getData("select * from " + TABLE_RECENT + " order by id asc limit 1");
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // The id is read as a string and bound back into the delete, so the same row is
            // matched.
            String itemID = cursor.getString(cursor.getColumnIndex(TAG_ID));
            String strSQL = "delete from " + TABLE_RECENT + " where id = ?";
            dml(strSQL, new Object[]{itemID});
            Log.d("sql1234", "delete id :" + itemID);
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * checkInPlaylist looks at every playlist, so the delete also runs when the song is only in
     * another playlist, where it matches no row.
     */
    public void addToPlayList(ItemSong songItem, String strPlaylistID) {
        // A song already in this playlist is replaced, not added twice. Other playlists keep it.
        if (checkInPlaylist(songItem.getSongId())) {
            String strSQL = "delete from " + TABLE_PLAYLIST_SONG + " where sid = ? and pid = ?";
            dml(strSQL, new Object[]{songItem.getSongId(), strPlaylistID});
        }
        Log.d("333333", "SongPlaylist" + songItem.getSongId() + " "
                + songItem.getName() + " "
                + songItem.getDuration() + " "
                + songItem.getPath() + " "
                + songItem.getCategoryName() + " "
                + strPlaylistID);

        String strTitleOriginal = songItem.getName();
        String strTitle = strTitleOriginal.replace("'", "%27");
        String strSQL = "insert into " + TABLE_PLAYLIST_SONG +
                " (sid,title,duration,url,cname,pid) values (?, ?, ?, ?, ?, ?)";
        dml(strSQL, new Object[]{songItem.getSongId(), strTitle, songItem.getDuration(),
                songItem.getPath(), songItem.getCategoryName(), strPlaylistID});
    }

    /**
     * True when at least one recent row has this sid; a failed query counts as false.
     */
    public Boolean checkRecent(String sid) {
        Boolean isRecent = false;
        Cursor cursor = getData("select * from " + TABLE_RECENT + " where sid = ?", new String[]{sid});
        if (cursor != null && cursor.getCount() > 0) {
            isRecent = true;
        }

        if (cursor != null) {
            cursor.close();
        }
        return isRecent;
    }

    public void clearRecent() {
        // Replaces the shared db field with the helper's writable handle, which later getData and
        // dml calls then reuse; a null where clause deletes every row.
        db = this.getWritableDatabase();
        db.delete(TABLE_RECENT, null, null);
    }

    public ArrayList<ItemSong> loadDataRecent() {
        ArrayList<ItemSong> songItems = new ArrayList<>();
        Cursor cursor = getData("select * from " + TABLE_RECENT);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int cnt = 0; cnt < cursor.getCount(); cnt++) {

                String sid = cursor.getString(cursor.getColumnIndex(TAG_SID));
                String title = cursor.getString(cursor.getColumnIndex(TAG_TITLE));
                String strTitle = title.replace("%27", "'");
                String url = cursor.getString(cursor.getColumnIndex(TAG_URL));
                String cname = cursor.getString(cursor.getColumnIndex(TAG_CNAME));
                String duration = cursor.getString(cursor.getColumnIndex(TAG_DURATION));

                ItemSong songItem = new ItemSong(sid, strTitle, url, duration, cname);
                songItems.add(songItem);
                cursor.moveToNext();
            }

            // Reverses the rows from the order the query returned them; for example, rows A, B, C
            // come back as C, B, A.
            Collections.reverse(songItems);
        }
        if (cursor != null) {
            cursor.close();
        }
        return songItems;
    }

    // -------------------- FAVOURITE -------------------- //
    public void addToFav(ItemSong songItem) {
        // Inserts without checking for a duplicate, unlike addToRecent; checkFav tells whether the
        // sid is already stored.
        String strTitleOriginal = songItem.getName();
        String strTitle = strTitleOriginal.replace("'", "%27");
        String strSQL = "insert into " + TABLE_FAV +
                " (sid,title,duration,url,cname) values (?, ?, ?, ?, ?)";
        dml(strSQL, new Object[]{songItem.getSongId(), strTitle, songItem.getDuration(),
                songItem.getPath(), songItem.getCategoryName()});
    }

    public ArrayList<ItemSong> loadFav() {
        ArrayList<ItemSong> songItems = new ArrayList<>();
        // Unlike the recent and playlist loaders, this list is not reversed.
        Cursor cursor = getData("select * from " + TABLE_FAV);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int cnt = 0; cnt < cursor.getCount(); cnt++) {

                String sid = cursor.getString(cursor.getColumnIndex(TAG_SID));
                String title = cursor.getString(cursor.getColumnIndex(TAG_TITLE));
                String strTitle = title.replace("%27", "'");
                String url = cursor.getString(cursor.getColumnIndex(TAG_URL));
                String cname = cursor.getString(cursor.getColumnIndex(TAG_CNAME));
                String duration = cursor.getString(cursor.getColumnIndex(TAG_DURATION));

                ItemSong songItem = new ItemSong(sid, strTitle, url, duration, cname);
                songItems.add(songItem);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return songItems;
    }

    public void removeFromRecent(String sid) {
        String strSQL = "delete from " + TABLE_RECENT + " where sid = ?";
        dml(strSQL, new Object[]{sid});
    }

    public void removeFromFav(String sid) {
        String strSQL = "delete from " + TABLE_FAV + " where sid = ?";
        dml(strSQL, new Object[]{sid});
    }

    public ArrayList<ItemSong> loadDataPlaylist(String strPlayListID) {
        ArrayList<ItemSong> songItems = new ArrayList<>();
        // Only rows whose pid matches are read; the list is reversed at the end, as in
        // loadDataRecent.
        Cursor cursor = getData("select * from " + TABLE_PLAYLIST_SONG + " where pid=?", new String[]{strPlayListID});

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int cnt = 0; cnt < cursor.getCount(); cnt++) {

                String sid = cursor.getString(cursor.getColumnIndex(TAG_SID));
                String title = cursor.getString(cursor.getColumnIndex(TAG_TITLE));
                String strTitle = title.replace("%27", "'");
                String url = cursor.getString(cursor.getColumnIndex(TAG_URL));
                String duration = cursor.getString(cursor.getColumnIndex(TAG_DURATION));
                String cName = cursor.getString(cursor.getColumnIndex(TAG_CNAME));
                ItemSong songItem = new ItemSong(sid, strTitle, url, duration, cName);
                songItems.add(songItem);
                cursor.moveToNext();
            }
            Collections.reverse(songItems);
        }
        if (cursor != null) {
            cursor.close();
        }
        return songItems;
    }

    public void removeFromDownload(String sid) {
        String strSQL = "delete from " + TABLE_DOWNLOAD_SONG + " where sid = ?";
        dml(strSQL, new Object[]{sid});
    }


    public Boolean checkFav(String sid) {
        Boolean isFav = false;
        Cursor cursor = getData("select * from " + TABLE_FAV + " where sid = ?", new String[]{sid});
        if (cursor != null && cursor.getCount() > 0) {
            isFav = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return isFav;
    }


    /**
     * Matches the sid in any playlist, not in one given playlist.
     */
    public Boolean checkInPlaylist(String sid) {
        Boolean isInPlaylist = false;
        Cursor cursor = getData("select * from " + TABLE_PLAYLIST_SONG + " where sid = ?", new String[]{sid});
        if (cursor != null && cursor.getCount() > 0) {
            isInPlaylist = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return isInPlaylist;
    }


    // -------------------- DOWNLOAD -------------------- //
    public Boolean checkDownloaded(String sid) {
        // Same pattern as checkRecent, applied to the downloaded table.
        Boolean isDownloaded = false;
        Cursor cursor = getData("select * from " + TABLE_DOWNLOAD_SONG + " where sid = ?", new String[]{sid});
        if (cursor != null && cursor.getCount() > 0) {
            isDownloaded = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return isDownloaded;
    }

    /**
     * Returns the url column of the first row with this sid, or null when no row matches.
     */
    public String loadDownloadedItem(String sid) {

        Cursor cursor = getData("select * from " + TABLE_DOWNLOAD_SONG + " where sid = ?", new String[]{sid});
        String url = null;
        if (cursor.moveToFirst()) {
            url = cursor.getString(cursor.getColumnIndex(TAG_URL));
        }
        cursor.close();
        return url;
    }
}
