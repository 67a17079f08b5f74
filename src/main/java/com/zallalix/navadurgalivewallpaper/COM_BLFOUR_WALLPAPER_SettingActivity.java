/*
 * Lets the user adjust an animated edge-light wallpaper and shows a live preview of it on a
 * SurfaceView in the same screen. Sliders, switches and colour dialogs write their values to
 * SharedPreferences. A registered PrefChangeListener reads each changed key back into fields and
 * rebuilds the outline path or the sweep gradient, so the widgets never call the preview directly.
 * The preview is a main-thread Handler loop in which drawFrame repaints and reposts itself;
 * surfaceChanged sets the sizes, paints and path that loop depends on. Three stores are in play:
 * the package-named file behind settingsPrefs, wallpaperPrefs and imagePrefs, the "sp" file behind
 * get_INT and get_STRING, and MyUtils.pref for the background switch.
 */
package com.zallalix.navadurgalivewallpaper;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class COM_BLFOUR_WALLPAPER_SettingActivity extends Activity implements SurfaceHolder.Callback {
    /**
     * onActivityResult saves a picked image only when the result carries this request code;
     * results with any other code are ignored.
     */
    private static final int READ_REQUEST_CODE = 101;
    /**
     * onCreate sets both createdActivity and activeInstance to this activity.
     */
    public static Activity createdActivity, pendingActivity, activeInstance;
    ImageView backy;
    ImageView txt_color17;
    ImageView notchToggle;
    int screenHeight;
    int screenWidth;
    /**
     * Counts how many times drawFrame has built spinnerBitmap; because it is static, it keeps
     * counting across instances within one process.
     */
    static int count = 0;
    private GradientDrawable mGrad;
    /**
     * In-memory copy of "color.17" from the "sp" file; it seeds the light-colour dialog and is
     * updated when that dialog confirms a colour.
     */
    int lightColor;
    SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener;
    /**
     * Opened on the same file name as settingsPrefs and imagePrefs, so writes made through either
     * of them reach the listener registered on this one.
     */
    SharedPreferences wallpaperPrefs;
    ColorMatrix colorMatrix, tempColorMatrix;
    Paint bitmapPaint, fillPaint, strokePaint;
    ColorMatrixColorFilter colorMatrixFilter;
    Handler handler;
    SurfaceView surfaceView;
    SweepGradient sweepGradient;
    SurfaceHolder surfaceHolder;
    Path notchPath;
    Path invertedNotchPath;

    /**
     * Surface size in the portrait frame that surfaceChanged sets; it is 0 until surfaceChanged
     * first runs, which is why that method builds the path and gradient again.
     */
    int surfaceWidth;
    int surfaceHeight;

    /**
     * drawFrame checks this gate first; while it is false a frame returns without drawing or
     * reposting, which ends the loop.
     */
    boolean isDrawing;

    /**
     * thickness is the stroke width when unlocked and lockScreenThickness the width while the
     * keyguard is up; getFadeFactor sets how far the stroke blends from one to the other.
     */
    float thickness;
    float lockScreenThickness;
    /**
     * drawFrame turns this slider value into rotation speed through the divisor (21 -
     * animSpeed)^1.3, so larger values spin the gradient faster.
     */
    float animSpeed;
    int gradientColor1;
    int gradientColor2;
    int gradientColor3;
    int gradientColor4;
    boolean landscape;

    float rotationAngle;
    /**
     * System.nanoTime of the last change from locked to unlocked, recorded by updateKeyguardState;
     * setDrawing sets it to 0 when drawing starts under the keyguard.
     */
    long screenOffTime;
    /**
     * nanoTime of the last setDrawing(true) call; both the grow-in animation and the gradient
     * rotation count from it.
     */
    long drawStartNanos;

    /**
     * keyguardAtStart is a snapshot of keyguardLocked taken when drawing starts, while
     * keyguardLocked follows the live state on every frame.
     */
    boolean keyguardAtStart;
    boolean keyguardLocked;

    /**
     * Decoded from files/bg.png by loadBackground; it is null when that file is absent or cannot
     * be decoded.
     */
    Bitmap backgroundBitmap;
    RelativeLayout layout_selectbg;
    RelativeLayout selectBgLayout;
    SeekBar seekAnim;
    SharedPreferences sharedPreferences;
    SeekBar seekThick;
    SeekBar currentSeekBar;
    /**
     * seekBar, sharedPreferences and defaultProgress are scratch fields that the switch in
     * bindNotchSeekBar fills and the statement right after it reads.
     */
    SeekBar seekBar;
    int defaultProgress;
    SeekBar seekTop;
    SeekBar curveSeekBar;
    SeekBar seekBot;
    SeekBar seekNW;
    SeekBar seekNH;
    SwitchCompat notchSwitch;
    boolean notchEnabled;
    RelativeLayout notchSettingLayout;
    int startX;

    GradientDrawable color1Drawable;

    int color1Value;
    ImageView color1View;

    GradientDrawable color2Drawable;

    int color2Value;
    ImageView color2View;

    GradientDrawable color3Drawable;

    int color3Value;
    ImageView color3View;

    GradientDrawable color4Drawable;

    int color4Value;
    ImageView color4View;
    /**
     * Starting colour of every preset dialog opened by the ColorNPickerListener classes. Each
     * confirmed pick overwrites it, so all four of those dialogs open on the last colour chosen in
     * any of them.
     */
    int pickedColor = 0xffffff00;
    /**
     * Built on the first frame that needs it and reused on every frame after.
     */
    private Bitmap spinnerBitmap;

    /**
     * Loads the stored value into one of four sliders and saves every later change under prefKey
     * in settingsPrefs. The default depends on the id: 70 for both curve sliders, 20 for thickness
     * and 10 for animation speed; any other id leaves the progress unchanged. setProgress runs
     * before the listener is attached, so loading the stored value does not write it back. The
     * preview reacts only because PrefChangeListener sees the key change.
     */
    private void bindCurveSeekBar(int viewId, String prefKey) {
        curveSeekBar = findViewById(viewId);
        switch (viewId) {
            case R.id.Curve_Top:
                curveSeekBar.setProgress(settingsPrefs.getInt(prefKey, 70));
                break;
            case R.id.Curve_Bottom:
                curveSeekBar.setProgress(settingsPrefs.getInt(prefKey, 70));
                break;
            case R.id.ThicknessSize:
                curveSeekBar.setProgress(settingsPrefs.getInt(prefKey, 20));
                break;
            case R.id.animation_Speed:
                curveSeekBar.setProgress(settingsPrefs.getInt(prefKey, 10));
                break;
        }

        // The listener captures prefKey, so each slider keeps writing to its own key even though
        // the next call reassigns curveSeekBar.
        curveSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // apply() updates the in-memory preferences at once and writes to disk later; the
                // in-memory change is what fires PrefChangeListener, so the preview follows the
                // thumb while it is dragged.
                settingsPrefs.edit().putInt(prefKey, progress).apply();
            }
        });
    }

    /**
     * Does the same job as bindCurveSeekBar for the two notch sliders, with defaults of 50 for
     * height and 100 for width. The switch fills seekBar, sharedPreferences and defaultProgress,
     * and the next statement reads them, so viewId must be one of those two ids for the fields to
     * match the slider.
     */
    private void bindNotchSeekBar(int viewId, String prefKey) {
        currentSeekBar = findViewById(viewId);
        switch (viewId) {
            case R.id.seekBarNotchHeight:
                seekBar = currentSeekBar;
                sharedPreferences = settingsPrefs;
                defaultProgress = 50;
                break;
            case R.id.seekBarNotchWidth:
                seekBar = currentSeekBar;
                sharedPreferences = settingsPrefs;
                defaultProgress = 100;
                break;
        }
        seekBar.setProgress(sharedPreferences.getInt(prefKey, defaultProgress));
        currentSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Writing "notchwidth" or "notchheight" makes PrefChangeListener rebuild the
                // outline path, so the preview notch resizes as the thumb moves.
                settingsPrefs.edit().putInt(prefKey, progress).apply();
            }
        });
    }

    /**
     * Finishes the MainActivity instance held in its static field, if there is one, then starts a
     * fresh MainActivity and finishes this screen, so the user lands on a new main screen rather
     * than the old one.
     */
    private void backToMain() {
        if (COM_BLFOUR_WALLPAPER_MainActivity.instance != null) {
            COM_BLFOUR_WALLPAPER_MainActivity.instance.finish();
        }
        startActivity(new Intent(this, COM_BLFOUR_WALLPAPER_MainActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes this activity; backToMain then replaces the main
        // screen.
        super.onBackPressed();
        backToMain();
    }

    SharedPreferences settingsPrefs;
    private boolean bflash;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_blfour_wallpaper_activity_setting);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        createdActivity = this;

        backy = findViewById(R.id.backy);
        txt_color17 = findViewById(R.id.txt_color17);
        notchToggle = findViewById(R.id.notchswitch);

        // Display size in pixels. Layout sizes and the spinner offset are scaled from it against a
        // 1080 x 1920 reference.
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        backy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Scales the switch image from a 70 x 40 design at 1080 x 1920. On a 1440 x 2560 screen it
        // becomes 1440*70/1080 = 93 by 2560*40/1920 = 53 pixels, because integer division drops
        // the fraction.
        notchToggle.setLayoutParams(new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels) * 70 / 1080,
                (getResources().getDisplayMetrics().heightPixels) * 40 / 1920));

        // All six sliders share one scaled thumb bitmap; each gets its own BitmapDrawable wrapper
        // below.
        Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.pointer);
        thumb = createThumb(thumb);

        // settingsPrefs must be opened before any slider, switch or colour view below reads its
        // stored value.
        settingsPrefs = getSharedPreferences(COM_BLFOUR_WALLPAPER_Myapp.packageName, MODE_PRIVATE);

        notchSwitch = findViewById(R.id.switchNotch);
        notchSettingLayout = findViewById(R.id.notchsetting_layout);


        // Each colour swatch gets its own GradientDrawable as background. The dialog callbacks
        // later cast getBackground() back to GradientDrawable, so the background must stay of that
        // type.
        color1Drawable = new GradientDrawable();
        color2Drawable = new GradientDrawable();
        color3Drawable = new GradientDrawable();
        color4Drawable = new GradientDrawable();
        mGrad = new GradientDrawable();
        color1View = findViewById(R.id.txt_color);
        // These defaults match the ones the preview fields and PrefChangeListener use for the same
        // keys, so swatch and preview agree before any colour is saved.
        color1Value = settingsPrefs.getInt("color.1", 0xffecf31b);
        color1Drawable.setColor(color1Value);
        color1View.setBackground(color1Drawable);
        color2View = findViewById(R.id.txt_color1);
        color2Value = settingsPrefs.getInt("color.2", 0xff2a9241);
        color2Drawable.setColor(color2Value);
        color2View.setBackground(color2Drawable);
        color3View = findViewById(R.id.txt_color2);
        color3Value = settingsPrefs.getInt("color.3", 0xffb406b7);
        color3Drawable.setColor(color3Value);
        color3View.setBackground(color3Drawable);
        color4View = findViewById(R.id.txt_color3);
        color4Value = settingsPrefs.getInt("color.4", 0xff26247a);
        color4Drawable.setColor(color4Value);
        color4View.setBackground(color4Drawable);

        seekAnim = findViewById(R.id.animation_Speed);
        seekThick = findViewById(R.id.ThicknessSize);
        seekTop = findViewById(R.id.Curve_Top);
        seekBot = findViewById(R.id.Curve_Bottom);
        seekNW = findViewById(R.id.seekBarNotchWidth);
        seekNH = findViewById(R.id.seekBarNotchHeight);


        seekAnim.setThumb(new BitmapDrawable(this.getResources(), thumb));
        seekThick.setThumb(new BitmapDrawable(this.getResources(), thumb));
        seekTop.setThumb(new BitmapDrawable(this.getResources(), thumb));
        seekBot.setThumb(new BitmapDrawable(this.getResources(), thumb));
        seekNW.setThumb(new BitmapDrawable(this.getResources(), thumb));
        seekNH.setThumb(new BitmapDrawable(this.getResources(), thumb));

        // color.17 lives in the "sp" file, not in settingsPrefs, so PrefChangeListener never sees
        // it change; drawFrame reads it directly on every frame instead.
        lightColor = get_INT("color.17", Color.parseColor("#E0C157"));
        mGrad.setColor(lightColor);
        txt_color17.setBackground(mGrad);

        // These keys, including the spelling "thiknesssize", must match the keys read in the
        // preview setup and in PrefChangeListener, or the slider and the preview drift apart.
        bindCurveSeekBar(R.id.animation_Speed, "animationspeed");
        bindCurveSeekBar(R.id.ThicknessSize, "thiknesssize");
        bindCurveSeekBar(R.id.Curve_Bottom, "curvebottom");
        bindCurveSeekBar(R.id.Curve_Top, "curvetop");
        bindNotchSeekBar(R.id.seekBarNotchWidth, "notchwidth");
        bindNotchSeekBar(R.id.seekBarNotchHeight, "notchheight");
        
        // setChecked runs before the listener is attached, so restoring the stored state does not
        // write "enablenotch" again.
        notchEnabled = settingsPrefs.getBoolean("enablenotch", false);
        notchSwitch.setChecked(notchEnabled);

        notchSwitch.setOnCheckedChangeListener(new NotchCheckedListener(this));

        // "advance" in the "sp" file decides whether the notch settings show. It is stored apart
        // from "enablenotch", and the image button below writes both together.
        advanceFlag = get_STRING("advance", "0");
        if (advanceFlag.equals("0")) {
            notchToggle.setImageResource(R.drawable.unpresed);

            notchSettingLayout.setVisibility(View.GONE);
        } else {
            notchToggle.setImageResource(R.drawable.presed);

            notchSettingLayout.setVisibility(View.VISIBLE);
        }
        advanceFlag = get_STRING("advance", "0");
        // Each tap flips the notch feature. It writes "enablenotch", which makes
        // PrefChangeListener rebuild the preview outline, shows or hides the notch sliders, and
        // stores the new state under "advance".
        notchToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // advanceFlag is the in-memory copy of "advance". It must be updated together with
                // the saved value, or the next tap toggles the wrong way.
                if (advanceFlag.equals("0")) {
                    notchToggle.setImageResource(R.drawable.presed);
                    settingsPrefs.edit().putBoolean("enablenotch", true).apply();

                    notchSettingLayout.setVisibility(View.VISIBLE);
                    save_STRING("advance", "1");
                    advanceFlag = "1";


                } else {
                    notchToggle.setImageResource(R.drawable.unpresed);
                    settingsPrefs.edit().putBoolean("enablenotch", false).apply();

                    notchSettingLayout.setVisibility(View.GONE);


                    save_STRING("advance", "0");
                    advanceFlag = "0";


                }
            }
        });

        // The five colour views share one pattern: open a circular colour wheel at the current
        // value, and on ok repaint the swatch, save the colour and update the cached field. Cancel
        // and live selection do nothing, so nothing changes until ok is pressed.
        color4View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ColorPickerDialogBuilder
                        .with(COM_BLFOUR_WALLPAPER_SettingActivity.this)
                        .setTitle("Choose color")
                        .initialColor(color4Value)
                        .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                        .density(7)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {

                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {

                                GradientDrawable drawable = (GradientDrawable) color4View.getBackground();
                                drawable.setColor(selectedColor);

                                // Saving "color.4" makes PrefChangeListener set gradientColor4 and
                                // rebuild the sweep gradient, which recolours the preview ring.
                                settingsPrefs.edit().putInt("color.4", selectedColor).apply();
                                // Kept in step with the saved value so the next dialog opens on
                                // it.
                                color4Value = selectedColor;
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })

                        .build()
                        .show();
            }


        });
        color3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ColorPickerDialogBuilder
                        .with(COM_BLFOUR_WALLPAPER_SettingActivity.this)
                        .setTitle("Choose color")
                        .initialColor(color3Value)
                        .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                        .density(7)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {

                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {

                                GradientDrawable drawable = (GradientDrawable) color3View.getBackground();
                                drawable.setColor(selectedColor);


                                settingsPrefs.edit().putInt("color.3", selectedColor).apply();
                                color3Value = selectedColor;
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })

                        .build()
                        .show();
            }


        });
        color2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ColorPickerDialogBuilder
                        .with(COM_BLFOUR_WALLPAPER_SettingActivity.this)
                        .setTitle("Choose color")
                        .initialColor(color2Value)
                        .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                        .density(7)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {

                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {

                                GradientDrawable drawable = (GradientDrawable) color2View.getBackground();
                                drawable.setColor(selectedColor);

                                settingsPrefs.edit().putInt("color.2", selectedColor).apply();
                                color2Value = selectedColor;
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })

                        .build()
                        .show();
            }


        });
        color1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ColorPickerDialogBuilder
                        .with(COM_BLFOUR_WALLPAPER_SettingActivity.this)
                        .setTitle("Choose color")
                        .initialColor(color1Value)
                        .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                        .density(7)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {

                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {

                                GradientDrawable drawable = (GradientDrawable) color1View.getBackground();
                                drawable.setColor(selectedColor);

                                settingsPrefs.edit().putInt("color.1", selectedColor).apply();
                                color1Value = selectedColor;
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })

                        .build()
                        .show();
            }


        });
        txt_color17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ColorPickerDialogBuilder
                        .with(COM_BLFOUR_WALLPAPER_SettingActivity.this)
                        .setTitle("Choose color")
                        .initialColor(lightColor)
                        .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                        .density(7)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {

                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                // The swatch background is the mGrad drawable set in onCreate, so
                                // the cast holds.
                                GradientDrawable drawable = (GradientDrawable) txt_color17.getBackground();
                                drawable.setColor(selectedColor);
                                // Saved into the "sp" file with commit(). The spinner tint picks
                                // it up on the next frame because drawFrame calls get_INT each
                                // time.
                                save_INT("color.17", selectedColor);
                                lightColor = selectedColor;
                                Log.e("tsys", "" + selectedColor);
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })

                        .build()
                        .show();
            }


        });

        activeInstance = this;
        initPlaceholder();
        // Everything the preview loop needs is set up inside one try. An exception here is only
        // printed, and the rest of onCreate still runs.
        try {
            surfaceView = findViewById(R.id.surfaceView);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            wallpaperPrefs = getSharedPreferences(COM_BLFOUR_WALLPAPER_Myapp.packageName, MODE_PRIVATE);
            // The listener receives this activity for both of its arguments, and it reads and
            // writes fields through the first.
            prefChangeListener = new PrefChangeListener(this, this);
            // The listener is registered here and unregistered in onDestroy.
            wallpaperPrefs.registerOnSharedPreferenceChangeListener(prefChangeListener);

            // These values are read once here; later changes arrive through prefChangeListener,
            // which is registered just above so no change between the two steps is missed.
            thickness = wallpaperPrefs.getInt("thiknesssize", 20);
            lockScreenThickness = wallpaperPrefs.getInt("thiknesssizelockscreen", 20);
            // The same default of 10 as the slider and the listener.
            animSpeed = wallpaperPrefs.getInt("animationspeed", 10);

            gradientColor1 = wallpaperPrefs.getInt("color.1", 0xffecf31b);
            gradientColor2 = wallpaperPrefs.getInt("color.2", 0xff2a9241);
            gradientColor3 = wallpaperPrefs.getInt("color.3", 0xffb406b7);
            gradientColor4 = wallpaperPrefs.getInt("color.4", 0xff26247a);

            // Placeholder paint so that updateSweepGradient below has a target; surfaceChanged
            // replaces it with the real stroke paint and sets the shader again.
            strokePaint = new Paint();
            // Created on the main thread, so the frame and background-loading tasks posted to it
            // run on the main thread.
            handler = new Handler();

            // Records the start time and keyguard state, then posts the first frame.
            setDrawing(true);
            // Built here while the surface sizes are still 0; surfaceChanged calls both methods
            // again with the real size.
            rebuildNotchPath();
            updateSweepGradient();
        } catch (Exception e) {
            e.printStackTrace();
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // imagePrefs is the same file as settingsPrefs; its "enableimage" key is what drawFrame
        // checks before painting the background.
        imagePrefs = getSharedPreferences(COM_BLFOUR_WALLPAPER_Myapp.packageName, MODE_PRIVATE);
        mySwitch = findViewById(R.id.myswitch);
        selectBgLayout = findViewById(R.id.layout_selectbg);
        final ImageView gal = findViewById(R.id.gal);
        // Scales the gallery button from a 540 x 130 design at 1080 x 1920, the same way as the
        // switches.
        gal.setLayoutParams(new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels) * 540 / 1080,
                (getResources().getDisplayMetrics().heightPixels) * 130 / 1920));
        gal.setOnClickListener(new GalleryClickListener(this));

        // MyUtils is constructed here, before the static MyUtils.pref and MyUtils.editor are used
        // below.
        new COM_BLFOUR_WALLPAPER_PolicyAct.MyUtils(this);

        // "flash" in MyUtils.pref holds the background switch state, while "enableimage" in
        // imagePrefs is what the preview reads; the click handler writes both.
        bflash = COM_BLFOUR_WALLPAPER_PolicyAct.MyUtils.pref.getBoolean("flash", false);
        if (!bflash) {
            mySwitch.setImageResource(R.drawable.unpresed);

            selectBgLayout.setVisibility(View.GONE);
        } else {
            mySwitch.setImageResource(R.drawable.presed);

            selectBgLayout.setVisibility(View.VISIBLE);
        }

        int switchImageRes = bflash ? R.drawable.presed : R.drawable.unpresed;
        mySwitch.setImageResource(switchImageRes);

        mySwitch.setLayoutParams(new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels) * 70 / 1080,
                (getResources().getDisplayMetrics().heightPixels) * 40 / 1920));
        // Flips the background switch. The image, the visibility of the picker row and
        // "enableimage" follow the current state; then bflash is inverted and stored under "flash"
        // with a synchronous commit.
        mySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bflash) {
                    mySwitch.setImageResource(R.drawable.unpresed);
                    imagePrefs.edit().putBoolean("enableimage", false).apply();

                    selectBgLayout.setVisibility(View.GONE);
                } else {
                    mySwitch.setImageResource(R.drawable.presed);

                    imagePrefs.edit().putBoolean("enableimage", true).apply();

                    selectBgLayout.setVisibility(View.VISIBLE);
                }


                // Inverted only after the branch, so the branch tests the old state.
                bflash = !bflash;
                COM_BLFOUR_WALLPAPER_PolicyAct.MyUtils.editor.putBoolean("flash", bflash);
                COM_BLFOUR_WALLPAPER_PolicyAct.MyUtils.editor.commit();

            }
        });
    }

    /**
     * Scales a bitmap to a square whose side is the screen width times the bitmap's own height
     * over 1080, so the slider thumb keeps its size relative to a 1080-pixel-wide screen. For a
     * 54-pixel-high source on a 1440-pixel screen, 1440 * 54 / 1080 = 72 gives 72 x 72. The width
     * is multiplied before the division so integer math keeps the precision; the source width is
     * not used.
     */
    public  Bitmap createThumb(Bitmap originalImage) {

        int width = getResources().getDisplayMetrics().widthPixels;

        int height = originalImage.getHeight();

        width = width * height / 1080;

        return Bitmap.createScaledBitmap(originalImage, width, width, true);
    }

    /**
     * Writes to the separate "sp" file with commit(), so the value is on disk when this returns
     * and the boolean reports whether the write succeeded. Keys stored here are not seen by
     * prefChangeListener, which watches the package-named file.
     */
    public boolean save_INT(String KEY, int VALUE) {
        SharedPreferences settings = this.getSharedPreferences("sp", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(KEY, VALUE);
        return editor.commit();
    }

    /**
     * Reads from the same "sp" file and returns defaultval when the key was never saved.
     */
    public int get_INT(String KEY, int defaultval) {
        SharedPreferences settings = this.getSharedPreferences("sp", MODE_PRIVATE);
        return settings.getInt(KEY, defaultval);
    }


    /**
     * String version of save_INT, using the same file and the same synchronous commit.
     */
    public boolean save_STRING(String KEY, String VALUE) {
        SharedPreferences settings = this.getSharedPreferences("sp", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY, VALUE);
        return editor.commit();
    }

    public String get_STRING(String KEY, String defaultval) {
        SharedPreferences settings = this.getSharedPreferences("sp", MODE_PRIVATE);
        return settings.getString(KEY, defaultval);
    }

    /**
     * Mirror of "advance" used by the notch button; it holds "0" or "1".
     */
    private String advanceFlag;

    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, preference writes no longer update this activity's fields.
        wallpaperPrefs.unregisterOnSharedPreferenceChangeListener(prefChangeListener);
    }

    /**
     * Rebuilds the gradient centred on the portrait surface centre, with the four colours spread
     * evenly around the circle because null positions means equal spacing, and puts it on
     * strokePaint. A new shader is needed because the colours are fixed when it is built;
     * drawFrame only rotates it through its local matrix. strokePaint must not be null when this
     * runs.
     */
    private void updateSweepGradient() {
        sweepGradient = new SweepGradient(surfaceWidth / 2, surfaceHeight / 2, new int[]{gradientColor1, gradientColor2, gradientColor3, gradientColor4}, null);
        strokePaint.setShader(sweepGradient);
    }

    /**
     * Returns the weight of the unlocked thickness, from 0 to 1. It is 0 while the keyguard is up,
     * and 1 if the keyguard was up when drawing started. Otherwise it ramps up from the moment of
     * unlock: over 120 ms if that unlock stamp is under 200 ms past the drawing start, else over
     * 500 ms.
     */
    private float getFadeFactor() {
        float fade;
        if (keyguardLocked) {
            fade = 0;
        } else {
            if (!keyguardAtStart) {
                if (screenOffTime - drawStartNanos < 200000000) {
                    // Long division cuts the elapsed time to whole milliseconds before the float
                    // divide: 60,500,000 ns gives 60 ms, and 60 / 120 = 0.5. When screenOffTime is
                    // still 0 the elapsed time is huge, and min caps the result at 1.
                    fade = Math.min(1.0f, (System.nanoTime() - screenOffTime) / 1000000 / 120.0f);
                } else {
                    fade = Math.min(1.0f, (System.nanoTime() - screenOffTime) / 1000000 / 500.0f);
                }
            } else {
                fade = 1;
            }
        }

        return fade;
    }

    /**
     * Builds the closed outline that the light ring is stroked along: a rounded rectangle one
     * pixel outside each surface edge, with top corners of radius "curvetop" and bottom corners of
     * radius "curvebottom". In portrait with "enablenotch" set, the top corners shrink to a fifth
     * and a notch with rounded upper corners is cut down from the middle of the top edge.
     * invertedNotchPath is a copy filled inverse even-odd, so filling it paints everything outside
     * the outline.
     */
    private void rebuildNotchPath() {
        float curveRadius = wallpaperPrefs.getInt("curvetop", 70);
        float curveRadius2 = wallpaperPrefs.getInt("curvebottom", 70);
        float bracketHeight = wallpaperPrefs.getInt("notchheight", 50);
        float bracketFullWidth = 2 * wallpaperPrefs.getInt("notchwidth", 100);
        float bracketRadius = wallpaperPrefs.getInt("notchradiustop", 40);
        // Adding 2 and starting at width - 1 puts the edges at -1 and surfaceWidth + 1, just off
        // screen, so only the inner half of the stroke shows.
        float width = surfaceWidth + 2;
        float height = surfaceHeight + 2;
        // Length of the straight top edge between the two corner curves; with width 1082 and
        // radius 70 it is 1082 - 140 = 942.
        float topEdge = width - 2 * curveRadius;

        float bracketFullnessTop = (topEdge - bracketFullWidth) / 2;
        float bracketFullnessBottom = wallpaperPrefs.getInt("notchfullnessbottom", 25);
        notchPath = new Path();
        // The path starts where the top-right curve begins, runs left along the top, down the left
        // side, right along the bottom and back up the right side.
        notchPath.moveTo(width - 1, curveRadius - 1);
        notchPath.rQuadTo(0, -curveRadius, -curveRadius, -curveRadius);

        // The notch is drawn only in portrait, where it sits on the top edge.
        if (!landscape && wallpaperPrefs.getBoolean("enablenotch", false)) {
            curveRadius = wallpaperPrefs.getInt("curvetop", 70) / 5.0f;
            curveRadius2 = wallpaperPrefs.getInt("curvebottom", 70);
            bracketHeight = wallpaperPrefs.getInt("notchheight", 50);
            bracketFullWidth = 2 * wallpaperPrefs.getInt("notchwidth", 100);
            bracketRadius = wallpaperPrefs.getInt("notchradiustop", 40);
            float bracketRadius2 = wallpaperPrefs.getInt("notchradiusbottom", 0);
            width = surfaceWidth + 2;
            height = surfaceHeight + 2;

            // This is the straight run on each side of the notch. For width 1082, curvetop 70
            // (radius 14) and notchwidth 100 (full width 200), it is (1082 - 28 - 200) / 2 = 427.
            // The moves below take x from 1067 to 680, curve down to 640, cross to 440, curve up
            // to 400 and reach 13, so the notch spans 400 to 680 around the centre 540.
            bracketFullnessTop = (width - 2 * curveRadius - bracketFullWidth) / 2;
            bracketFullnessBottom = wallpaperPrefs.getInt("notchfullnessbottom", 25);
            notchPath = new Path();

            notchPath.moveTo(width - 1, curveRadius - 1);
            notchPath.rQuadTo(0, -curveRadius, -curveRadius, -curveRadius);
            notchPath.rLineTo(bracketRadius - bracketFullnessTop, 0);
            notchPath.rQuadTo(-bracketRadius, 0, -bracketRadius, bracketRadius);

            // Vertical sides of the notch. With notchheight 50 and radius 40 the straight part is
            // 10, so the notch floor lies at y = -1 + 40 + 10 = 49.
            notchPath.rLineTo(0, bracketHeight - bracketRadius - bracketRadius2);
            // With "notchradiusbottom" at its default of 0, the floor runs the full notch width.
            notchPath.rLineTo(-bracketFullWidth + bracketRadius2 + bracketRadius2, 0);
            notchPath.rLineTo(0, -bracketHeight + bracketRadius + bracketRadius2);
            notchPath.rQuadTo(0, -bracketRadius, -bracketRadius, -bracketRadius);
            notchPath.rLineTo(bracketRadius - bracketFullnessTop, 0);
            notchPath.rQuadTo(-curveRadius, 0, -curveRadius, curveRadius);

            // Shrinks the side length to what remains after both corner curves, so the left side
            // ends exactly where the bottom-left curve begins.
            height -= curveRadius + curveRadius2;
            notchPath.rLineTo(0, height);
            notchPath.rQuadTo(0, curveRadius2, curveRadius2, curveRadius2);
            notchPath.rLineTo(width - curveRadius2 - curveRadius2, 0);
            notchPath.rQuadTo(curveRadius2, 0, curveRadius2, -curveRadius2);
            notchPath.rLineTo(0, -height);
            notchPath.close();
            // The copy is taken after close, so both paths share the final geometry and differ
            // only in fill type.
            invertedNotchPath = new Path(notchPath);
            invertedNotchPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
            // Returns early so the plain top edge below is not appended to the notch outline.
            return;
        }

        // In the plain case the top edge is one straight run. Tracing a 1080 x 1920 surface with
        // both radii 70: start at (1081, 69), curve to (1011, -1), line to (69, -1), curve to (-1,
        // 69), go down 1782 to (-1, 1851), curve to (69, 1921), go right 942 to (1011, 1921),
        // curve to (1081, 1851), and go up 1782 back to the start.
        notchPath.rLineTo(-topEdge, 0);
        notchPath.rQuadTo(-curveRadius, 0, -curveRadius, curveRadius);
        // The same subtraction as in the notch block.
        height -= curveRadius + curveRadius2;
        notchPath.rLineTo(0, height);
        notchPath.rQuadTo(0, curveRadius2, curveRadius2, curveRadius2);
        notchPath.rLineTo(width - curveRadius2 - curveRadius2, 0);
        notchPath.rQuadTo(curveRadius2, 0, curveRadius2, -curveRadius2);
        notchPath.rLineTo(0, -height);
        notchPath.close();
        invertedNotchPath = new Path(notchPath);
        invertedNotchPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
    }

    private void initPlaceholder() {
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Turns the preview loop on or off. Turning it on resets the start time, samples the keyguard
     * so getFadeFactor knows whether drawing began locked, zeroes screenOffTime in that case, and
     * posts a frame. Turning it off removes any pending frame; since each frame reposts only while
     * isDrawing is true, the loop stops.
     */
    public final void setDrawing(boolean drawing) {
        isDrawing = drawing;

        if (drawing) {
            drawStartNanos = System.nanoTime();
            // updateKeyguardState must run before the snapshot on the next line so that
            // keyguardAtStart reflects the current lock state.
            updateKeyguardState();
            keyguardAtStart = keyguardLocked;
            if (keyguardAtStart) {
                screenOffTime = 0;
            }

            handler.post(drawFrameTask);
        } else {
            handler.removeCallbacks(drawFrameTask);
        }
    }



    /**
     * Both tasks are built once and reused, so removeCallbacks can find the exact instance that
     * was posted.
     */
    Runnable loadBackgroundTask = new LoadBackgroundRunnable(this);

    Runnable drawFrameTask = new DrawFrameRunnable(this);

    /**
     * Decodes files/bg.png, which saveWallpaperImage writes, into backgroundBitmap on the calling
     * thread; that is the main thread when it runs through loadBackgroundTask. A missing or
     * undecodable file leaves the field null, and drawFrame treats null as no background.
     */
    public void loadBackground() {
        Bitmap bitmap = null;
        Context applicationContext = getApplicationContext();
        if (new File(applicationContext.getFilesDir() + File.separator + "bg.png").exists()) {
            bitmap = BitmapFactory.decodeFile(applicationContext.getFilesDir() + File.separator + "bg.png");
        }
        backgroundBitmap = bitmap;
    }

    Canvas drawCanvas;
    private int spinnerDegree = 0;
    /**
     * Paints one preview frame and schedules the next. The layers go in this order: clear to
     * transparent, the optional background centred, the tinted rotating spinner, the gradient
     * stroke along notchPath, then black over everything outside the outline through
     * invertedNotchPath. The next frame is posted only after unlockCanvasAndPost succeeds. If any
     * step throws, the exception is printed and no frame is posted, so the loop stays stopped
     * until something posts drawFrameTask again.
     */
    public void drawFrame() {
        try {


            if (!isDrawing) {
                return;

            } else {

                // Refreshes keyguardLocked, and records the unlock time on a change from locked to
                // unlocked, before getFadeFactor reads both.
                updateKeyguardState();

                drawCanvas = surfaceHolder.lockCanvas();
                // In landscape the canvas is rotated so the portrait-sized geometry fits the real
                // surface. A point (x, y) lands at (y, surfaceWidth - x), and here surfaceWidth
                // holds the real height.
                if (landscape) {
                    Matrix matrix = new Matrix();
                    matrix.preRotate(-90);
                    matrix.postTranslate(0, surfaceWidth);
                    drawCanvas.setMatrix(matrix);
                }
                // Milliseconds since drawing started, minus a 300 ms delay, so the value is
                // negative during that delay; the gradient angle below uses it unclamped.
                int timeDiff = ((int) ((System.nanoTime() - (drawStartNanos + 300000000)) / 1000000));
                // Clamped to 0..1000, so the stroke stays at width 0 for the first 300 ms and
                // finishes growing 1000 ms after that.
                int growMillis = Math.max(Math.min(timeDiff, 1000), 0);
                // OvershootInterpolator maps 0 to 0 and 1 to 1 but rises past 1 on the way, so the
                // ring swells a little beyond its width before settling. The second factor blends
                // the two widths by the fade: thickness 30, lock-screen thickness 10 and fade 0.5
                // give (30 - 10) * 0.5 + 10 = 20.
                float strokeWidth = new OvershootInterpolator().getInterpolation(growMillis / 1000.0f)
                        * ((thickness - lockScreenThickness) * getFadeFactor() + lockScreenThickness);
                drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // The background is drawn only when a bitmap is loaded and "enableimage" is true.
                // It is centred, so a 1000-pixel-wide image on a 1080 surface starts at x = 40.
                if (!(backgroundBitmap == null || !wallpaperPrefs.getBoolean("enableimage", false))) {
                    float boundX = (surfaceWidth - backgroundBitmap.getWidth()) / 2;
                    float boundY = (surfaceHeight - backgroundBitmap.getHeight()) / 2;
                    // tempColorMatrix is a fresh identity matrix that nothing edits, so this
                    // concatenation leaves the values of colorMatrix as they are.
                    colorMatrix.postConcat(new ColorMatrix(tempColorMatrix));
                    bitmapPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                    drawCanvas.drawBitmap(backgroundBitmap, boundX, boundY, bitmapPaint);
                }

                // Built once: spins is copied into an ARGB_8888 bitmap at alpha 110 of 255, so
                // that transparency is baked into every later frame.
                if(spinnerBitmap==null) {
                    count++;
                    Log.e("Count2--", "Call");
                    try {
                        System.gc();
                    } catch (Exception e) {}

                    Bitmap spinnerSource = BitmapFactory.decodeResource(getResources(),
                            R.drawable.spins);
                    spinnerBitmap = Bitmap.createBitmap(spinnerSource.getWidth(), spinnerSource.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(spinnerBitmap);
                    Paint alphaPaint = new Paint();
                    alphaPaint.setAlpha(110);
                    canvas.drawBitmap(spinnerSource, 0, 0, alphaPaint);
                }

                float boundX = (surfaceWidth - spinnerBitmap.getWidth()) / 2;
                float boundY = (surfaceHeight - spinnerBitmap.getHeight()) / 2;
                colorMatrix.postConcat(new ColorMatrix(tempColorMatrix));
                bitmapPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));


                // Adds one degree per frame. The value reaches 360, is drawn at 360 and then
                // resets, so the drawn angles run 1 to 360 and the spin rate follows the frame
                // rate, not time.
                spinnerDegree = spinnerDegree + 1;
                Matrix spinnerMatrix = new Matrix();
                spinnerMatrix.postRotate(spinnerDegree, spinnerBitmap.getHeight() / 2, spinnerBitmap.getWidth() / 2);
                // The offsets scale from -1350 and -1900 at 1080 x 1920, placing the bitmap origin
                // up and left of the screen; on a 1440 x 2560 screen they become -1800 and -2533.
                spinnerMatrix.postTranslate((screenWidth * -1350) / 1080, (screenHeight * -1900) / 1920);
                // SRC_IN keeps the bitmap's alpha and replaces its colour with color.17, read
                // fresh from the "sp" file each frame. For this draw, this filter takes the place
                // of the matrix filter set a few lines above.
                bitmapPaint.setColorFilter(new PorterDuffColorFilter(get_INT("color.17", Color.parseColor("#E0C157")),
                        PorterDuff.Mode.SRC_IN));
                drawCanvas.drawBitmap(spinnerBitmap, spinnerMatrix, bitmapPaint);
                if (spinnerDegree == 360) {
                    spinnerDegree = 0;
                }
                // The gradient angle in degrees grows linearly with time. At animSpeed 10 the
                // divisor is 11^1.3, about 22.6, so one second adds about 44 degrees; at 20 the
                // divisor is 1 and one second adds 1000. The base 21 - animSpeed stays positive
                // only while animSpeed is below 21.
                this.rotationAngle = (float) (timeDiff / Math.pow(21.0f - animSpeed, 1.3d));
                Matrix matrix = new Matrix();
                // Rotating about the surface centre spins the sweep gradient in place without
                // rebuilding the shader.
                matrix.preRotate(rotationAngle, surfaceWidth / 2, surfaceHeight / 2);
                sweepGradient.setLocalMatrix(matrix);
                strokePaint.setStrokeWidth(strokeWidth);
                // Skips the stroke while its width is effectively zero, as during the first 300
                // ms.
                if (strokeWidth > 0.001f) {
                    drawCanvas.drawPath(notchPath, strokePaint);
                }
                // Filling the inverse path blacks out everything outside the outline, including
                // the outer half of the stroke.
                drawCanvas.drawPath(invertedNotchPath, fillPaint);
                surfaceHolder.unlockCanvasAndPost(drawCanvas);
                // Each posted drawFrameTask reposts itself after a successful frame, so every
                // handler.post(drawFrameTask) starts a chain. The chain runs until isDrawing is
                // false, a frame throws, or removeCallbacks clears the pending post.
                handler.post(drawFrameTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets keyguardLocked while the keyguard restricts input. On the first call after that stops,
     * it clears the flag and stores the current nanoTime in screenOffTime, which starts the fade
     * in getFadeFactor. Later unlocked calls change nothing, so the stamp marks the unlock and not
     * the latest frame.
     */
    public void updateKeyguardState() {
        if (((KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()) {
            keyguardLocked = true;
        } else if (keyguardLocked) {
            keyguardLocked = false;
            screenOffTime = System.nanoTime();
        }
    }

    /**
     * Runs once the surface exists and whenever its size changes, and rebuilds every
     * size-dependent object before the next frame. The paints are created before
     * updateSweepGradient so the shader lands on the new strokePaint, and the colour matrices
     * start as identity so bitmaps draw unfiltered. The background reload is posted rather than
     * run inline.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // In landscape the sizes are swapped so all geometry is computed in portrait terms.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            surfaceWidth = height;
            surfaceHeight = width;
            landscape = true;
        } else {
            surfaceWidth = width;
            surfaceHeight = height;
            landscape = false;
        }
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        // Black fill for the area outside the outline. The white colour on the stroke paint does
        // not show, because a shader replaces the paint colour once updateSweepGradient sets it.
        fillPaint.setColor(this.getResources().getColor(R.color.black));
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(this.getResources().getColor(R.color.white));

        bitmapPaint = new Paint();
        bitmapPaint.setColor(this.getResources().getColor(R.color.white));

        colorMatrix = new ColorMatrix();
        tempColorMatrix = new ColorMatrix();

        colorMatrix.postConcat(tempColorMatrix);

        colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
        bitmapPaint.setColorFilter(colorMatrixFilter);

        updateSweepGradient();
        rebuildNotchPath();
        handler.post(loadBackgroundTask);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Posts a frame as soon as the surface exists; drawFrame still checks isDrawing before
        // drawing.
        handler.post(drawFrameTask);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Removing the pending post ends the chain, because frames are reposted only from inside
        // drawFrame.
        handler.removeCallbacks(drawFrameTask);
    }

    /**
     * Copies a picked image into files/bg.png, scaled down to the display's real size when it is
     * larger, and sets "newimage" so the preview reloads it. context must be an Activity because
     * of the cast used to reach the display. When the stream cannot be opened or decoded, the
     * method returns without touching the file.
     */
    public static void saveWallpaperImage(Uri selectedImage, Context context) {
        File file = new File(context.getFilesDir() + File.separator + "bg.png");
        Bitmap image = null;
        try (InputStream in = context.getContentResolver().openInputStream(selectedImage)) {
            image = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (image == null) {
            return;
        }
        Point p = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getRealSize(p);
        int width = p.x;
        int height = p.y;
        // Runs when either side exceeds the display. extractThumbnail scales and centre-crops to
        // exactly the display size, so a 4000 x 3000 photo on a 1080 x 1920 display becomes 1080 x
        // 1920; smaller images are saved as they are.
        if (width < image.getWidth() || height < image.getHeight()) {
            image = ThumbnailUtils.extractThumbnail(image, width, height);
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG ignores the quality argument. The file name bg.png must match the one
            // loadBackground reads.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
            // Setting "newimage" makes PrefChangeListener post loadBackgroundTask. When this is
            // called from onActivityResult on the main thread, that posted load runs after this
            // method has closed the stream.
            context.getSharedPreferences(COM_BLFOUR_WALLPAPER_Myapp.packageName, MODE_PRIVATE)
                    .edit().putBoolean("newimage", true).apply();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void clearPlaceholder() {
    }

    private void finishActivity() {
        finish();
    }

    /**
     * Saves the picked image only for READ_REQUEST_CODE with RESULT_OK and a non-null intent. It
     * then sets "com.div.edgewallpaper" in imagePrefs, which PrefChangeListener, not matching any
     * of its named keys, answers with a gradient rebuild.
     */
    public void onActivityResult(int requestCode, final int resultCode,
                                 final Intent intent) {

        if (requestCode == READ_REQUEST_CODE
                && resultCode==RESULT_OK
                && intent!=null) {
            saveWallpaperImage(intent.getData(), COM_BLFOUR_WALLPAPER_SettingActivity.this);
            imagePrefs.edit().putBoolean("com.div.edgewallpaper", true).apply();
        }

    }
    /**
     * Click handler that opens a preset-only colour dialog from the second colour-picker library,
     * starting at the shared pickedColor. A pick repaints the first swatch and saves "color.1",
     * which updates the preview gradient through PrefChangeListener; unlike the wheel dialog, it
     * leaves color1Value as it was.
     */
    class Color1PickerListener implements View.OnClickListener {

        final COM_BLFOUR_WALLPAPER_SettingActivity settingActivity;


        Color1PickerListener(COM_BLFOUR_WALLPAPER_SettingActivity activity)
        {
            this.settingActivity = activity;

        }

        public void onClick(View view) {
            ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
                    .setDialogType(ColorPickerDialog.TYPE_PRESETS)
                    .setDialogTitle(0)
                    .setAllowPresets(true)
                    .setAllowCustom(false)
                    .setShowAlphaSlider(false)
                    .setShowColorShades(true)
                    .setColor(pickedColor)
                    .create();
            dialog.setColorPickerDialogListener(new Color1SelectedListener(this));
            dialog.show(this.settingActivity.getFragmentManager(), "default_color");
        }

        /**
         * Keeps its parent listener so it can reach the activity fields; dismissing the dialog
         * does nothing.
         */
        class Color1SelectedListener implements ColorPickerDialogListener{
            final Color1PickerListener pickerListener;

            Color1SelectedListener(Color1PickerListener pickerListener) {
                this.pickerListener = pickerListener;
            }


            public void onColorSelected(int dialogId, int color) {
                // pickedColor is shared by all four preset listeners, so the next dialog of any of
                // them opens on this colour.
                pickerListener.settingActivity.pickedColor = color;

                GradientDrawable drawable = (GradientDrawable) pickerListener.settingActivity.color1View.getBackground();
                drawable.setColor(pickerListener.settingActivity.pickedColor);
                pickerListener.settingActivity.settingsPrefs.edit().putInt("color.1", pickerListener.settingActivity.pickedColor).apply();

            }

            public void onDialogDismissed(int dialogId)
            {

            }
        }

    }
    /**
     * Works like Color1PickerListener, but for the second swatch and "color.2".
     */
    class Color2PickerListener implements View.OnClickListener {

        final COM_BLFOUR_WALLPAPER_SettingActivity settingActivity;

        Color2PickerListener(COM_BLFOUR_WALLPAPER_SettingActivity activity)
        {
            this.settingActivity = activity;
        }

        public void onClick(View view) {
            ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
                    .setDialogType(ColorPickerDialog.TYPE_PRESETS)
                    .setDialogTitle(0)
                    .setAllowPresets(true)
                    .setAllowCustom(false)
                    .setShowAlphaSlider(false)
                    .setShowColorShades(true)
                    .setColor(pickedColor)
                    .create();
            dialog.setColorPickerDialogListener(new Color2SelectedListener(this));
            dialog.show(this.settingActivity.getFragmentManager(), "default_color");
        }

        class Color2SelectedListener implements ColorPickerDialogListener{
            final Color2PickerListener pickerListener;

            Color2SelectedListener(Color2PickerListener pickerListener) {
                this.pickerListener = pickerListener;
            }


            public void onColorSelected(int dialogId, int color) {
                pickerListener.settingActivity.pickedColor = color;

                GradientDrawable drawable = (GradientDrawable) pickerListener.settingActivity.color2View.getBackground();
                drawable.setColor(pickerListener.settingActivity.pickedColor);
                pickerListener.settingActivity.settingsPrefs.edit().putInt("color.2", pickerListener.settingActivity.pickedColor).apply();
            }

            public void onDialogDismissed(int dialogId) {

            }
        }
    }

    /**
     * Works like Color1PickerListener, but for the third swatch and "color.3".
     */
    class Color3PickerListener implements View.OnClickListener {

        final COM_BLFOUR_WALLPAPER_SettingActivity settingActivity;

        Color3PickerListener(COM_BLFOUR_WALLPAPER_SettingActivity activity)
        {
            this.settingActivity = activity;
        }

        public void onClick(View view) {
            ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
                    .setDialogType(ColorPickerDialog.TYPE_PRESETS)
                    .setDialogTitle(0)
                    .setAllowPresets(true)
                    .setAllowCustom(false)
                    .setShowAlphaSlider(false)
                    .setShowColorShades(true)
                    .setColor(pickedColor)
                    .create();
            dialog.setColorPickerDialogListener(new Color3SelectedListener(this));
            dialog.show(this.settingActivity.getFragmentManager(), "default_color");
        }

        class Color3SelectedListener implements ColorPickerDialogListener{
            final Color3PickerListener pickerListener;

            Color3SelectedListener(Color3PickerListener pickerListener) {
                this.pickerListener = pickerListener;
            }


            public void onColorSelected(int dialogId, int color) {
                pickerListener.settingActivity.pickedColor = color;

                GradientDrawable drawable = (GradientDrawable) pickerListener.settingActivity.color3View.getBackground();
                drawable.setColor(pickerListener.settingActivity.pickedColor);
                pickerListener.settingActivity.settingsPrefs.edit().putInt("color.3", pickerListener.settingActivity.pickedColor).apply();
            }

            public void onDialogDismissed(int dialogId) {

            }
        }
    }
    /**
     * Works like Color1PickerListener, but for the fourth swatch and "color.4".
     */
    class Color4PickerListener implements View.OnClickListener {

        final COM_BLFOUR_WALLPAPER_SettingActivity settingActivity;

        Color4PickerListener(COM_BLFOUR_WALLPAPER_SettingActivity activity)
        {
            this.settingActivity = activity;
        }

        public void onClick(View view) {
            ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
                    .setDialogType(ColorPickerDialog.TYPE_PRESETS)
                    .setDialogTitle(0)
                    .setAllowPresets(true)
                    .setAllowCustom(false)
                    .setShowAlphaSlider(false)
                    .setShowColorShades(true)
                    .setColor(pickedColor)
                    .create();
            dialog.setColorPickerDialogListener(new Color4SelectedListener(this));
            dialog.show(this.settingActivity.getFragmentManager(), "default_color");
        }

        class Color4SelectedListener implements ColorPickerDialogListener{
            final Color4PickerListener pickerListener;

            Color4SelectedListener(Color4PickerListener pickerListener) {
                this.pickerListener = pickerListener;
            }


            public void onColorSelected(int dialogId, int color) {
                pickerListener.settingActivity.pickedColor = color;

                GradientDrawable drawable = (GradientDrawable) pickerListener.settingActivity.color4View.getBackground();
                drawable.setColor(pickerListener.settingActivity.pickedColor);
                pickerListener.settingActivity.settingsPrefs.edit().putInt("color.4", pickerListener.settingActivity.pickedColor).apply();
            }

            public void onDialogDismissed(int dialogId) {

            }
        }
    }

    /**
     * Opens the background-selection screen, using the outer activity as the intent's context.
     */
    class GalleryClickListener implements View.OnClickListener {

        final COM_BLFOUR_WALLPAPER_SettingActivity settingActivity;

        GalleryClickListener(COM_BLFOUR_WALLPAPER_SettingActivity activity)
        {
            this.settingActivity = activity;
        }

        public void onClick(View view) {
            startActivity(new Intent(COM_BLFOUR_WALLPAPER_SettingActivity.this, COM_BLFOUR_WALLPAPER_BgActivity.class));

        }
    }

    ImageView mySwitch;  SharedPreferences imagePrefs;
    /**
     * Mirrors the notch switch into "enablenotch" and shows or hides the notch sliders. The write
     * makes PrefChangeListener rebuild the outline with or without the notch.
     */
    class NotchCheckedListener implements SwitchCompat.OnCheckedChangeListener {

        final COM_BLFOUR_WALLPAPER_SettingActivity settingActivity;

        NotchCheckedListener(COM_BLFOUR_WALLPAPER_SettingActivity activity) {
            this.settingActivity = activity;
        }

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            settingActivity.notchEnabled = isChecked;
            if (settingActivity.notchEnabled) {
                settingActivity.settingsPrefs.edit().putBoolean("enablenotch", settingActivity.notchEnabled).apply();
                settingActivity.notchSettingLayout.setVisibility(View.VISIBLE);

            } else {

                settingActivity.settingsPrefs.edit().putBoolean("enablenotch", settingActivity.notchEnabled).apply();
                settingActivity.notchSettingLayout.setVisibility(View.GONE);

            }

        }
    }

    /**
     * Routes each changed key of the package-named file to the preview. The eight outline keys
     * rebuild notchPath. A true "newimage" is reset to false and a background reload is posted,
     * with any pending reload removed first. The thickness and speed keys update their fields, and
     * every other key, the four colours included, ends in a new sweep gradient.
     */
    class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        final COM_BLFOUR_WALLPAPER_SettingActivity outerActivity, settingActivity;


        public PrefChangeListener(COM_BLFOUR_WALLPAPER_SettingActivity activity, COM_BLFOUR_WALLPAPER_SettingActivity outer) {
            this.settingActivity = activity;
            this.outerActivity = outer;

        }

        public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

            if (!key.equals("enablenotch") && !key.equals("curvetop") && !key.equals("curvebottom") && !key.equals("notchwidth") && !key.equals("notchheight") && !key.equals("notchradiustop") && !key.equals("notchradiusbottom") && !key.equals("notchfullnessbottom")) {
                if (key.equals("newimage") && settingActivity.wallpaperPrefs.getBoolean("newimage", false)) {
                    // Resetting the flag to false fires this listener again; that second call
                    // fails the true check and lands in the gradient branch.
                    settingActivity.wallpaperPrefs.edit().putBoolean("newimage", false).apply();
                    // Removing before posting leaves at most one pending reload from this path.
                    settingActivity.handler.removeCallbacks(settingActivity.loadBackgroundTask);
                    settingActivity.handler.post(settingActivity.loadBackgroundTask);
                } else if (key.equals("thiknesssize")) {
                    settingActivity.thickness = prefs.getInt("thiknesssize", 20);
                } else if (key.equals("thiknesssizelockscreen")) {
                    settingActivity.lockScreenThickness = prefs.getInt("thiknesssizelockscreen", 20);
                } else if (key.equals("animationspeed")) {
                    settingActivity.animSpeed = prefs.getInt("animationspeed", 10);
                } else {
                    if (key.equals("color.1")) {
                        // These argb defaults are the same colours as the hex defaults used in
                        // onCreate, so a removed key falls back to the same swatch colour.
                        settingActivity.gradientColor1 = prefs.getInt("color.1", Color.argb(255, 236, 243, 27));
                    } else if (key.equals("color.2")) {
                        settingActivity.gradientColor2 = prefs.getInt("color.2", Color.argb(255, 42, 146, 65));
                    } else if (key.equals("color.3")) {
                        settingActivity.gradientColor3 = prefs.getInt("color.3", Color.argb(255, 180, 6, 183));
                    } else if (key.equals("color.4")) {
                        settingActivity.gradientColor4 = prefs.getInt("color.4", Color.argb(255, 38, 36, 122));
                    }

                    settingActivity.updateSweepGradient();
                }
            } else {
                // Locks on the listener object itself, so it excludes only code synchronized on
                // this same listener.
                synchronized (this) {
                    settingActivity.rebuildNotchPath();
                }
            }

        }
    }

    /**
     * Wraps loadBackground as one fixed instance that can be posted to and removed from the
     * handler.
     */
    class LoadBackgroundRunnable implements Runnable {

        final COM_BLFOUR_WALLPAPER_SettingActivity settingActivity;

        LoadBackgroundRunnable(COM_BLFOUR_WALLPAPER_SettingActivity activity) {
            this.settingActivity = activity;
        }

        public void run() {
            settingActivity.loadBackground();
        }
    }

    /**
     * Wraps drawFrame for the same reason; drawFrame reposts this instance after each frame.
     */
    class DrawFrameRunnable implements Runnable {

        final COM_BLFOUR_WALLPAPER_SettingActivity settingActivity;

        DrawFrameRunnable(COM_BLFOUR_WALLPAPER_SettingActivity activity) {
            this.settingActivity = activity;
        }

        public void run() {
            settingActivity.drawFrame();
        }
    }
}
