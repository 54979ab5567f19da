/*
 * Checks DBHelper's storage rules and PausableRotateAnimation directly on the Robolectric
 * application, with no activity. Each storage test gets its helper from db, which runs
 * createDataBase first. These tests cover apostrophes in titles, de-duplication in recent and in
 * playlists, and removal limited to one playlist. The animation test reads the rotation angle back
 * out of the transformation matrix.
 */
package com.melbeza;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.melbeza.model.ItemSong;
import com.melbeza.utilsApp.DBHelper;
import com.melbeza.utilsApp.PausableRotateAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** The rules that the screens rest on: DBHelper's storage and the disc's pausable rotation. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Runs createDataBase before returning, so no test uses the helper before that step.
     */
    private DBHelper db() throws IOException {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.createDataBase();
        return db;
    }

    private static ItemSong song(String id, String name) {
        return new ItemSong(id, name, "http://127.0.0.1/" + id + ".mp3", "3:00", "Pop");
    }

    @Test
    public void aTitleWithAQuoteComesBackAsItWentIn() throws IOException {
        DBHelper db = db();
        // A title with an apostrophe is stored in favourites, recent and a playlist, and each must
        // return it unchanged.
        ItemSong song = song("7", "Don't Stop");
        db.addToFav(song);
        db.addToRecent(song);
        String id = db.addPlayList("Road").get(0).getId();
        db.addToPlayList(song, id);
        assertEquals("Don't Stop", db.loadFav().get(0).getName());
        assertEquals("Don't Stop", db.loadDataRecent().get(0).getName());
        assertEquals("Don't Stop", db.loadDataPlaylist(id).get(0).getName());
    }

    @Test
    public void recentKeepsOneRowASongWithTheLatestFirst() throws IOException {
        DBHelper db = db();
        db.addToRecent(song("1", "One"));
        db.addToRecent(song("2", "Two"));
        // Adding song 1 again keeps two rows and moves One ahead of Two.
        db.addToRecent(song("1", "One"));
        assertEquals(2, db.loadDataRecent().size());
        assertEquals("One", db.loadDataRecent().get(0).getName());
        assertEquals("Two", db.loadDataRecent().get(1).getName());
    }

    @Test
    public void aSongIsKeptOnceInAPlaylistAndLeavesOnlyTheOneItIsRemovedFrom() throws IOException {
        DBHelper db = db();
        String road = db.addPlayList("Road").get(0).getId();
        // addPlayList returns every playlist, so the second one created is at index 1.
        String work = db.addPlayList("Work").get(1).getId();
        db.addToPlayList(song("1", "One"), road);
        // A second add to road keeps a single row. Later, removing the song from work leaves
        // road's copy in place.
        db.addToPlayList(song("1", "One"), road);
        db.addToPlayList(song("1", "One"), work);
        assertEquals(1, db.loadDataPlaylist(road).size());
        assertEquals(1, db.loadDataPlaylist(work).size());
        db.removeFromPlayList("1", work);
        assertEquals(1, db.loadDataPlaylist(road).size());
        assertEquals(0, db.loadDataPlaylist(work).size());
    }

    /**
     * Turns the matrix back into degrees with atan2 of MSKEW_Y, the sine term, over MSCALE_X, the
     * cosine term. For example, a matrix rotated by 36 degrees yields 36.
     */
    private static float angle(PausableRotateAnimation animation, long time) {
        Transformation transformation = new Transformation();
        animation.getTransformation(time, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }

    @Test
    public void pausedTheDiscStaysWhereItWasAndResumedItGoesOnFromThere() {
        // The disc turns from 0 to 360 linearly over 10000 ms, which is 36 degrees per 1000 ms. It
        // pivots at 0,0 and starts at time 0, so the sample times equal elapsed milliseconds. The
        // pause takes hold at the next sample, 3000 ms, which reads 108 and holds through 8000.
        // After resume the clock continues from that last sample, so 9000 adds 1000 ms and reads
        // 144.
        PausableRotateAnimation animation = new PausableRotateAnimation(0, 360,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        animation.setDuration(10000);
        animation.setInterpolator(new LinearInterpolator());
        animation.initialize(10, 10, 10, 10);
        animation.setStartTime(0);
        assertEquals(36, angle(animation, 1000), 0.5);
        animation.pause();
        assertEquals(108, angle(animation, 3000), 0.5);
        assertEquals(108, angle(animation, 8000), 0.5);
        animation.resume();
        assertEquals(144, angle(animation, 9000), 0.5);
    }
}
