/*
 * Builds a collage as a RelativeLayout of CollagePart children and flattens it into one bitmap.
 * AddCollageParts must run first: for type 0 it reads part shapes from CollageJSONParser, and
 * otherwise it takes masks from CollageMaskBitmapHolder. In both cases it decodes the selected
 * images from SelectedImagesHelper in order. Touches and long presses on parts come back through
 * the listener methods, which record the current part used by RotateBitmap, FlipBitmap and
 * getCurrentSelectedBitmap and then forward the event. DrawCollageParts paints each part at its
 * margins and then applies the view's scale.
 */
package com.belmebex.photocollagetest.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.belmebex.photocollagetest.helper.FloodFillBitmapAndRect;
import com.belmebex.photocollagetest.helper.ImageHelper;
import com.belmebex.photocollagetest.helper.SelectedImagesHelper;
import com.belmebex.photocollagetest.interfaces.CollagePartPressListener;

import java.util.ArrayList;

public class CollageView extends RelativeLayout implements CollagePartPressListener{

	private ArrayList<CollagePart> mCollageParts;
	
	/**
	 * Index of the part touched or long-pressed last. It starts at 0, so rotate and flip act on
	 * the first part until a part is touched.
	 */
	private int currentCollagePart = 0;
	
	Bitmap mBitmap = null;

	int collageType = 0;
	
	/**
	 * Last scale set by ChangeSize; DrawCollageParts reuses it when it renders the collage.
	 */
	float scale = 1.0f;
	
	CollagePartPressListener mCollagePartPressListener;
	
	public CollageView(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);
		
