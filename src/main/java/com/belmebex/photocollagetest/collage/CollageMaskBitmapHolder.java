/*
 * Process-wide holder for the list of mask bitmaps and their rects, which CollageView reads when
 * it builds a custom collage. A caller stores the list with setMaskBitmapsAndRect before that
 * build, and DeleteBitmaps frees the bitmaps afterward.
 */
package com.belmebex.photocollagetest.collage;

import com.belmebex.photocollagetest.helper.FloodFillBitmapAndRect;

import java.util.ArrayList;

public class CollageMaskBitmapHolder {

	private static CollageMaskBitmapHolder mCollageMaskBitmapHolder;
	
	private ArrayList<FloodFillBitmapAndRect> mFloodFillBitmapAndRects;
	
	private CollageMaskBitmapHolder(){
		
		
		
	}
	
	public static CollageMaskBitmapHolder getInstance(){
		
		if (mCollageMaskBitmapHolder == null){
			mCollageMaskBitmapHolder = new CollageMaskBitmapHolder();
		}
		
		return mCollageMaskBitmapHolder;
		
	}
	
	public void setMaskBitmapsAndRect(ArrayList<FloodFillBitmapAndRect> mFloodFillBitmapAndRects){
		
		this.mFloodFillBitmapAndRects = mFloodFillBitmapAndRects;
		
	}
	
	public ArrayList<FloodFillBitmapAndRect> getAllMaskBitmapsAndRect(){
		
		return mFloodFillBitmapAndRects;
		
	}
	
	/**
	 * Recycles each bitmap but keeps the list itself, so getAllMaskBitmapsAndRect still returns
	 * that list, now holding recycled bitmaps, until a new list is set.
	 */
	public void DeleteBitmaps(){
		
	if (mFloodFillBitmapAndRects != null)
	{
		for (FloodFillBitmapAndRect mFloodFillBitmapAndRect : mFloodFillBitmapAndRects){
			
			if (mFloodFillBitmapAndRect.getBitmap() != null)
			   mFloodFillBitmapAndRect.getBitmap().recycle();
			
		}
		
		System.gc();
		
	}
		
	}
	
}
