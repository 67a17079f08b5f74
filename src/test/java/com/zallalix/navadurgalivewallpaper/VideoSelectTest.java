/*
 * Robolectric test of the video selection screen reached from the launcher. It taps a grid item
 * first with the target folder missing, expecting a toast, no progress dialog and no wallpaper
 * chooser. It then taps one with the folder present, expecting the raw video copied to external
 * storage, a progress dialog for 700 ms, then the live-wallpaper chooser for VideoWallpaper and
 * the path and sound flag saved. Finally the back button returns to the launcher.
 */
package com.zallalix.navadurgalivewallpaper;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.GridView;

import com.dingmouren.videowallpaper.VideoWallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoSelectTest {

    @Test
    public void tapOnTheSecondVideoCopiesItAndSetsItAsWallpaperWithSound() throws Exception {
        // Where every pick must be copied: vid.mp4 under the external storage's Android/data
        // folder.
        String path = Environment.getExternalStorageDirectory() + "/Android/data/vid.mp4";
        COM_BLFOUR_WALLPAPER_VideoSelectActivity videos = Screens.open(Screens.launcher(), R.id.video_wallpaper,
                COM_BLFOUR_WALLPAPER_VideoSelectActivity.class);
        GridView grid = videos.findViewById(R.id.grid1);
        // The grid offers five videos.
        assertEquals(5, grid.getAdapter().getCount());

        shadowOf(grid).performItemClick(0); // the folder is missing, so the copy cannot be written
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Could not save the video", ShadowToast.getTextOfLatestToast());
        // Even after 700 ms, a failed copy must start no chooser.
        ShadowLooper.idleMainLooper(700, MILLISECONDS);
        assertNull(shadowOf(videos).getNextStartedActivity());

        // Creating the folder lets the next copy succeed.
        new File(path).getParentFile().mkdirs();

        shadowOf(grid).performItemClick(1);
        // Item 1 must be copied byte for byte from the raw resource navdurga_video_01.
        byte[] bundled = videos.getResources().openRawResource(R.raw.navdurga_video_01).readAllBytes();
        assertArrayEquals(bundled, Files.readAllBytes(new File(path).toPath()));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // The progress dialog lasts exactly 700 ms: at 699 ms nothing has started, and at 700 ms
        // it closes and the chooser starts.
        ShadowLooper.idleMainLooper(699, MILLISECONDS);
        assertNull(shadowOf(videos).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertFalse(progress.isShowing());
        Intent chooser = shadowOf(videos).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(videos, VideoWallpaper.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // The wallpaper's own preferences file holds the copied path and the sound-on flag.
        SharedPreferences wallpaper = videos.getSharedPreferences("video_wallpaper", 0);
        assertEquals(path, wallpaper.getString("path", null));
        assertTrue(wallpaper.getBoolean("voice", false));

        // The back button finishes this screen and starts the launcher again.
        videos.findViewById(R.id.backy).performClick();
        assertTrue(videos.isFinishing());
        Screens.next(videos, COM_BLFOUR_WALLPAPER_MainActivity.class);
    }
}
