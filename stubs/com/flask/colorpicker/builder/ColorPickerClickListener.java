/*
 * Stand-in for the com.flask.colorpicker library (colour-wheel dialog), which no registry here
 * serves; written for this app, with only what the app calls.
 */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}
