package com.zallalix.navadurgalivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Opens screens the way the app does: from the launcher, by the clicks that start them. */
final class Screens {

    static COM_BLFOUR_WALLPAPER_MainActivity launcher() {
        // setup() runs create, start and resume and makes the window visible, so the views can be
        // clicked at once.
        return Robolectric.buildActivity(COM_BLFOUR_WALLPAPER_MainActivity.class).setup().get();
    }

    static COM_BLFOUR_WALLPAPER_SettingActivity settings() {
        return open(launcher(), R.id.edge_lighting, COM_BLFOUR_WALLPAPER_SettingActivity.class);
    }

    /** Clicks the view and starts the screen that the click asked for. */
    static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
        // Robolectric only records the started intent. next builds the activity it names.
        from.findViewById(viewId).performClick();
        return next(from, screen);
    }

    /** Starts the screen that the activity asked for last, which must be of the given class. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when the last intent names another class. With no intent started,
        // getNextStartedActivity gives null and this line throws.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A surface that draws into a bitmap, as the device's surface would into the screen. */
    static final class BitmapHolder implements SurfaceHolder {
        final Bitmap bitmap;
        int posted;
        /**
         * Counts canvases locked through the holder and not yet unlocked through it. It must be
         * back to 0 after each frame.
         */
        int holds;

        BitmapHolder(int width, int height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        /** Runs the main looper's tasks until the activity has posted one more frame. */
        void nextFrame() {
            int before = posted;
            // At most 50 tasks are run, so a screen that never posts fails the assert below
            // instead of looping forever.
            for (int task = 0; task < 50 && posted == before; task++) {
                ShadowLooper.runMainLooperOneTask();
            }
            assertEquals(before + 1, posted);
            assertEquals("the frame's canvas is given back to the holder", 0, holds);
        }

        /**
         * Every lock gives a new Canvas over the same bitmap, so each frame draws over the
         * previous one.
         */
        public Canvas lockCanvas() { holds++; return new Canvas(bitmap); }
        public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        public void unlockCanvasAndPost(Canvas canvas) { holds--; posted++; }
        /** Posting on the surface itself, as on a device, leaves the holder's lock held. */
        public Surface getSurface() {
            return new Surface() {
                @Override
                public void unlockCanvasAndPost(Canvas canvas) { posted++; }
            };
        }
        /**
         * The frame always equals the bitmap's size.
         */
        public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
        public boolean isCreating() { return false; }
        public void addCallback(Callback callback) { }
        public void removeCallback(Callback callback) { }
        public void setType(int type) { }
        public void setFixedSize(int width, int height) { }
        public void setSizeFromLayout() { }
        public void setFormat(int format) { }
        public void setKeepScreenOn(boolean screenOn) { }
    }
}
