/*
 * Stand-in for the com.flask.colorpicker library (colour-wheel dialog), which no registry here
 * serves; written for this app, with only what the app calls.
 */
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
