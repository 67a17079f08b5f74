/*
 * A TextView that, in each of its three constructors, loads ABeeZee-Regular.ttf from assets and
 * sets it in bold. Views built in code and inflated from XML therefore share the font.
 */
package com.zallalix.navadurgalivewallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class COM_BLFOUR_WALLPAPER_FontTextView2 extends TextView {
    public COM_BLFOUR_WALLPAPER_FontTextView2(Context context) {
        super(context);
        applyCustomFont();
    }

    public COM_BLFOUR_WALLPAPER_FontTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont();
    }

    public COM_BLFOUR_WALLPAPER_FontTextView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont();
    }

    /**
     * Creates a new Typeface from assets for every view. Since the font is a regular weight,
     * Android synthesizes the bold style.
     */
    public void applyCustomFont() {
        Typeface face = Typeface.createFromAsset(getContext().getAssets(),
                "ABeeZee-Regular.ttf");
        setTypeface(face, Typeface.BOLD);
    }
}
