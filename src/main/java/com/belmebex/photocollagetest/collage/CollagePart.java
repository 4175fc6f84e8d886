/*
 * Shows one cell of a photo collage: a bitmap drawn through a movable matrix and clipped to a
 * polygon built from a CollagePartObject's fractional points. The constructors turn those
 * fractions into pixel layout params, polygon points and a container rectangle. On the first size
 * change the bitmap is scaled to cover 1.5 times the container and centred on it. Each draw clears
 * the view, draws the bitmap, then applies a mask bitmap with DST_IN. Drag and pinch gestures edit
 * the matrix against a saved snapshot; on finger up the matrix is pulled back so the bitmap covers
 * the container again. RotateBitmap, FlipBitmap and the string form of the matrix change the same
 * matrix.
 */
package com.belmebex.photocollagetest.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.belmebex.photocollagetest.interfaces.CollagePartPressListener;

import java.util.ArrayList;

public class CollagePart extends AppCompatImageView 
{
	private static final String TAG = "CollagePart";

	// Our matrix
	public Matrix matrix = new Matrix();
	/**
	 * Snapshot taken on ACTION_DOWN and ACTION_POINTER_DOWN; each ACTION_MOVE first restores
	 * matrix from it, so a drag or pinch applies the total change since the gesture began rather
	 * than adding per-event deltas.
	 */
	public Matrix savedMatrix = new Matrix();
	
	/**
	 * Offset worked out by the non-rectangular branch of composeRoundedRectPath; stays 0 until
	 * that branch has run.
	 */
	private float translateX;
	private float translateY;
	
	// We can be in one of these 3 states
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * Moves to DRAG on the first finger, to ZOOM on a second finger placed more than 10 px away,
	 * and back to NONE when one finger of two lifts; ACTION_MOVE acts only in DRAG, or in ZOOM
	 * with exactly two pointers.
	 */
	int mode = NONE;
	
	// Local directive
	public boolean SCALE_ENABLED = true;

	// Remember some things for zooming
	Point start = new Point();
	PointF mid = new PointF();
	/**
	 * Finger spacing when the pinch began; the zoom factor is newDist / oldDist, so fingers moving
	 * from 100 px to 150 px apart scale the saved matrix by 1.5.
	 */
	float oldDist = 1f;
	float startRotation = 0f;
	float newRot = 0f;
	float[] lastEvent = null;
	
	/**
	 * With SCALE_ENABLED these hold the drag offset since ACTION_DOWN; Reset loads them with the
	 * centring offset instead.
	 */
	int lastX, lastY;
	int delX, delY;
	

	Context mContext;
    
    /**
     * Polygon mask, sized to the view in onSizeChanged unless a constructor supplied one;
     * CreateBitmapMask redraws it on every draw when polygon points exist.
     */
    Bitmap mBitmapMask = null;
    /**
     * When non-null, drawn in place of mBitmap by onDraw and DrawOnCanvas, through the same
     * matrix.
     */
    Bitmap mBitmapFilter = null;
	Paint paintCreateMask = new Paint(); 
	Paint paintRectSelected = new Paint();
	
	/**
	 * Fills the polygon in the mask; SetRadius puts a CornerPathEffect on it to round the
	 * polygon's corners.
	 */
	Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
	
    /**
     * Makes onSizeChanged scale and centre the bitmap only on the first size change, so later
     * layout passes keep the user's matrix.
     */
    boolean firstTime = true;
    boolean selected = false;
    
    /**
     * Polygon vertices in view pixels. Null for the prebuilt-mask constructor, in which case
     * touches are tested against mask pixels instead of the path.
     */
    ArrayList<PointF> mPoints = null;
    
    int viewWidth, viewHeight;	
    /**
     * Set only by the CollagePartObject constructor; while 0, DrawOnCanvas takes its output size
     * from the mask bitmap.
     */
    int collagePartWidth = 0;
    int collagePartHeight = 0;
    
    /**
     * Bounding box of the polygon in view coordinates. The bitmap is centred on it at first
     * layout, and ACTION_UP clamps the bitmap to keep it covered.
     */
    Rect mRectContainer = null;
    
    int offset,bmpWidth,bmpHeight;    
    
    /**
     * Position of this view inside its RelativeLayout parent; composeRoundedRectPath recomputes
     * both in its rectangular branch.
     */
    int leftMargin = 0;
	int topMargin = 0;
	
	Bitmap mBitmap;
	/**
	 * Shared polygon path, rebuilt by composeRoundedRectPath on each mask draw and read by the
	 * ACTION_DOWN hit test, so touches are judged against the shape last drawn.
	 */
	Path path = new Path();
	RectF rectF = new RectF();
	//--------------------------------------------------------
	public CollagePart(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		Init(context);
	}
	
	/**
	 * With a prebuilt mask mPoints stays null, so CreateBitmapMask returns the mask unchanged and
	 * touches use the pixel-colour test.
	 */
	public CollagePart(Context context, CollagePartPressListener collagePartPressListener, Bitmap maskBitmap, Rect rect, Bitmap bitmap, int collagePartID) 
	{
		super(context);
		
		this.mCollagePartPressListener = collagePartPressListener;
        this.collageID = collagePartID;

		mBitmapMask = maskBitmap;
		mRectContainer = rect;
		mBitmap = bitmap;
		Init(context);
	}
	
