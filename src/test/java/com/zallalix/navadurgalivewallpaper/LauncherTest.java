/*
 * Robolectric test that the launcher's two entries start their screens. It also checks that
 * leaving settings by its back button finishes both settings and the old launcher, and that it
 * starts a new launcher, which takes over the static instance.
 */
package com.zallalix.navadurgalivewallpaper;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void entriesOpenTheirScreensAndBackFromSettingsBringsAFreshLauncher() {
        COM_BLFOUR_WALLPAPER_MainActivity launcher = Screens.launcher();
        assertSame(launcher, COM_BLFOUR_WALLPAPER_MainActivity.instance);
        Screens.open(launcher, R.id.video_wallpaper, COM_BLFOUR_WALLPAPER_VideoSelectActivity.class);
        COM_BLFOUR_WALLPAPER_SettingActivity settings =
                Screens.open(launcher, R.id.edge_lighting, COM_BLFOUR_WALLPAPER_SettingActivity.class);

        // The back button finishes settings and the launcher underneath it, then asks for a
        // MainActivity, so the stack holds a single new launcher.
        settings.findViewById(R.id.backy).performClick();
        assertTrue(settings.isFinishing());
        assertTrue(launcher.isFinishing());
        COM_BLFOUR_WALLPAPER_MainActivity fresh = Screens.next(settings, COM_BLFOUR_WALLPAPER_MainActivity.class);
        assertSame(fresh, COM_BLFOUR_WALLPAPER_MainActivity.instance);
    }
}
