// Stand-in for the com.flask.colorpicker library (colour-wheel dialog), written for this app,
// with only what the app calls.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/** A circle of colour dots: rings from white at the centre to full saturation at the rim. */
public class ColorPickerView extends View {
    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int density = 10;
    private int selectedColor = Color.WHITE;
    private OnColorSelectedListener listener;
    private float[] dotX, dotY;
    private int[] dotColor;
    private float dotRadius;
    private int laidW = -1, laidH = -1;

    public ColorPickerView(Context context) {
        super(context);
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(Color.BLACK);
        ring.setStrokeWidth(3f);
    }

    public void setDensity(int density) { this.density = Math.max(1, density); dotColor = null; invalidate(); }
    public void setInitialColor(int color) { selectedColor = color; invalidate(); }
    public int getSelectedColor() { return selectedColor; }
    public void setOnColorSelectedListener(OnColorSelectedListener l) { listener = l; }
    public Integer[] getAllColors() { return new Integer[] { selectedColor }; }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean wFree = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED;
        boolean hFree = MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED;
        int w = MeasureSpec.getSize(widthSpec), h = MeasureSpec.getSize(heightSpec);
        int size = wFree && hFree ? 300 : wFree ? h : hFree ? w : Math.min(w, h);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) { dotColor = null; }

    /** Lays the dots out for the current size: ring i has radius i*step, saturation i/(density-1), hue = angle. */
    private void ensureDots() {
        if (dotColor != null && laidW == getWidth() && laidH == getHeight()) return;
        laidW = getWidth();
        laidH = getHeight();
        float w = laidW - getPaddingLeft() - getPaddingRight(), h = laidH - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + w / 2f, cy = getPaddingTop() + h / 2f, half = Math.max(0f, Math.min(w, h) / 2f);
        dotRadius = half / (2f * density);
        float step = density > 1 ? (half - dotRadius) / (density - 1) : 0f;
        int total = 0;
        for (int i = 0; i < density; i++) total += dotsInRing(i);
        dotX = new float[total];
        dotY = new float[total];
        dotColor = new int[total];
        int k = 0;
        for (int i = 0; i < density; i++) {
            int n = dotsInRing(i);
            float sat = density > 1 ? i / (float) (density - 1) : 0f;
            for (int j = 0; j < n; j++, k++) {
                double angle = 2 * Math.PI * j / n;
                dotX[k] = cx + (float) (i * step * Math.cos(angle));
                dotY[k] = cy + (float) (i * step * Math.sin(angle));
                dotColor[k] = Color.HSVToColor(new float[] { (float) Math.toDegrees(angle), sat, 1f });
            }
        }
    }

    private static int dotsInRing(int ring) { return Math.max(1, (int) Math.round(2 * Math.PI * ring)); }

    @Override
    protected void onDraw(Canvas canvas) {
        ensureDots();
        int marked = 0;
        long best = Long.MAX_VALUE;
        for (int k = 0; k < dotColor.length; k++) {
            fill.setColor(dotColor[k]);
            canvas.drawCircle(dotX[k], dotY[k], dotRadius, fill);
            long dr = Color.red(dotColor[k]) - Color.red(selectedColor), dg = Color.green(dotColor[k]) - Color.green(selectedColor);
            long db = Color.blue(dotColor[k]) - Color.blue(selectedColor), d = dr * dr + dg * dg + db * db;
            if (d < best) { best = d; marked = k; }
        }
        if (dotColor.length > 0) canvas.drawCircle(dotX[marked], dotY[marked], dotRadius + 2f, ring);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        ensureDots();
        int nearest = -1;
        float best = Float.MAX_VALUE;
        for (int k = 0; k < dotColor.length; k++) {
            float dx = dotX[k] - event.getX(), dy = dotY[k] - event.getY();
            if (dx * dx + dy * dy < best) { best = dx * dx + dy * dy; nearest = k; }
        }
        if (nearest >= 0) {
            selectedColor = dotColor[nearest];
            if (listener != null) listener.onColorSelected(selectedColor);
            invalidate();
        }
        return true;
    }
}