	private int numOfParts;

	/**
	 * Both axes are scaled by the single width, so the object's fractions are relative to a square
	 * collage. Example: width 1000 with x 0.5, y 0 and size 0.5 by 0.4 gives a 500 by 400 view at
	 * left margin 500.
	 */
	public CollagePart(Context context, CollagePartPressListener collagePartPressListener, Bitmap bitmap, CollagePartObject mCollagePartObject, int width, int numOfParts, int collagePartID)
	{
		super(context);

		this.mCollagePartPressListener = collagePartPressListener;
		this.collageID = collagePartID;
		this.numOfParts = numOfParts;
		this.width = width;
		this.mCollagePartObject = mCollagePartObject;
		collagePartWidth = (int) (mCollagePartObject.getWidth() * width);
		collagePartHeight = (int) (mCollagePartObject.getHeight() * width);
		
		leftMargin = (int) (mCollagePartObject.getX()*width);
		topMargin = (int) (mCollagePartObject.getY()*width);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(collagePartWidth, collagePartHeight);
		layoutParams.leftMargin = leftMargin;
		layoutParams.topMargin = topMargin;

		mPoints = new ArrayList<PointF>();

		for (CollagePartObject.Point p: mCollagePartObject.getPoints()) 
		{
			// Points are fractions of the part's own size, so they land in the view's local
			// coordinates, not the collage's.
			mPoints.add(new PointF(p.getX() * collagePartWidth, p.getY() * collagePartHeight));
		}
		
		// Bounding box of the integer-truncated points; in the example above the corners (0,0),
		// (500,0), (500,400) and (0,400) give Rect(0,0,500,400).
		int maxX = 0;
		int maxY = 0;
		int minX = 999;
		int minY = 999;
		for (PointF p: mPoints) 
		{
			if(p.x > maxX)
				maxX = (int) p.x;
			if(p.x < minX)
				minX = (int) p.x;
			if(p.y > maxY)
				maxY = (int) p.y;
			if(p.y < minY)
				minY = (int) p.y;
		}
		
		mRectContainer = new Rect(minX, minY, maxX, maxY);
		mBitmap = bitmap;
		Init(context);
		// Layout params are applied only after Init, once the paints and matrix scale type are
		// set.
		this.setLayoutParams(layoutParams);
	}
	
	//--------------------------------------------------------
	private void Init(Context context)
	{
		// MATRIX scale type makes the ImageView draw through matrix. The hardware layer gives the
		// view its own offscreen buffer, so the CLEAR and DST_IN modes in onDraw act on this
		// view's pixels, not on what lies beneath it.
		setImageMatrix(matrix);
		setScaleType(ImageView.ScaleType.MATRIX);
		setLayerType(LAYER_TYPE_HARDWARE, null);

		mContext = context;

		// Paint that keeps only the part of the image covered by the mask
		paintCreateMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		paintCreateMask.setColor(Color.BLACK);
		paintCreateMask.setStyle(Paint.Style.FILL);
		paintCreateMask.setAntiAlias(true);
		paintCreateMask.setDither(true);

		paintRectSelected.setColor(Color.GREEN);
		paintRectSelected.setStyle(Paint.Style.STROKE);
		paintRectSelected.setStrokeWidth(3);
		paintRectSelected.setAntiAlias(true);
		paintRectSelected.setDither(true);
	}

	public float getTranslateX() {
		return translateX;
	}

	public float getTranslateY() {
		return translateY;
	}


	private Path composeRoundedRectPath()
	{
		// Rectangular parts in a multi-part collage are inset by moving and shrinking the view
		// itself: size is reduced by getTw/getTh times paddingScale and position moved by
		// getTx/getTy times paddingScale. With paddingScale 33.3 and getTw 2, a 500 px wide part
		// becomes about 433 px. Because CreateBitmapMask calls this on each draw, the layout
		// params are reset on each draw.
		if(mCollagePartObject.isRect() && numOfParts > 1) {

			// width / numOfParts is integer division. Example: 1000 across 3 parts
			// gives 333, and sizePercent 90 turns that into 33.3. sizePercent 100 gives 0, so no padding.
			float paddingScale = width / numOfParts;

			paddingScale = (float) (paddingScale * (1.0 - sizePercent/100.0f));
			float shiftX = mCollagePartObject.getTx() * paddingScale;
			float shiftY = mCollagePartObject.getTy() * paddingScale;

			float newWidth = mCollagePartObject.getWidth() * width;
			float newHeight = mCollagePartObject.getHeight() * width;

			newWidth -= mCollagePartObject.getTw() * paddingScale;
			newHeight -= mCollagePartObject.getTh() * paddingScale;

			float newX = (mCollagePartObject.getX() * width);
			float newY = (mCollagePartObject.getY() * width);

			newX += shiftX;
			newY += shiftY;

			// Points are recomputed against the shrunken size, starting at 0,0, because the inset
			// is expressed through the margins set below.
			mPoints = new ArrayList<>();
			for (CollagePartObject.Point p : mCollagePartObject.getPoints()) {

				mPoints.add(new PointF(p.getX() * newWidth, p.getY() * newHeight));
			}

			path.reset();
			path.moveTo(mPoints.get(0).x, mPoints.get(0).y);

			for (int i = 1; i < mPoints.size(); i++)
				path.lineTo(mPoints.get(i).x, mPoints.get(i).y);

			path.close();

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) newWidth, (int) newHeight);

