/*
 * Robolectric tests of the background picker, which is reached from the settings screen's gal
 * button. The first test taps a bundled frame and expects its bytes saved as bg.png, the
 * "com.div.edgewallpaper" flag set, and settings started again with that picture in its preview.
 * The second test drives the gallery route: the pick request, a cancelled result, an oversized
 * picture scaled to the screen, and an undecodable one that changes nothing. Native graphics mode
 * gives the bitmaps real pixels, so colours and sizes can be checked.
 */
package com.zallalix.navadurgalivewallpaper;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BgActivityTest {

    @Test
    public void tapOnABundledFrameBecomesThePreviewBackground() throws Exception {
        COM_BLFOUR_WALLPAPER_SettingActivity settings = Screens.settings();
        // Turns the image option on (the enableimage preference in SettingActivityTest) before the
        // picker opens.
        settings.findViewById(R.id.myswitch).performClick();
        COM_BLFOUR_WALLPAPER_BgActivity picker = Screens.open(settings, R.id.gal, COM_BLFOUR_WALLPAPER_BgActivity.class);
        String[] frames = picker.getAssets().list("frames");
        GridView grid = picker.findViewById(R.id.grids);
        // One grid cell per file in assets/frames.
        assertEquals(frames.length, grid.getAdapter().getCount());

        shadowOf(grid).performItemClick(1);
        byte[] frame = picker.getAssets().open("frames/" + frames[1]).readAllBytes();
        // Byte equality means the chosen frame is copied as is, not decoded and re-encoded.
        assertArrayEquals(frame, Files.readAllBytes(new File(picker.getFilesDir(), "bg.png").toPath()));
        assertTrue(picker.isFinishing());
        // Picking finishes the picker and starts the settings screen anew.
        COM_BLFOUR_WALLPAPER_SettingActivity back = Screens.next(picker, COM_BLFOUR_WALLPAPER_SettingActivity.class);
        // Advances the main looper clock by 700 ms so delayed work has run before the flag and the
        // backgrounds are checked.
        ShadowLooper.idleMainLooper(700, MILLISECONDS);
        assertTrue(prefs(picker).getBoolean("com.div.edgewallpaper", false));
        assertTrue("newimage makes an open settings screen reload its background",
                settings.backgroundBitmap != null || back.backgroundBitmap != null);

        Screens.BitmapHolder surface = SettingActivityTest.surface(back);
        // The frame's top-left pixel is compared with the centre pixel of the new settings
        // screen's preview frame.
        int expected = BitmapFactory.decodeByteArray(frame, 0, frame.length).getPixel(0, 0);
        assertEquals(expected, surface.bitmap.getPixel(back.screenWidth / 2, back.screenHeight / 2));
    }

    @Test
    public void pictureFromTheGalleryIsScaledToTheScreenAndACancelledPickChangesNothing() throws Exception {
        COM_BLFOUR_WALLPAPER_BgActivity picker = Screens.open(Screens.settings(), R.id.gal, COM_BLFOUR_WALLPAPER_BgActivity.class);
        File saved = new File(picker.getFilesDir(), "bg.png");
        picker.findViewById(R.id.gallerys).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // 111 is the request code the picker uses for the gallery.
        assertEquals(111, pick.requestCode);

        // A cancelled pick must write no file and leave the picker open.
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertFalse(saved.exists());
        assertFalse(picker.isFinishing());

        Point screen = new Point();
        picker.getWindowManager().getDefaultDisplay().getRealSize(screen);
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The picture is twice the screen in each direction, e.g. 2160 by 3840 for a 1080 by 1920
        // screen; since every pixel is cyan, the centre check holds however it is scaled.
        shadowOf(picker.getContentResolver()).registerInputStream(picture, png(screen.x * 2, screen.y * 2));
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        Bitmap background = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(screen.x, background.getWidth());
        assertEquals(screen.y, background.getHeight());
        assertEquals(Color.CYAN, background.getPixel(screen.x / 2, screen.y / 2));
        assertTrue(prefs(picker).getBoolean("com.div.edgewallpaper", false));
        assertTrue(picker.isFinishing());
        Screens.next(picker, COM_BLFOUR_WALLPAPER_SettingActivity.class);

        // Keeps the saved background to show that the failed pick below does not overwrite it.
        byte[] kept = Files.readAllBytes(saved.toPath());
        Uri notAPicture = Uri.parse("content://media/external/images/media/8");
        // Three bytes that are no image, so decoding fails.
        shadowOf(picker.getContentResolver()).registerInputStream(notAPicture, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(notAPicture));
        assertArrayEquals("a picture that cannot be decoded leaves the background", kept, Files.readAllBytes(saved.toPath()));
        assertEquals("Could not open the picture", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Solid cyan PNG of the given size as a stream; for PNG the quality argument has no effect.
     */
    private static ByteArrayInputStream png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.CYAN);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    /**
     * Opens the same preferences file as MyUtils, named after the package; mode 0 is MODE_PRIVATE.
     */
    private static SharedPreferences prefs(Activity activity) {
        return activity.getSharedPreferences(COM_BLFOUR_WALLPAPER_Myapp.packageName, 0);
    }
}
