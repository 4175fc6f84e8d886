/*
 * Keeps the stickers in drawing order and runs each gesture as a small state machine in mode. A
 * touch down picks a control or a sticker and copies its matrix into downMatrix. Each move
 * rebuilds the matrix from that copy plus the whole gesture so far, and up or cancel sets mode
 * back to NONE. Stickers added before the view has a size wait in unplaced until onSizeChanged can
 * centre them. The listener, when set, hears adds, selection changes, clicks, double taps,
 * deletes, flips and the end of each drag, zoom or stretch.
 */
package com.belmebex.photocollagetest.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.belmebex.photocollagetest.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its stickers over the picture and takes their touches. A touch down on a sticker selects
 * the topmost one under the finger (the handling sticker, drawn with a border); one finger moves
 * it, two fingers zoom and rotate it. A touch down where no sticker is clears the selection and is
 * not taken, so it reaches the views below. The handling sticker shows four controls that follow
 * its matrix and take a touch down before any sticker: delete (top-left corner), flip (top-right
 * corner), stretch width (middle of the right edge) and stretch height (middle of the bottom edge).
 */
public class StickerView extends FrameLayout {

    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerScaleHeightFinished(Sticker sticker);

        void onStickerScaleWidthFinished(Sticker sticker);

        void onHandlingStickerChanged();
    }

    /**
     * Gesture states held in mode. DRAG moves with one finger, ZOOM scales and rotates with two,
     * and the SCALE modes stretch along one axis.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private static final int SCALE_WIDTH = 3;
    private static final int SCALE_HEIGHT = 4;
    // The controls, in the order of their drawables and of controlPoints.
    private static final int DELETE_CONTROL = 0;
    private static final int FLIP_CONTROL = 1;
    /**
     * The height control, index 3, has no constant; useControl treats any index other than these
     * three as height.
     */
    private static final int WIDTH_CONTROL = 2;
    // A stretch keeps at least this share of the sticker's width or height.
    private static final float MIN_STRETCH = 0.1f;
    // An added sticker is scaled down, never up, to fit in this share of the view.
    private static final float FIT = 0.6f;

    /**
     * Drawing order, so the last sticker is drawn on top; findSticker therefore searches from the
     * end.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    /**
     * Stickers added while the view had no size; onSizeChanged centres them and empties the list.
     */
    private final List<Sticker> unplaced = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The handling sticker's matrix at the start of the current gesture. Rebuilding from it on
     * each move stops small errors from adding up and keeps the sticker exactly under the finger.
     */
    private final Matrix downMatrix = new Matrix();
    private final Drawable[] controls;
    /**
     * A drag shorter than this still counts as a click.
     */
    private final int touchSlop;
    private Sticker handlingSticker;
    private OnStickerOperationListener listener;
    private boolean stickerTouchEnabled = true;
    private boolean textStickerTouchEnabled = true;
    private int mode = NONE;
    /**
     * Set once a drag passes the slop or a second finger comes down; it decides between click and
     * drag-finished on up.
     */
    private boolean moved;
    private boolean doubleTapping;
    private float downX, downY, oldDistance, oldRotation, midX, midY;
    /**
     * The sticker from the last plain click and its event time; a touch down on the same sticker
     * within the double-tap timeout is a double tap.
     */
    private Sticker lastClickedSticker;
    private long lastClickTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        // This order must match the control constants and the point order in controlPoints.
        controls = new Drawable[]{ContextCompat.getDrawable(context, R.drawable.sticker_control_delete),
                ContextCompat.getDrawable(context, R.drawable.sticker_control_flip),
                ContextCompat.getDrawable(context, R.drawable.sticker_control_width),
                ContextCompat.getDrawable(context, R.drawable.sticker_control_height)};
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    public void setStickerTouchEnabled(boolean enabled) {
        stickerTouchEnabled = enabled;
    }

    public void setTextStickerTouchEnabled(boolean enabled) {
        textStickerTouchEnabled = enabled;
    }

    public Sticker getHandlingSticker() {
        return handlingSticker;
    }

    /**
     * Same as getHandlingSticker.
     */
    public Sticker getCurrentSticker() {
        return handlingSticker;
    }

    /** Clears the selection; the stickers stay. */
    public void removeHandlingSticker() {
        setHandlingSticker(null);
    }

    /** Adds the sticker centred (the only position) and selects it. */
    public void addSticker(Sticker sticker, Sticker.Position position) {
        stickers.add(sticker);
        // With no size yet, centring would divide by a zero view size, so the sticker waits in
        // unplaced.
        if (getWidth() > 0 && getHeight() > 0) {
            placeCentered(sticker);
        } else {
            unplaced.add(sticker);
        }
        setHandlingSticker(sticker);
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
    }

    private void placeCentered(Sticker sticker) {
        float w = getWidth();
        float h = getHeight();
        // Example: in a 1000x800 view, a 2000x500 sticker gives min(0.5, 1.6) = 0.5, times 0.6 =
        // 0.3, so it is drawn 600x150 at (200, 325). A 100x100 sticker gives 8 x 0.6 = 4.8, capped
        // to 1, so it keeps its size.
        float scale = Math.min(1f, FIT * Math.min(w / sticker.getWidth(), h / sticker.getHeight()));
        Matrix matrix = sticker.getMatrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - sticker.getWidth() * scale) / 2f, (h - sticker.getHeight() * scale) / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size leaves the waiting stickers in unplaced for a later size change.
        if (w > 0 && h > 0) {
            for (Sticker sticker : unplaced) {
                placeCentered(sticker);
            }
            unplaced.clear();
        }
    }

    private void setHandlingSticker(Sticker sticker) {
        // The listener hears only real changes, and mode is reset so no gesture carries over to
        // another sticker; the redraw happens either way.
        if (handlingSticker != sticker) {
            handlingSticker = sticker;
            mode = NONE;
            if (listener != null) {
                listener.onHandlingStickerChanged();
            }
        }
        invalidate();
    }

    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker sticker = stickers.get(i);
            // When text-sticker touch is off, text stickers are skipped, so the touch goes to a
            // sticker below or to nothing.
            if ((textStickerTouchEnabled || !(sticker instanceof TextSticker)) && sticker.contains(x, y)) {
                return sticker;
            }
        }
        return null;
    }

    /** Where the handling sticker's controls sit in view coordinates: x0, y0, ..., x3, y3. */
    private float[] controlPoints() {
        float[] c = handlingSticker.getMappedCorners();
        // Order: top-left corner, top-right corner, middle of the right edge (top-right and
        // bottom-right corners), middle of the bottom edge (bottom-right and bottom-left corners).
        return new float[]{c[0], c[1], c[2], c[3], (c[2] + c[4]) / 2f, (c[3] + c[5]) / 2f,
                (c[4] + c[6]) / 2f, (c[5] + c[7]) / 2f};
    }

    private int findControl(float x, float y) {
        if (handlingSticker == null) {
            return -1;
        }
        float[] points = controlPoints();
        for (int i = 0; i < controls.length; i++) {
            // The hit radius is half the control's intrinsic width. Controls are tried in index
            // order, so where they overlap on a tiny sticker the lower index wins.
            if (Math.hypot(x - points[2 * i], y - points[2 * i + 1]) <= controls[i].getIntrinsicWidth() / 2f) {
                return i;
            }
        }
        return -1;
    }

    private void useControl(int control, float x, float y) {
        Sticker sticker = handlingSticker;
        if (control == DELETE_CONTROL) {
            stickers.remove(sticker);
            // The sticker is removed from both lists, so a deleted sticker is never placed later.
            unplaced.remove(sticker);
            setHandlingSticker(null);
            if (listener != null) {
                listener.onStickerDeleted(sticker);
            }
        } else if (control == FLIP_CONTROL) {
            sticker.flip();
            invalidate();
            if (listener != null) {
                listener.onStickerFlipped(sticker);
            }
        } else {
            // startDrag records the down point and matrix that stretch measures from; mode is then
            // changed from DRAG to the stretch mode.
            startDrag(x, y);
            mode = control == WIDTH_CONTROL ? SCALE_WIDTH : SCALE_HEIGHT;
        }
    }

    /**
     * Scales the handling sticker along its own width (or height) axis by how far the finger has
     * moved along that axis since the touch down; its left (or top) edge stays put.
     */
    private void stretch(float x, float y) {
        // Mapping both finger positions through the inverse of the down matrix measures the motion
        // in the sticker's own space, so rotation and earlier scaling do not change the result.
        Matrix inverse = new Matrix();
        downMatrix.invert(inverse);
        float[] points = {downX, downY, x, y};
        inverse.mapPoints(points);
        Matrix matrix = handlingSticker.getMatrix();
        matrix.set(downMatrix);
        if (mode == SCALE_WIDTH) {
            // Example: for a sticker 200 wide, moving 50 along its width gives 1 + 50/200 = 1.25;
            // moving -190 gives 0.05, which is raised to 0.1. preScale applies the stretch in the
            // sticker's own space, before the down matrix.
            matrix.preScale(Math.max(MIN_STRETCH, 1 + (points[2] - points[0]) / handlingSticker.getWidth()), 1);
        } else {
            matrix.preScale(1, Math.max(MIN_STRETCH, 1 + (points[3] - points[1]) / handlingSticker.getHeight()));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Stickers are drawn after the child views, so they sit on top of them.
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (handlingSticker != null) {
            float[] c = handlingSticker.getMappedCorners();
            for (int i = 0; i < 8; i += 2) {
                // Joins each corner to the next; the modulo wraps the last edge from bottom-left
                // back to top-left.
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], borderPaint);
            }
            float[] points = controlPoints();
            for (int i = 0; i < controls.length; i++) {
                int w = controls[i].getIntrinsicWidth();
                int h = controls[i].getIntrinsicHeight();
                // Centres each control drawable on its point at the drawable's intrinsic size.
                int left = Math.round(points[2 * i] - w / 2f);
                int top = Math.round(points[2 * i + 1] - h / 2f);
                controls[i].setBounds(left, top, left + w, top + h);
                controls[i].draw(canvas);
            }
        }
    }

    private void startDrag(float x, float y) {
        mode = DRAG;
        downX = x;
        downY = y;
        downMatrix.set(handlingSticker.getMatrix());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!stickerTouchEnabled) {
            // When sticker touch is off, no touch is taken, so all of them reach the views below.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Controls are tried before stickers, so a control lying over another sticker
                // still wins.
                int control = findControl(event.getX(), event.getY());
                if (control >= 0) {
                    useControl(control, event.getX(), event.getY());
                    break;
                }
                Sticker touched = findSticker(event.getX(), event.getY());
                setHandlingSticker(touched);
                if (touched == null) {
                    mode = NONE;
                    // Refusing the down means this view gets no further events of the gesture.
                    return false;
                }
                moved = false;
                startDrag(event.getX(), event.getY());
                if (listener != null) {
                    listener.onStickerTouchedDown(touched);
                }
                // Double tap: the same sticker as the last plain click, touched down within the
                // double-tap timeout.
                doubleTapping = touched == lastClickedSticker
                        && event.getEventTime() - lastClickTime <= ViewConfiguration.getDoubleTapTimeout();
                if (doubleTapping && listener != null) {
                    listener.onStickerDoubleTapped(touched);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger turns only a drag or a zoom into a zoom, so it is ignored during
                // a stretch; setting moved keeps the lift from counting as a click.
                if ((mode == DRAG || mode == ZOOM) && event.getPointerCount() >= 2) {
                    mode = ZOOM;
                    moved = true;
                    oldDistance = distance(event);
                    oldRotation = rotation(event);
                    midX = (event.getX(0) + event.getX(1)) / 2f;
                    midY = (event.getY(0) + event.getY(1)) / 2f;
                    downMatrix.set(handlingSticker.getMatrix());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    // Once past the slop, moved stays true even if the finger comes back.
                    moved |= Math.hypot(dx, dy) >= touchSlop;
                    handlingSticker.getMatrix().set(downMatrix);
                    handlingSticker.getMatrix().postTranslate(dx, dy);
                    invalidate();
                } else if (mode == ZOOM && event.getPointerCount() >= 2) {
                    // Two fingers that started on the same point give no scale instead of a
                    // division by zero.
                    float scale = oldDistance > 0 ? distance(event) / oldDistance : 1f;
                    Matrix matrix = handlingSticker.getMatrix();
                    matrix.set(downMatrix);
                    matrix.postScale(scale, scale, midX, midY);
                    // Scale and rotation both pivot on the midpoint of where the fingers first
                    // came down, not on their current midpoint.
                    matrix.postRotate(rotation(event) - oldRotation, midX, midY);
                    invalidate();
                } else if (mode == SCALE_WIDTH || mode == SCALE_HEIGHT) {
                    stretch(event.getX(), event.getY());
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == ZOOM) {
                    if (listener != null) {
                        listener.onStickerZoomFinished(handlingSticker);
                    }
                    // If pointer 0 lifted, pointer 1 stays, otherwise pointer 0 does. The drag
                    // restarts from that finger and the current matrix, so the sticker does not
                    // jump.
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    startDrag(event.getX(remaining), event.getY(remaining));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mode == SCALE_WIDTH || mode == SCALE_HEIGHT) {
                    // Clearing the last click stops the next tap from counting as a double tap.
                    lastClickedSticker = null;
                    if (listener != null) {
                        if (mode == SCALE_WIDTH) {
                            listener.onStickerScaleWidthFinished(handlingSticker);
                        } else {
                            listener.onStickerScaleHeightFinished(handlingSticker);
                        }
                    }
                } else if (mode != NONE) {
                    if (moved) {
                        lastClickedSticker = null;
                        if (listener != null) {
                            listener.onStickerDragFinished(handlingSticker);
                        }
                    } else {
                        // After a double tap the last click is cleared, so a third tap starts a
                        // new count.
                        lastClickedSticker = doubleTapping ? null : handlingSticker;
                        lastClickTime = event.getEventTime();
                        if (listener != null) {
                            listener.onStickerClicked(handlingSticker);
                        }
                    }
                }
                mode = NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // Once a down has been taken, every later event of the gesture is taken too.
        return true;
    }

    /**
     * Only pointers 0 and 1 are measured; a third finger is ignored.
     */
    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float rotation(MotionEvent event) {
        // Angle in degrees of the line from pointer 1 to pointer 0; ZOOM rotates by how much it
        // has changed since the second finger came down.
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }
}