			leftMargin = (int) newX;
			topMargin = (int) newY;

			layoutParams.leftMargin = leftMargin;
			layoutParams.topMargin = topMargin;

			this.setLayoutParams(layoutParams);
		}
		else {



			// Other shapes keep the view size and instead shrink the path inside it. Example:
			// width 1000, sizePercent 80 and getTx 0.1 give a 20 px shift, then a 0.8 scale about
			// the bounds centre.
			path.reset();
			path.moveTo(mPoints.get(0).x, mPoints.get(0).y);

			for (int i = 1; i < mPoints.size(); i++)
				path.lineTo(mPoints.get(i).x, mPoints.get(i).y);

			path.close();


			Matrix mScaleMatrix = new Matrix();
			RectF rectF = new RectF();
			path.computeBounds(rectF, true);

			// Translates first, then scales by sizePercent around the untranslated bounds centre.
			// With sizePercent 100 the scale is 1 and the offset 0, leaving the path unchanged.
			translateX = (float) (mCollagePartObject.getTx() * width * (1.0 - sizePercent / 100.0f));
			translateY = (float) (mCollagePartObject.getTy() * width * (1.0 - sizePercent / 100.0f));

			mScaleMatrix.setTranslate(translateX, translateY);
			mScaleMatrix.postScale(sizePercent / 100f, sizePercent / 100f, rectF.centerX(), rectF.centerY());

			path.transform(mScaleMatrix);
		}

        return path;
	}
	//--------------------------------------------------------

	public int getLeftMargin() {
		return leftMargin;
	}

	public int getTopMargin() {
		return topMargin;
	}

	/**
	 * Clears the mask to transparent and fills the current polygon, so only the polygon area is
	 * opaque. If the mask or the points are missing, the mask is returned as it stands.
	 */
	private Bitmap CreateBitmapMask()
	{
		if(mBitmapMask != null && mPoints != null) 
		{
			Canvas canvas = new Canvas(mBitmapMask);
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawPath(composeRoundedRectPath(), paint);
		}
		
		return mBitmapMask;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		if (firstTime) 
		{
			viewWidth = w;
			viewHeight = h;
			
			if(mRectContainer != null) 
			{
				// Asks for a scale that covers 1.5 times the container, leaving room to pan.
				// Example: a 2000 by 1000 bitmap and a 400 by 300 container give a 600 by 450
				// target, scale 0.45 and a 900 by 450 bitmap.
				float scale = CheckDimensions(mBitmap.getWidth(), mBitmap.getHeight(), (int) (mRectContainer.width() * 1.5f), (int) (mRectContainer.height() * 1.5f));
				
				mBitmap = Bitmap.createScaledBitmap(mBitmap, (int) (mBitmap.getWidth() * scale), (int) (mBitmap.getHeight() * scale), true);

				// Centres the scaled bitmap on the container: for the 900 by 450 bitmap and centre
				// (200,150) the translation is (-250,-75).
				matrix.setTranslate(mRectContainer.centerX() - mBitmap.getWidth() / 2.0f, mRectContainer.centerY() - mBitmap.getHeight() / 2.0f);
			}
							
			firstTime = false;
			
			// Only a mask not passed in by a constructor is created here, at the view's size, so
			// it lines up with the view's pixel grid.
			if(mBitmapMask == null)
                mBitmapMask = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            
		}
		
		invalidate();	
	}	

	/**
	 * Returns the factor that makes the bitmap cover the target. When both sides are larger, or
	 * both smaller, the larger ratio is used. When only one side overshoots, the ratio of the
	 * short side is used: 800 by 300 into 600 by 450 gives 450/300 = 1.5, or 1200 by 450.
	 */
	private float CheckDimensions(int w, int h, int dstWidth, int dstHeight) 
	{
		// check if the dimensions of the bitmap are higher than the 
		// dimensions of the rectangle that will draw them
		if (w >= dstWidth && h >= dstHeight) 
		    return Math.max((float) dstWidth / (float) w, (float) dstHeight / (float) h);
		else if (w <= dstWidth && h <= dstHeight) 
		    return Math.max((float) dstWidth / (float) w, (float) dstHeight / (float) h);
		else if (w > dstWidth) 
		    return (float) dstHeight / (float) h;
		else 
		    return (float) dstWidth / (float) w;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// Order matters: clear, draw the bitmap, then composite the mask with DST_IN, which keeps
		// bitmap pixels only where the mask is opaque. If drawing the mask throws, the trace is
		// printed and the bitmap stays unmasked.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		if(mBitmapFilter == null)
		    canvas.drawBitmap(mBitmap, matrix, null);
		else
			canvas.drawBitmap(mBitmapFilter, matrix, null);
		
		
		try 
		{
			canvas.drawBitmap(CreateBitmapMask(), 0, 0, paintCreateMask); 
		} 
		catch(RuntimeException e) 
		{
			e.printStackTrace();
		}
	}	

	/**
	 * Renders the same clear, bitmap and mask sequence into a new ARGB_8888 bitmap for export. It
	 * uses the view's matrix, so the output matches what is on screen.
	 */
	public Bitmap DrawOnCanvas() 
	{
		Bitmap generatedBitmap;
	    if(collagePartHeight != 0 && collagePartWidth != 0) 
	    	generatedBitmap = Bitmap.createBitmap(collagePartWidth, collagePartHeight, Bitmap.Config.ARGB_8888);
	    else
	    	generatedBitmap = Bitmap.createBitmap( mBitmapMask.getWidth(),  mBitmapMask.getHeight(), Bitmap.Config.ARGB_8888);
	    
		Canvas canvas = new Canvas(generatedBitmap);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	    
	    if(mBitmapFilter == null)
		    canvas.drawBitmap(mBitmap, matrix, null);
		else
			canvas.drawBitmap(mBitmapFilter, matrix, null);
	    
		try 
		{
			canvas.drawBitmap(CreateBitmapMask(), 0, 0, paintCreateMask); 
		} 
		catch (Exception e) 
		{
		    e.printStackTrace();
		}
		
		return generatedBitmap;
	}

	//-----------------------------------------------------------------------------

	Region region = new Region();
	Point point = new Point();
	/**
	 * Only ACTION_DOWN events reach this detector, so its long-press timer is not cancelled by
	 * later events; listenForLongPress is the guard, cleared by a second finger, a lift, or
	 * movement beyond LONG_PRESS_TOLERANCE.
	 */
	final GestureDetector gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener()
	{
		@Override
		public void onLongPress(MotionEvent e)
		{
			Log.e(TAG, "Longpress detected");
			if (listenForLongPress)
				mCollagePartPressListener.onLongPress(CollagePart.this, collageID);
		}
	});
	boolean listenForLongPress = true;
	CollagePartPressListener mCollagePartPressListener;

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// With touch disabled the event is still consumed and the view redrawn, but the matrix is
		// untouched.
		if(touchAllowed) 
		{
			switch(event.getAction() & MotionEvent.ACTION_MASK) 
			{
				case MotionEvent.ACTION_DOWN:
					
					// The region is the path clipped to its own bounds. A touch outside it returns
					// false, so this view gets no later events of that gesture and the parent can
					// offer it to other views.
					if(mPoints != null) 
					{
						path.computeBounds(rectF, true);
						region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));

						point.x = (int) event.getX();
						point.y = (int) event.getY();
						if (!region.contains(point.x, point.y))
						{
							Log.d(TAG,"Touch OUT");
							return false;
						}
						else
						{
							Log.d(TAG,"Touch IN");
						}
					}
					else 
					{
						// Without polygon points, a touch counts only where the mask pixel equals
						// opaque Color.RED exactly.
						if (mBitmapMask.getPixel((int) event.getX(), (int) event.getY()) != Color.RED) 
						{
							Log.d(TAG,"Touch OUT");
							return false;
						}
						Log.d(TAG,"Touch IN");
					}

					// The listener hears of the touch before the matrix snapshot is taken;
					// savedMatrix is captured before entering DRAG, so the first ACTION_MOVE
					// starts from the current position.
					listenForLongPress = true;
					gestureDetector.onTouchEvent(event);
					mCollagePartPressListener.onTouch(this, collageID);

					selected = true;

					savedMatrix.set(matrix);
					mode = DRAG;

					// With SCALE_ENABLED false, ACTION_MOVE restores savedMatrix without
					// translating, so the image stays where it is.
					if(SCALE_ENABLED)
						start.set((int) event.getX(), (int) event.getY());
					else 
					{
						delX = (int) (lastX - event.getRawX());
						delY = (int) (lastY - event.getRawY());
					}
					Log.e("RDSImageView", "ACTION_DOWN");
					break;

				// Lifting either finger of a pinch ends the gesture; the finger left down does not
				// drag until a new ACTION_DOWN.
				case MotionEvent.ACTION_POINTER_UP:
					this.mode = NONE;
					listenForLongPress = false;
				break;

				// The 10 px threshold keeps a near-zero oldDist from being used as the divisor in
				// the zoom factor.
				case MotionEvent.ACTION_POINTER_DOWN:
					if(SCALE_ENABLED) 
					{
						oldDist = spacing(event);
						if (oldDist > 10f) 
						{
							savedMatrix.set(matrix);
							midPoint(mid, event);
							mode = ZOOM;
							
							lastEvent = new float[4];
							lastEvent[0] = event.getX(0);
							lastEvent[1] = event.getX(1);
							lastEvent[2] = event.getY(0);
							lastEvent[3] = event.getY(1);
							startRotation = rotation(event);
						}
					}
					listenForLongPress = false;
				break;
				  
				// On lift the matrix is corrected in two steps: enforce a minimum cover scale,
				// then shift so the bitmap's edges reach the container's. Orientation is read from
				// the matrix entries and rounded to whole degrees. Only 0, ±90 and ±180 have
				// cases; any other angle leaves tx and ty at 0, so nothing moves.
				case MotionEvent.ACTION_UP: 
					selected = false;
					
					listenForLongPress = false;
					
					float[] value = matrixValues;
					matrix.getValues(value);

					Log.e("SCALE", "X: " + value[Matrix.MSCALE_X] + " Y: " + value[Matrix.MSCALE_Y]);

					float scaleFactor = Math.min(value[Matrix.MSCALE_X], value[Matrix.MSCALE_Y]);

					if(scaleFactor == 0) // To avoide the bitmap not be on the screen
						scaleFactor = 1;

					double orientationRad = Math.atan2(value[Matrix.MSKEW_X], value[Matrix.MSCALE_X]);
					int orientationDegrees = (int) Math.round(Math.toDegrees(orientationRad));
					
					float tx = 0f;
					float ty = 0f;

					// Flips and rotations change which bitmap corner the matrix translation lands
					// on, so each case tests different edges: a right or bottom edge is found by
					// adding or subtracting the scaled bitmap size.
					if(flipped) 
					{
						switch(orientationDegrees) 
						{
							case 0:

								scaleFactor = Math.abs(scaleFactor); // Absolute value since we inverted the Scale because of the flipped bitmap

								float maxScale = Math.max(mRectContainer.width() / (float) mBitmap.getWidth(), mRectContainer.height() / (float) mBitmap.getHeight());

								if(scaleFactor < maxScale)
								{
									matrix.postScale(1.0f/scaleFactor, 1.0f/scaleFactor, mid.x, mid.y);
									matrix.postScale(maxScale, maxScale, mid.x, mid.y);
									scaleFactor = maxScale;

									Log.e("SCALE", "SCALE_FACTOR_NEW: " + maxScale);
								}

								matrix.getValues(value);

								tx = value[Matrix.MTRANS_X];
								ty = value[Matrix.MTRANS_Y];

								if(tx + scaleFactor * mBitmap.getWidth() < mRectContainer.right)
									tx = mRectContainer.right - tx - scaleFactor * mBitmap.getWidth();
								else if (tx > mRectContainer.left)
									tx = mRectContainer.left - tx;
								else
									tx = 0;

								if(ty < mRectContainer.bottom)
									ty = mRectContainer.bottom - ty;
								else if (ty - scaleFactor * mBitmap.getHeight() > mRectContainer.top)
									ty = -(ty - scaleFactor * mBitmap.getHeight() - mRectContainer.top);
								else
									ty = 0;

							break;
							case 180:
							case -180:

								scaleFactor = Math.abs(scaleFactor); // Absolute value since we inverted the Scale because of the flipped bitmap

								maxScale = Math.max(mRectContainer.width() / (float) mBitmap.getWidth(), mRectContainer.height() / (float) mBitmap.getHeight());

								if(scaleFactor < maxScale)
								{
									matrix.postScale(1.0f/scaleFactor, 1.0f/scaleFactor, mid.x, mid.y);
									matrix.postScale(maxScale, maxScale, mid.x, mid.y);
									scaleFactor = maxScale;

									Log.e("SCALE", "SCALE_FACTOR_NEW: " + maxScale);
								}

								matrix.getValues(value);

								tx = value[Matrix.MTRANS_X];
								ty = value[Matrix.MTRANS_Y];

								if(tx < mRectContainer.right)
									tx = mRectContainer.right - tx;
								else if (tx - scaleFactor * mBitmap.getWidth() > mRectContainer.left)
									tx = mRectContainer.left - (tx - scaleFactor * mBitmap.getWidth());
								else
									tx = 0;

								if(ty > mRectContainer.top)
									ty = mRectContainer.top - ty;
								else if (ty + scaleFactor * mBitmap.getHeight() < mRectContainer.bottom)
									ty = mRectContainer.bottom - scaleFactor * mBitmap.getHeight() - ty;
								else
									ty = 0;

							break;
							case 90:

								scaleFactor = Math.abs(scaleFactor); // Absolute value since we inverted the Scale because of the flipped bitmap

								// At ±90 degrees the diagonal scale entries are about zero, so the
								// scale is read from mapRadius, the length a unit radius maps to.
								scaleFactor = Math.abs(matrix.mapRadius(1) - matrix.mapRadius(0));
								// Rotated a quarter turn, the bitmap's width lies along the
								// container's height, so the ratios use swapped sides.
								maxScale = Math.max(mRectContainer.width() / (float) mBitmap.getHeight(), mRectContainer.height() / (float) mBitmap.getWidth());

								if(scaleFactor < maxScale)
								{
									matrix.postScale(1.0f/scaleFactor, 1.0f/scaleFactor, mid.x, mid.y);
									matrix.postScale(maxScale, maxScale, mid.x, mid.y);
									scaleFactor = maxScale;

									Log.e("SCALE", "SCALE_FACTOR_NEW: " + maxScale);
								}

								matrix.getValues(value);

								tx = value[Matrix.MTRANS_X];
								ty = value[Matrix.MTRANS_Y];

								if(tx + scaleFactor * mBitmap.getHeight() < mRectContainer.right)
									tx = mRectContainer.right - tx - scaleFactor * mBitmap.getHeight();
								else if (tx > mRectContainer.left)
									tx = mRectContainer.left - tx;
								else
									tx = 0;

								if(ty > mRectContainer.top)
									ty = mRectContainer.top - ty;
								else if (ty + scaleFactor * mBitmap.getWidth() < mRectContainer.bottom)
									ty = mRectContainer.bottom - scaleFactor * mBitmap.getWidth() - ty;
								else
									ty = 0;

							break;
							case -90:

								scaleFactor = Math.abs(scaleFactor); // Absolute value since we inverted the Scale because of the flipped bitmap

								scaleFactor = Math.abs(matrix.mapRadius(1) - matrix.mapRadius(0));
								maxScale = Math.max(mRectContainer.width() / (float) mBitmap.getHeight(), mRectContainer.height() / (float) mBitmap.getWidth());

								if(scaleFactor < maxScale)
								{
									matrix.postScale(1.0f/scaleFactor, 1.0f/scaleFactor, mid.x, mid.y);
									matrix.postScale(maxScale, maxScale, mid.x, mid.y);
									scaleFactor = maxScale;

									Log.e("SCALE", "SCALE_FACTOR_NEW: " + maxScale);
								}

								matrix.getValues(value);

								tx = value[Matrix.MTRANS_X];
								ty = value[Matrix.MTRANS_Y];

								if(ty < mRectContainer.bottom)
									ty = mRectContainer.bottom - ty;
								else if (ty - scaleFactor * mBitmap.getWidth() > mRectContainer.top)
									ty = -(ty - scaleFactor * mBitmap.getWidth() - mRectContainer.top);
								else
									ty = 0;

								if(tx - scaleFactor * mBitmap.getHeight() > mRectContainer.left)
									tx = mRectContainer.left - (tx - scaleFactor * mBitmap.getHeight());
								else if (tx < mRectContainer.right)
									tx = mRectContainer.right - tx;
								else
									tx = 0;

							break;
						}
					}
					else 
					{
						switch(orientationDegrees) 
						{
							// Example: container left 0, right 500 and scaled bitmap width 800. At
							// tx 50 the correction is -50, putting the left edges together. At tx
							// -400 the right edge is at 400, so the correction is 500 - 800 + 400
							// = 100.
							case 0:

								scaleFactor = Math.abs(scaleFactor);

								// Cover scale: container 500 by 400 and bitmap 900 by 450 give
								// max(0.556, 0.889) = 0.889. A current scale of 0.6 is undone with
								// 1/0.6 and replaced by 0.889, about mid, the last pinch midpoint
								// ((0,0) if there was none).
								float maxScale = Math.max(mRectContainer.width() / (float) mBitmap.getWidth(), mRectContainer.height() / (float) mBitmap.getHeight());

								if(scaleFactor < maxScale)
								{
									matrix.postScale(1.0f/scaleFactor, 1.0f/scaleFactor, mid.x, mid.y);
									matrix.postScale(maxScale, maxScale, mid.x, mid.y);
									scaleFactor = maxScale;

									Log.e("SCALE", "SCALE_FACTOR_NEW: " + maxScale);
								}

								matrix.getValues(value);

								tx = value[Matrix.MTRANS_X];
								ty = value[Matrix.MTRANS_Y];

								if(tx > mRectContainer.left)
									tx = mRectContainer.left - tx;
								else if (tx + scaleFactor * mBitmap.getWidth() < mRectContainer.right)
									tx = mRectContainer.right - scaleFactor * mBitmap.getWidth() - tx;
								else
									tx = 0;

								if(ty > mRectContainer.top)
									ty = mRectContainer.top - ty;
								else if (ty + scaleFactor * mBitmap.getHeight() < mRectContainer.bottom)
									ty = mRectContainer.bottom - scaleFactor * mBitmap.getHeight() - ty;
								else
									ty = 0;

							break;
							case 180:
							case -180:

								scaleFactor = Math.abs(scaleFactor);

								maxScale = Math.max(mRectContainer.width() / (float) mBitmap.getWidth(), mRectContainer.height() / (float) mBitmap.getHeight());

								if(scaleFactor < maxScale)
								{
									matrix.postScale(1.0f/scaleFactor, 1.0f/scaleFactor, mid.x, mid.y);
									matrix.postScale(maxScale, maxScale, mid.x, mid.y);
									scaleFactor = maxScale;

									Log.e("SCALE", "SCALE_FACTOR_NEW: " + maxScale);
								}

								matrix.getValues(value);

								tx = value[Matrix.MTRANS_X];
								ty = value[Matrix.MTRANS_Y];

								if(tx - scaleFactor * mBitmap.getWidth() > mRectContainer.left)
									tx = -(tx - scaleFactor * mBitmap.getWidth() - mRectContainer.left);
								else if (tx < mRectContainer.right)
									tx = mRectContainer.right - tx;
								else
									tx = 0;

								if(ty < mRectContainer.bottom)
									ty = mRectContainer.bottom - ty;
								else if (ty - scaleFactor * mBitmap.getHeight() > mRectContainer.top)
									ty = -(ty - scaleFactor * mBitmap.getHeight() - mRectContainer.top);
								else
									ty = 0;

							break;
							case -90:

								scaleFactor = Math.abs(scaleFactor);

								scaleFactor = Math.abs(matrix.mapRadius(1) - matrix.mapRadius(0));
								maxScale = Math.max(mRectContainer.width() / (float) mBitmap.getHeight(), mRectContainer.height() / (float) mBitmap.getWidth());

								if(scaleFactor < maxScale)
								{
									matrix.postScale(1.0f/scaleFactor, 1.0f/scaleFactor, mid.x, mid.y);
									matrix.postScale(maxScale, maxScale, mid.x, mid.y);
									scaleFactor = maxScale;

									Log.e("SCALE", "SCALE_FACTOR_NEW: " + maxScale);
								}

								matrix.getValues(value);

								tx = value[Matrix.MTRANS_X];
								ty = value[Matrix.MTRANS_Y];

								if(tx - scaleFactor * mBitmap.getHeight() > mRectContainer.left)
									tx = -(tx - scaleFactor * mBitmap.getHeight() - mRectContainer.left);
								else if (tx < mRectContainer.right)
									tx = mRectContainer.right - tx;
								else
									tx = 0;

								if(ty > mRectContainer.top)
									ty = mRectContainer.top - ty;
								else if (ty + scaleFactor * mBitmap.getWidth() < mRectContainer.bottom)
									ty = mRectContainer.bottom - scaleFactor * mBitmap.getWidth() - ty;
								else
									ty = 0;

							break;
							case 90:

								scaleFactor = Math.abs(scaleFactor);

								scaleFactor = Math.abs(matrix.mapRadius(1) - matrix.mapRadius(0));
								maxScale = Math.max(mRectContainer.width() / (float) mBitmap.getHeight(), mRectContainer.height() / (float) mBitmap.getWidth());

								if(scaleFactor < maxScale)
								{
									matrix.postScale(1.0f/scaleFactor, 1.0f/scaleFactor, mid.x, mid.y);
									matrix.postScale(maxScale, maxScale, mid.x, mid.y);
									scaleFactor = maxScale;

									Log.e("SCALE", "SCALE_FACTOR_NEW: " + maxScale);
								}

								matrix.getValues(value);

								tx = value[Matrix.MTRANS_X];
								ty = value[Matrix.MTRANS_Y];

								if(tx > mRectContainer.left)
									tx = mRectContainer.left - tx;
								else if (tx + scaleFactor * mBitmap.getHeight() < mRectContainer.right)
									tx = mRectContainer.right - (tx + scaleFactor * mBitmap.getHeight());
								else
									tx = 0;

								if(ty < mRectContainer.bottom)
									ty = mRectContainer.bottom - ty;
								else if (ty - scaleFactor * mBitmap.getWidth() > mRectContainer.top)
									ty = -(ty - scaleFactor * mBitmap.getWidth() - mRectContainer.top);
								else
									ty = 0;

							break;
						}
					}

					// All cases share one postTranslate, so the corrections computed above are
					// applied together, after any rescale.
					matrix.postTranslate(tx, ty);

				break;

				case MotionEvent.ACTION_MOVE: 

					// Moving more than 25 px from the down point cancels the pending long press.
					// start is set only when SCALE_ENABLED.
					if(listenForLongPress && (Math.abs(start.x - event.getX()) > LONG_PRESS_TOLERANCE || Math.abs(start.y - event.getY()) > LONG_PRESS_TOLERANCE)) 
					{
						listenForLongPress = false;
					}

					if (this.mode == DRAG) 
					{
						Log.e("onTouch", "V1");
						matrix.set(savedMatrix);

						if(SCALE_ENABLED) 
						{
							Log.e("onTouch", "V2");
							lastX = (int) (event.getX() - start.x);
							lastY = (int) (event.getY() - start.y);

							matrix.postTranslate(lastX, lastY);
						}

					}
					else if (this.mode == ZOOM && event.getPointerCount() == 2) 
					{
						Log.e("onTouch", "V3");

						if(SCALE_ENABLED) 
						{
							float newDist = spacing(event);
							Log.e("onTouch", "V4");

							if (newDist > 10f) 
							{
								matrix.set(savedMatrix);

								// Scaling about the pinch midpoint from the saved matrix keeps the
								// point under the fingers fixed as they spread.
								float scale = newDist / oldDist;
								matrix.postScale(scale, scale, mid.x, mid.y);
							}
							if (lastEvent != null) 
							{
								newRot = rotation(event);
							}
						}
					}

				break;
			}
		}

		// Every event that reaches here is consumed; only a down outside the shape returns false.
		invalidate();
		return true;
	}

	public void SetSelected(boolean selected)
	{
		this.selected = selected;
		invalidate();
	}


	/**
	 * Angle in degrees, -180 to 180, of the line from pointer 1 to pointer 0: pointer 0 at (10,10)
	 * and pointer 1 at (0,0) give 45.
	 */
	private float rotation(MotionEvent event) 
	{
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}
	
	/**
	 * Euclidean distance between the first two pointers: (0,0) and (30,40) give 50.
	 */
	private float spacing(MotionEvent event) 
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event)
	{
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	/**
	 * Centres a bmpW by bmpH bitmap in the view by shifting it back half the excess, with integer
	 * division. Example: 1200 by 800 in 1000 by 800 gives lastX -100, lastY 0, offset 100. New
	 * Matrix objects replace both fields.
	 */
	public void Reset(int bmpW, int bmpH, int vWidth, int vHeight) 
	{
	    bmpWidth = bmpW;
	    bmpHeight = bmpH;
		lastX = -((bmpWidth - vWidth) / 2);
		lastY = -((bmpHeight  - vHeight) / 2);
		if (lastY == 0)
		  offset = Math.abs(lastX);
		else
		  offset = Math.abs(lastY);
		matrix = new Matrix();
		matrix.setTranslate(lastX,  lastY);
		savedMatrix = new Matrix ();
		setImageMatrix(matrix);
	}
	
	/**
	 * Puts both matrices back to identity as new objects and hands the new matrix to the
	 * ImageView.
	 */
	public void ResetMatrix() 
	{
        matrix = new Matrix();
        savedMatrix = new Matrix ();
        setImageMatrix(matrix);
	}
	
	/**
	 * Serialises the nine matrix entries in getValues order, each followed by "&", so the string
	 * ends with a trailing separator.
	 */
	public String GetMatrixValues() 
	{
	    float[] value = new float[9];
	    matrix.getValues(value);
	    
	    String matrixString = "";
	    for(float entry : value)
	        matrixString += entry + "&";
	    
	    return matrixString;
	}
	
	/**
	 * Inverse of GetMatrixValues: split drops the trailing empty piece and leaves the nine values.
	 * An empty string leaves the matrix unchanged.
	 */
	public void SetMatrixValues(String strMatrix) 
	{
	    if(!strMatrix.equals("")) 
	    {
			String[] values = strMatrix.split("&");
			float[] valuesFloat = new float[values.length];
			for(int i = 0; i < values.length; i++) 
			{
			    valuesFloat[i] = Float.parseFloat(values[i]); 
			}
			matrix.setValues(valuesFloat);
			setImageMatrix(matrix);
	    }
	}
	
	/**
	 * Quarter-turn counter cycling 0, 90, 180, 270 as RotateBitmap is called.
	 */
	int angle = 0; 



	/**
	 * Scratch array reused by ACTION_UP, RotateBitmap and FlipBitmap so matrix reads allocate
	 * nothing.
	 */
	float[] matrixValues = new float[9];

	boolean touchAllowed = true;
	/**
	 * Finger travel, in pixels, that cancels a pending long press.
	 */
	int LONG_PRESS_TOLERANCE = 25;

	public void setTouchAllowed(boolean touchAllowed) {
		this.touchAllowed = touchAllowed;
	}
	
	/**
	 * 100 means no inset; ChangeSize sets it and invalidates, and the next draw rebuilds path and
	 * mask with the new value.
	 */
	float sizePercent = 100;

	/**
	 * Collage side length in pixels; every fraction in CollagePartObject is multiplied by it, for
	 * both axes.
	 */
	int width;

	CollagePartObject mCollagePartObject;

	public void ChangeSize(float percent) 
	{
		sizePercent = percent;

		invalidate();
	}

	private int collageID;
	/**
	 * Corner radius is four times the argument (radius 5 rounds corners by 20 px). It applies to
	 * the mask fill, so the visible image corners round on the next draw.
	 */
	public void SetRadius(int radius) 
	{
		CornerPathEffect cornerPathEffect = new CornerPathEffect(radius * 4);
		paint.setPathEffect(cornerPathEffect);
		paintRectSelected.setPathEffect(cornerPathEffect);
		invalidate();
	}
	
	/**
	 * Turns the image 90 degrees about the container centre, then sends itself a synthetic
	 * ACTION_UP at (0,0) so the ACTION_UP correction runs. The hit test runs only on ACTION_DOWN,
	 * so this up reaches it. If touch is disabled the correction is skipped.
	 */
	public void RotateBitmap() 
	{
		angle += 90;

		if(angle == 360)
			angle = 0;

		matrix.getValues(matrixValues);

		matrix.postRotate(90, mRectContainer.centerX(), mRectContainer.centerY());

		matrix.getValues(matrixValues);

		// Since we rotate the container of the collagepart does not refresh the movement until the bitmap is redrawed
		// meaning selected the image
		// we will simulate one touch up so it redraw and fix the position acordingly to the container
		dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
	}

	boolean flipped = false;

	/**
	 * Mirrors the image horizontally about the container centre and toggles flipped, which picks
	 * the set of ACTION_UP cases used on the next lift. No position correction runs here, only a
	 * redraw.
	 */
	public void FlipBitmap() 
	{
		matrix.getValues(matrixValues);

		flipped = !flipped;

		matrix.postScale(-1, 1, mRectContainer.centerX(), mRectContainer.centerY());

		invalidate();

		matrix.getValues(matrixValues);
	}
}
