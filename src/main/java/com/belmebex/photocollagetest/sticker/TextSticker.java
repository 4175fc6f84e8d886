/*
 * Draws text as a sticker. buildLayout measures the text at maxTextSize, converted from sp, in the
 * chosen typeface and builds one StaticLayout exactly as wide as its widest line; that layout's
 * size is what getWidth and getHeight report. drawContent paints the same layout up to three times
 * through the one shared TextPaint: the shadow shifted down and right, then the outline stroke,
 * then the fill. Setters for text, size and alignment only store values, and the layout changes
 * only when resizeText rebuilds it. Colours, alphas, outline width and shadow offset are read on
 * every draw.
 */
package com.belmebex.photocollagetest.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A sticker drawing text in a StaticLayout, with an optional shadow (the text again in the shadow
 * colour, shifted down and right) and outline (a stroke under the fill). The positions stored with
 * the font, colours and alignment are the editor's list positions.
 */
public class TextSticker extends Sticker {

    private final Context context;
    /**
     * Shared by the layout and every layer; drawLayer overwrites its colour, alpha, style and
     * stroke width each time, so the fill's settings are what remain after a draw.
     */
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private StaticLayout layout;
    private String text = "";
    /**
     * In sp; buildLayout converts it to pixels for the current display.
     */
    private float maxTextSize = 24;
    private Typeface typeface = Typeface.DEFAULT;
    private int typefacePosition;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    /**
     * 1 matches ALIGN_CENTER under the 0, 1, 2 mapping in setTextAlign.
     */
    private int alignPosition = 1;
    private int textColor = Color.WHITE;
    private int colorPosition;
    /**
     * 0 to 255, applied after the colour so it replaces the colour's own alpha.
     */
    private int alpha = 255;
    private int outlineColor = Color.BLACK;
    private int outlineColorPosition = 1;
    private int outlineAlpha = 255;
    /**
     * 0 skips the outline layer, and a shadowOffset of 0 skips the shadow.
     */
    private int outlineWidth;
    private int shadowColor = Color.BLACK;
    private int shadowColorPosition = 1;
    private int shadowAlpha = 255;
    private int shadowOffset;

    public TextSticker(Context context) {
        this.context = context;
        // Round joins keep the outline stroke from forming spikes at sharp glyph corners.
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Built at once so getWidth and getHeight work before any setter; with the empty starting
        // text the layout is 1 px wide.
        buildLayout();
    }

