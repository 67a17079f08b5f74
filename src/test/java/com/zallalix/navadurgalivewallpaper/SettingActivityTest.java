/*
 * Robolectric tests of the edge-lighting settings screen, each opened from a launcher as the app
 * does. They check the following: sliders load saved values or defaults and save each change;
 * colours confirmed on the wheel dialog are saved and repaint their swatch; the notch and image
 * switches show their sections and are remembered; and the live preview draws the outline and
 * follows later changes. The surface helper attaches a bitmap-backed holder and calls
 * surfaceCreated then surfaceChanged, as Android would, so drawn frames can be read pixel by
 * pixel.
 */
package com.zallalix.navadurgalivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.flask.colorpicker.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingActivityTest {

    /**
     * Same file the app uses, named after the package; Robolectric starts each test with fresh
     * preferences, so only values put here in a test exist.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0);

    @Test
    public void slidersShowSavedValuesOrDefaultsAndSaveEachChange() {
        int[] ids = {R.id.animation_Speed, R.id.ThicknessSize, R.id.Curve_Top, R.id.Curve_Bottom,
                R.id.seekBarNotchWidth, R.id.seekBarNotchHeight};
        String[] keys = {"animationspeed", "thiknesssize", "curvetop", "curvebottom", "notchwidth", "notchheight"};
        // Expected start values: saved 120 and 80 for curvetop and notchheight, defaults for the
        // other four, e.g. animationspeed shows 10.
        int[] shown = {10, 20, 120, 70, 100, 80};
        prefs.edit().putInt("curvetop", 120).putInt("notchheight", 80).apply();
        COM_BLFOUR_WALLPAPER_SettingActivity settings = Screens.settings();
        assertEquals("the preview turns at the slider's speed", 10, settings.animSpeed, 0);
        for (int i = 0; i < ids.length; i++) {
            SeekBar slider = settings.findViewById(ids[i]);
            assertEquals(keys[i], shown[i], slider.getProgress());
            // Setting progress fires the slider listener, which must save at once: i = 0 stores 5
            // under animationspeed, i = 5 stores 10 under notchheight.
            slider.setProgress(i + 5);
            assertEquals(keys[i], i + 5, prefs.getInt(keys[i], -1));
        }
        // animSpeed follows the first slider, now at 5.
        assertEquals(5, settings.animSpeed, 0);
        // A new screen must read back every value just saved.
        COM_BLFOUR_WALLPAPER_SettingActivity again = Screens.settings();
        for (int i = 0; i < ids.length; i++) {
            assertEquals(keys[i], i + 5, ((SeekBar) again.findViewById(ids[i])).getProgress());
        }
    }

    @Test
    public void colourTouchedOnTheWheelAndConfirmedIsSavedAndRepaintsItsSwatch() {
        COM_BLFOUR_WALLPAPER_SettingActivity settings = Screens.settings();
        // Red confirmed on the first swatch is stored as color.1 in the package-named file.
        pickRed(settings, R.id.txt_color).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs posted work so the dialog's result is applied before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, prefs.getInt("color.1", 0));
        assertEquals(Color.RED, swatchColour(settings, R.id.txt_color));
        assertEquals("the wheel opens at the colour picked last", Color.RED, wheelColour(settings, R.id.txt_color));

        pickRed(settings, R.id.txt_color17).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The seventeenth swatch saves into a separate preferences file named "sp", not the
        // package-named one.
        assertEquals(Color.RED, settings.getSharedPreferences("sp", 0).getInt("color.17", 0));
        assertEquals(Color.RED, swatchColour(settings, R.id.txt_color17));
        assertEquals(Color.RED, wheelColour(settings, R.id.txt_color17));

        // Cancelling leaves color.2 unwritten and the swatch at its default colour.
        pickRed(settings, R.id.txt_color1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.contains("color.2"));
        assertEquals(0xff2a9241, swatchColour(settings, R.id.txt_color1));
    }

    @Test
    public void notchSwitchesShowTheNotchSlidersSetTheOutlineAndAreRemembered() {
        COM_BLFOUR_WALLPAPER_SettingActivity settings = Screens.settings();
        // Notch sliders start hidden; a click on the notchswitch row shows them and saves
        // enablenotch as true.
        assertEquals(View.GONE, settings.findViewById(R.id.notchsetting_layout).getVisibility());
        settings.findViewById(R.id.notchswitch).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.notchsetting_layout).getVisibility());
        assertTrue(prefs.getBoolean("enablenotch", false));

        COM_BLFOUR_WALLPAPER_SettingActivity again = Screens.settings();
        assertEquals(View.VISIBLE, again.findViewById(R.id.notchsetting_layout).getVisibility());
        // A new screen restores the checked switch; unchecking it hides the sliders and saves
        // false, which a third screen reflects.
        SwitchCompat notchSwitch = again.findViewById(R.id.switchNotch);
        assertTrue(notchSwitch.isChecked());
        notchSwitch.performClick();
        assertEquals(View.GONE, again.findViewById(R.id.notchsetting_layout).getVisibility());
        assertFalse(prefs.getBoolean("enablenotch", true));
        assertFalse(((SwitchCompat) Screens.settings().findViewById(R.id.switchNotch)).isChecked());

        // A further click on the row after the switch was turned off leaves the sliders hidden,
        // and the "advance" string reads "0".
        again.findViewById(R.id.notchswitch).performClick();
        assertEquals(View.GONE, again.findViewById(R.id.notchsetting_layout).getVisibility());
        assertEquals("0", again.get_STRING("advance", null));
    }

    @Test
    public void imageSwitchShowsTheGalleryButtonTurnsTheBackgroundOnAndIsRemembered() {
        COM_BLFOUR_WALLPAPER_SettingActivity settings = Screens.settings();
        // The gallery button's section starts hidden, and the myswitch click shows it and saves
        // enableimage.
        assertEquals(View.GONE, settings.findViewById(R.id.layout_selectbg).getVisibility());
        settings.findViewById(R.id.myswitch).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_selectbg).getVisibility());
        assertTrue(prefs.getBoolean("enableimage", false));

        COM_BLFOUR_WALLPAPER_SettingActivity again = Screens.settings();
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_selectbg).getVisibility());
        again.findViewById(R.id.myswitch).performClick();
        assertEquals(View.GONE, again.findViewById(R.id.layout_selectbg).getVisibility());
        assertFalse(prefs.getBoolean("enableimage", true));
    }

    @Test
    public void previewDrawsTheOutlineInTheGradientColoursAndFollowsSettingChanges() throws Exception {
        // All four gradient colours are blue, so every part of the outline should be pure blue.
        prefs.edit().putInt("color.1", Color.BLUE).putInt("color.2", Color.BLUE)
                .putInt("color.3", Color.BLUE).putInt("color.4", Color.BLUE).apply();
        COM_BLFOUR_WALLPAPER_SettingActivity settings = Screens.settings();
        Thread.sleep(1400); // the outline grows in over the first 1.3 s
        Screens.BitmapHolder surface = surface(settings);
        int width = surface.bitmap.getWidth();
        int height = surface.bitmap.getHeight();
        // Points 2 px inside the left edge at three-quarter height and the top edge at mid width
        // lie on the outline; the centre stays transparent.
        assertEquals(Color.BLUE, surface.bitmap.getPixel(2, height * 3 / 4));
        assertEquals(Color.BLUE, surface.bitmap.getPixel(width / 2, 2));
        assertEquals(Color.TRANSPARENT, surface.bitmap.getPixel(width / 2, height / 2));
        // A semi-transparent mark near the top-left corner is checked by channel, within small
        // tolerances: alpha 110 ± 2, red 0xE0 ± 3, green 0xC1 ± 3.
        int spinner = surface.bitmap.getPixel(40, 40);
        assertEquals(110, Color.alpha(spinner), 2);
        assertEquals(0xE0, Color.red(spinner), 3);
        assertEquals(0xC1, Color.green(spinner), 3);

        // The notch is enabled and the colours are changed to red while the preview runs; the next
        // frame must show both without reopening the screen.
        settings.findViewById(R.id.notchswitch).performClick();
        prefs.edit().putInt("color.1", Color.RED).putInt("color.2", Color.RED)
                .putInt("color.3", Color.RED).putInt("color.4", Color.RED).apply();
        surface.nextFrame();
        assertEquals(Color.RED, surface.bitmap.getPixel(2, height * 3 / 4));
        // With the notch on, the top edge at mid width is drawn black.
        assertEquals(Color.BLACK, surface.bitmap.getPixel(width / 2, 2));
        RectF outline = new RectF();
        settings.notchPath.computeBounds(outline, true);
        // The path's right bound must sit near width + 1, e.g. about 321 on a 320 px screen,
        // within 0.5.
        assertEquals("the notch outline is one shape along the screen's edges", width + 1, outline.right, 0.5);
    }

    /** Hands the activity a surface of the screen's size, as Android does, and runs its first frames. */
    static Screens.BitmapHolder surface(COM_BLFOUR_WALLPAPER_SettingActivity settings) {
        // The holder's bitmap is the activity's own screen size, so pixel coordinates match what
        // it draws.
        Screens.BitmapHolder holder = new Screens.BitmapHolder(settings.screenWidth, settings.screenHeight);
        settings.surfaceHolder = holder;
        settings.surfaceCreated(holder);
        settings.surfaceChanged(holder, PixelFormat.RGBA_8888, settings.screenWidth, settings.screenHeight);
        // Two frames are run so the bitmap holds a fully drawn frame; each call also asserts that
        // the canvas was handed back.
        holder.nextFrame();
        holder.nextFrame();
        return holder;
    }

    private static AlertDialog pickRed(COM_BLFOUR_WALLPAPER_SettingActivity settings, int swatch) {
        settings.findViewById(swatch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View wheel = shadowOf(dialog).getView();
        // Touches the wheel just inside its right padding at mid height, a point the tests expect
        // to select pure red.
        float x = wheel.getWidth() - wheel.getPaddingRight() - 1;
        float y = wheel.getHeight() / 2f;
        // A down and an up at the same point, 10 ms apart, act as a tap.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        return dialog;
    }

    private static int wheelColour(COM_BLFOUR_WALLPAPER_SettingActivity settings, int swatch) {
        settings.findViewById(swatch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opens the swatch's dialog again and reads the colour the wheel starts at; the dialog is
        // left open.
        return ((ColorPickerView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getSelectedColor();
    }

    private static int swatchColour(COM_BLFOUR_WALLPAPER_SettingActivity settings, int swatch) {
        // A swatch's colour is the default colour of its GradientDrawable background.
        return ((GradientDrawable) ((ImageView) settings.findViewById(swatch)).getBackground()).getColor().getDefaultColor();
    }
}
