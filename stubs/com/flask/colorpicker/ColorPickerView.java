/*
 * Stand-in for the com.flask.colorpicker library (colour-wheel dialog), which no registry here
 * serves; written for this app, with only what the app calls.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A circle of colour dots: rings from white at the centre to full saturation at the rim, the hue
 * going round with the angle. A touch picks the dot nearest to it.
 */
public class ColorPickerView extends View {

    /**
     * The library draws a different wheel for each of these types, but nothing in this stub reads
     * them, so every wheel here is drawn as the circle of dots.
     */
    public enum WHEEL_TYPE {FLOWER, CIRCLE}

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int density = 10;
    private int selectedColor = Color.WHITE;
    private OnColorSelectedListener listener;
    private float[] dotX, dotY;
    private int[] dotColor;
    private float dotRadius;

    public ColorPickerView(Context context) {
        super(context);
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(Color.BLACK);
        ring.setStrokeWidth(3f);
    }

    public void setDensity(int density) {
        this.density = Math.max(1, density);
        dotColor = null;
        invalidate();
    }

    public void setInitialColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public Integer[] getAllColors() {
        return new Integer[]{selectedColor};
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean widthFree = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED;
        boolean heightFree = MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED;
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        int size = widthFree && heightFree ? 300 : widthFree ? height : heightFree ? width : Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        dotColor = null;
    }

    /** Ring i lies at i steps from the centre, with saturation i / (density - 1). */
    private void layoutDots() {
        if (dotColor != null) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float centreX = getPaddingLeft() + width / 2f;
        float centreY = getPaddingTop() + height / 2f;
        float half = Math.max(0f, Math.min(width, height) / 2f);
        dotRadius = half / (2f * density);
        float step = density > 1 ? (half - dotRadius) / (density - 1) : 0f;
        int total = 0;
        for (int i = 0; i < density; i++) {
            total += dotsInRing(i);
        }
        dotX = new float[total];
        dotY = new float[total];
        dotColor = new int[total];
        int k = 0;
        for (int i = 0; i < density; i++) {
            int n = dotsInRing(i);
            float saturation = density > 1 ? i / (float) (density - 1) : 0f;
            for (int j = 0; j < n; j++, k++) {
                double angle = 2 * Math.PI * j / n;
                dotX[k] = centreX + (float) (i * step * Math.cos(angle));
                dotY[k] = centreY + (float) (i * step * Math.sin(angle));
                dotColor[k] = Color.HSVToColor(new float[]{(float) Math.toDegrees(angle), saturation, 1f});
            }
        }
    }

    private static int dotsInRing(int ring) {
        return Math.max(1, (int) Math.round(2 * Math.PI * ring));
    }

    /** The index of the dot nearest to the point, by position, or by colour when color is set. */
    private int nearest(float x, float y, Integer color) {
        int nearest = 0;
        double best = Double.MAX_VALUE;
        for (int k = 0; k < dotColor.length; k++) {
            double d;
            if (color == null) {
                d = Math.hypot(dotX[k] - x, dotY[k] - y);
            } else {
                d = Math.pow(Color.red(dotColor[k]) - Color.red(color), 2) + Math.pow(Color.green(dotColor[k]) - Color.green(color), 2)
                        + Math.pow(Color.blue(dotColor[k]) - Color.blue(color), 2);
            }
            if (d < best) {
                best = d;
                nearest = k;
            }
        }
        return nearest;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        layoutDots();
        for (int k = 0; k < dotColor.length; k++) {
            fill.setColor(dotColor[k]);
            canvas.drawCircle(dotX[k], dotY[k], dotRadius, fill);
        }
        int marked = nearest(0, 0, selectedColor);
        canvas.drawCircle(dotX[marked], dotY[marked], dotRadius + 2f, ring);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        layoutDots();
        selectedColor = dotColor[nearest(event.getX(), event.getY(), null)];
        if (listener != null) {
            listener.onColorSelected(selectedColor);
        }
        invalidate();
        return true;
    }
}