    private void buildLayout() {
        // COMPLEX_UNIT_SP multiplies by the scaled density, so 24 sp at a scaled density of 2
        // becomes 48 px.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, maxTextSize,
                context.getResources().getDisplayMetrics()));
        paint.setTypeface(typeface);
        // getDesiredWidth measures the widest line, and ceil keeps its fraction: 103.4 px gives
        // 104. max keeps empty text at least 1 px wide.
        int width = Math.max(1, (int) Math.ceil(Layout.getDesiredWidth(text, paint)));
        // The width equals the widest line, so alignment only shifts the shorter lines of
        // multi-line text. includePad adds the font's padding to the height.
        layout = new StaticLayout(text, paint, width, alignment, 1f, 0f, true);
    }

    /** Lays the text out again at the maximum text size, keeping the sticker's centre in place. */
    public TextSticker resizeText() {
        // Rebuilding changes the size and so moves the centre; both centres are read through
        // getMappedCenter so the difference is in the same coordinates the matrix maps to.
        float[] before = getMappedCenter();
        buildLayout();
        float[] after = getMappedCenter();
        // Shifts the sticker by the difference: a centre mapped to (100, 80) before and (130, 95)
        // after gets a post-translation of (-30, -15).
        matrix.postTranslate(before[0] - after[0], before[1] - after[1]);
        return this;
    }

    @Override
    public int getWidth() {
        return layout.getWidth();
    }

    @Override
    public int getHeight() {
        return layout.getHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // The shadow is drawn first so the outline and fill cover it; save and restore confine the
        // shift to this layer.
        if (shadowOffset > 0) {
            canvas.save();
            canvas.translate(shadowOffset, shadowOffset);
            drawLayer(canvas, shadowColor, shadowAlpha, Paint.Style.FILL, 0);
            canvas.restore();
        }
        // The stroke is drawn under the fill, which covers its inner half, so about half of
        // outlineWidth shows outside the glyphs.
        if (outlineWidth > 0) {
            drawLayer(canvas, outlineColor, outlineAlpha, Paint.Style.STROKE, outlineWidth);
        }
        drawLayer(canvas, textColor, alpha, Paint.Style.FILL, 0);
    }

    private void drawLayer(Canvas canvas, int color, int layerAlpha, Paint.Style style, float strokeWidth) {
        paint.setColor(color);
        // Must follow setColor, which also sets alpha from the colour: white (alpha 255) with
        // layerAlpha 128 draws half-transparent.
        paint.setAlpha(layerAlpha);
        paint.setStyle(style);
        paint.setStrokeWidth(strokeWidth);
        layout.draw(canvas);
    }

    public TextSticker setText(String text) {
        // Only stored; resizeText must run before the layout or the size shows the new text.
        this.text = text;
        return this;
    }

    public String getText() {
        return text;
    }

    public TextSticker setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
        return this;
    }

    public TextSticker setTypeface(Typeface typeface) {
        this.typeface = typeface;
        // Also set on the paint, but the layout's line widths stay as they were until resizeText
        // rebuilds it.
        paint.setTypeface(typeface);
        return this;
    }

    public TextSticker setTypeface(Typeface typeface, int position) {
        typefacePosition = position;
        return setTypeface(typeface);
    }

    public int getTypefacePosition() {
        return typefacePosition;
    }

    public TextSticker setTextAlign(Layout.Alignment alignment) {
        // Maps ALIGN_NORMAL to 0 and ALIGN_CENTER to 1; ALIGN_OPPOSITE and anything else become 2.
        return setTextAlign(alignment, alignment == Layout.Alignment.ALIGN_NORMAL ? 0
                : alignment == Layout.Alignment.ALIGN_CENTER ? 1 : 2);
    }

    public TextSticker setTextAlign(Layout.Alignment alignment, int position) {
        this.alignment = alignment;
        alignPosition = position;
        return this;
    }

    public int getAlignPosition() {
        return alignPosition;
    }

    public TextSticker setTextColor(int color, int position) {
        textColor = color;
        colorPosition = position;
        return this;
    }

    public int getColorPosition() {
        return colorPosition;
    }

    public TextSticker setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public int getAlpha() {
        return alpha;
    }

    public TextSticker setOutlineColor(int color, int position) {
        outlineColor = color;
        outlineColorPosition = position;
        return this;
    }

    public int getOutlineColorPosition() {
        return outlineColorPosition;
    }

    public TextSticker setOutlineAlpha(int outlineAlpha) {
        this.outlineAlpha = outlineAlpha;
        return this;
    }

    public int getOutlineAlpha() {
        return outlineAlpha;
    }

    public TextSticker setOutlineWidth(int outlineWidth) {
        this.outlineWidth = outlineWidth;
        return this;
    }

    public int getOutlineWidth() {
        return outlineWidth;
    }

    public TextSticker setShadowColor(int color, int position) {
        shadowColor = color;
        shadowColorPosition = position;
        return this;
    }

    public int getShadowColorPosition() {
        return shadowColorPosition;
    }

    public TextSticker setShadowAlpha(int shadowAlpha) {
        this.shadowAlpha = shadowAlpha;
        return this;
    }

    public int getShadowAlpha() {
        return shadowAlpha;
    }

    public TextSticker setShadowOffset(int shadowOffset) {
        this.shadowOffset = shadowOffset;
        return this;
    }

    public int getShadowOffset() {
        return shadowOffset;
    }
}