		Init();
		
	}
	
	public CollageView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
		Init();
		
	}
	
	public CollageView(Context context, CollagePartPressListener mCollagePartPressListener) {
		
		super(context);
		
		this.mCollagePartPressListener = mCollagePartPressListener;
		
		Init();
		
	}
	
	private void Init(){
		
		// The layout draws nothing of its own; its CollagePart children draw their own content.
		setWillNotDraw(true);
		
	}
	
	/**
	 * collageWidth is used both as the decode size for each image and as the size of each part,
	 * and collageId indexes the parser's collage array.
	 */
	public void AddCollageParts(int collageWidth, int collageId, int collageType){
		
		width = collageWidth;
		
		mCollageParts = new ArrayList<CollagePart>();
		
		this.collageType = collageType;
		
		int partIndex = 0;
		
		if (collageType == 0)
		{
			
			final ArrayList<CollagePartObject> mCollagePartsObjects = 
					CollageJSONParser.getInstance().parseSelectedCollageJSON(collageId);  
			
			String[] mPictureFiles = SelectedImagesHelper.getInstance().getSelectedImages();
			
			for (CollagePartObject collagePartObject : mCollagePartsObjects)
			{
				
				{
					
					
				// A failing part is skipped and partIndex does not advance, so the next part
				// reuses the same image index. Fewer images than parts ends in skipped parts.
				try {
					
					// Images are taken in order, one for each part that is created successfully.
					Bitmap bitmap = ImageHelper.decodeSampledBitmapFromFile(mPictureFiles[partIndex], collageWidth, collageWidth);
					
					CollagePart collagePart = new CollagePart(getContext(), 
							this, bitmap, collagePartObject, collageWidth, mPictureFiles.length, partIndex);
					
					addView(collagePart);
					
					mCollageParts.add(collagePart);
					
					partIndex++;
					
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
			}
				
		}
			
	  }
	  else{
		  
		  String[] mPictureFiles = SelectedImagesHelper.getInstance().getSelectedImages();
		  
		  // This branch has no catch. The holder's list must be set beforehand, and the picture
		  // array must have at least as many entries as there are masks, or the exception escapes
		  // this method.
		  final ArrayList<FloodFillBitmapAndRect> maskBitmapsAndRects = CollageMaskBitmapHolder.getInstance().getAllMaskBitmapsAndRect();
		  
		  for (FloodFillBitmapAndRect maskBitmapAndRect :  maskBitmapsAndRects){
			  
			  // Each masked part gets a square layout of collageWidth by collageWidth.
			  LayoutParams layoutParams = new LayoutParams(collageWidth, collageWidth);
			  
			  CollagePart collagePart = new CollagePart(getContext(), 
					  this, maskBitmapAndRect.getBitmap(), 
					  maskBitmapAndRect.getRect(), 
					  ImageHelper.decodeSampledBitmapFromFile(mPictureFiles[partIndex], collageWidth, collageWidth),
					  partIndex);
			  
			  addView(collagePart, layoutParams);
			  
			  mCollageParts.add(collagePart);
			  
			  partIndex++;
			  
		  }
		  
	  }	
		
		invalidate();
		
	}
	
	public void ChangePartsSize(float shapePercent){
		
		for (CollagePart mCollagePart : mCollageParts){
			
			mCollagePart.ChangeSize(shapePercent);
			
		}
		
	}
	
	public void ChangePartsRadius(int radius){
		
		for (CollagePart mCollagePart : mCollageParts){
			
			mCollagePart.SetRadius(radius);
			
		}
		
	}
	
	int width;
	
	public void ChangeSize(float percent){
		
		// A percent of 0 is ignored. A percent of 80 gives a scale of 0.8 on both axes, which is
		// stored for DrawCollageParts.
		if (percent != 0){
			
			float scale = percent/100.0f; 
			
			setScaleX(scale);
			
			setScaleY(scale);
			
			this.scale = scale;
			
		Log.e("CollageView","Scale: "+scale);
			
		}
		
	}
	
	public void RotateBitmap(){
		
		Log.e("CollageView", "Rotate collagePart: "+currentCollagePart);
		
		// AddCollageParts must already have created at least one part, or get throws.
		mCollageParts.get(currentCollagePart).RotateBitmap();
		
	}
	
	public void FlipBitmap(){
		
		Log.e("CollageView", "Flip collagePart: "+currentCollagePart);
		
		mCollageParts.get(currentCollagePart).FlipBitmap();
		
	}

	@Override
	public void onLongPress(View view, int currentCollagePart) {
		
		this.currentCollagePart = currentCollagePart;
		
		// The listener is set only by the (Context, CollagePartPressListener) constructor. With
		// the XML constructors there is none, and the part is only recorded.
		if (mCollagePartPressListener != null)
			mCollagePartPressListener.onLongPress(view, currentCollagePart);
		
	}
	
	@Override
	public void onTouch(View view, int currentCollagePart) {
		
		this.currentCollagePart = currentCollagePart;
		
		if (mCollagePartPressListener != null)
			mCollagePartPressListener.onTouch(view, currentCollagePart);
		
	}
	
	public Bitmap getCurrentSelectedBitmap(){
		
		return mCollageParts.get(currentCollagePart).mBitmap;
		
	}
	
	//Set Filter to the given Collage Part
	
	public void setFilterToCollagePart(int collagePart, Bitmap mBitmapFilter){
		
		// The new filter bitmap shows once the part redraws, which invalidate requests.
		mCollageParts.get(collagePart).mBitmapFilter = mBitmapFilter;
		
		mCollageParts.get(collagePart).invalidate();
		
	}
	
	public void setCollagePartsTouchAllowed(boolean touchAllowed){
		
		for ( CollagePart mCollagePart : mCollageParts){
			
			mCollagePart.setTouchAllowed(touchAllowed);
			
		}
		
	}
	
	public Bitmap DrawCollageParts(){
		
		// The output size comes from the layout params, so both must be positive pixel sizes.
		// MATCH_PARENT and WRAP_CONTENT are negative, and createBitmap throws on them.
		Bitmap collageBitmap = 
                Bitmap.createBitmap(getLayoutParams().width, getLayoutParams().height, 
                		Bitmap.Config.ARGB_8888);    
    
         Canvas collageCanvas = new Canvas(collageBitmap);
         
         collageCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
         
         for (CollagePart collagePart : mCollageParts){
         
         Matrix matrix = new Matrix();
         
         // Each part is placed at its margin; its spacing shift and drag are already drawn in its
         // bitmap.
         matrix.postTranslate(collagePart.leftMargin, collagePart.topMargin);
         
         collageCanvas.drawBitmap(collagePart.DrawOnCanvas(), matrix, null);
         
         }
         
         // Apply the view scale to the rendered collage and center it
         Bitmap scaledBitmap = Bitmap.createScaledBitmap(collageBitmap, (int)(collageBitmap.getWidth()*scale), 
        		 (int)(collageBitmap.getHeight()*scale), true);
         
         collageCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        
         // With a 1000-pixel-wide collage and a scale of 0.8, the copy is 800 pixels wide and is
         // drawn at x = 100. Clearing the canvas first stops the unscaled render from showing
         // around it.
         collageCanvas.drawBitmap(scaledBitmap, 
        		 (float)(collageBitmap.getWidth() - scaledBitmap.getWidth())/2,
        		 (float)(collageBitmap.getHeight() - scaledBitmap.getHeight())/2, null);
         
         // Only the temporary copy is recycled. collageBitmap goes to the caller, who owns it from then
         // on.
         scaledBitmap.recycle();
         
         return collageBitmap;
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		super.onSizeChanged(w, h, oldw, oldh);
		
		// The bitmap is sized from the layout params, not from w and h.
		mBitmap = Bitmap.createBitmap(getLayoutParams().width, getLayoutParams().height, Bitmap.Config.ARGB_8888);
		
	}
	
}
