package com.belmebex.photocollagetest.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar showing a spectrum from black through the hues to white. A touch or drag along
 * it picks the colour under the finger and reports it with the position along the bar in pixels;
 * it has no alpha bar, so the alpha reported is always 255.
 */
public class ColorSeekBar extends View {

    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE};

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float thumbX = -1;
    private OnColorChangeListener mOnColorChangeListener;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(4);
        thumbPaint.setColor(Color.DKGRAY);
    }

    public void setOnColorChangeListener(OnColorChangeListener onColorChangeListener) {
        mOnColorChangeListener = onColorChangeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        barPaint.setShader(new LinearGradient(0, 0, w, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, getHeight() / 4f, getWidth(), getHeight() * 3 / 4f, barPaint);
        if (thumbX >= 0) {
            canvas.drawCircle(thumbX, getHeight() / 2f, getHeight() / 3f, thumbPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() < 2 || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            return false;
        }
        thumbX = Math.max(0, Math.min(getWidth() - 1, event.getX()));
        invalidate();
        if (mOnColorChangeListener != null) {
            mOnColorChangeListener.onColorChangeListener((int) thumbX, 255, colorAt(thumbX / (getWidth() - 1)));
        }
        return true;
    }

    /**
     * The spectrum's colour at a fraction 0..1 of the bar, blended between its two nearest stops.
     */
    private int colorAt(float fraction) {
        float scaled = fraction * (COLORS.length - 1);
        int i = (int) scaled;
        if (i >= COLORS.length - 1) {
            return COLORS[COLORS.length - 1];
        }
        float t = scaled - i;
        int from = COLORS[i], to = COLORS[i + 1];
        return Color.rgb(
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }
}
