/*
 * Loads the asset collage.json and turns one entry of its "collage" array into a list of
 * CollagePartObject values on request. parseCollageJSON must run before parseSelectedCollageJSON,
 * because it fills the shared collageArray that the second method indexes. Both methods work on
 * the one instance returned by getInstance. Each part carries a position, a size, a second set of
 * t-prefixed box values, a rectangle flag and a polygon of points.
 */
package com.belmebex.photocollagetest.collage;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollageJSONParser {

	private static CollageJSONParser mCollageJSONParser;
	
	/**
	 * Holds the parsed "collage" array. It stays null until parseCollageJSON succeeds.
	 */
	private JSONArray collageArray;
	
	/**
	 * Creates the instance lazily on the first call and returns that same instance on every later
	 * call.
	 */
	public static CollageJSONParser getInstance(){
		
		if (mCollageJSONParser == null){
			
			mCollageJSONParser = new CollageJSONParser();
			
		}
		
		return mCollageJSONParser;
		
	}
	
	/**
	 * A JSON error is printed and leaves collageArray unchanged, so a failed load keeps any
	 * earlier result or null.
	 */
	public void parseCollageJSON(Context mContext){
		
		JSONObject obj;
		
		try {
			obj = new JSONObject(loadJSONFromAsset(mContext));
			
			collageArray = obj.getJSONArray("collage");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		}
	
	
	/**
	 * If parseCollageJSON has not succeeded first, or the index lies outside the array, the
	 * exception is caught at the end and an empty list is returned.
	 */
	public ArrayList<CollagePartObject> parseSelectedCollageJSON(int collageIndex){
		
		try {
			
			ArrayList<CollagePartObject> mCollagePartsObjects = new ArrayList<CollagePartObject>();
			
			JSONObject collageObj = collageArray.getJSONObject(collageIndex);
			
			JSONArray array;
			
			try {
				// This fails when "pictureHolder" is a single object, which sends control to the
				// fallback in the catch. If an element of the array lacks a key, the fallback
				// fails as well, and the outer catch returns an empty list, dropping the parts
				// already read.
				array = collageObj.getJSONArray("pictureHolder");
				
				for(int i=0; i<array.length(); i++)
				{
						JSONObject pictureHolderObj = array.getJSONObject(i);
										
						float x = (float) pictureHolderObj.getDouble("_x");
						float y = (float) pictureHolderObj.getDouble("_y");
						float width = (float) pictureHolderObj.getDouble("_width");
						float height = (float) pictureHolderObj.getDouble("_height");
						float tx = (float) pictureHolderObj.getDouble("_tx");
						float ty = (float) pictureHolderObj.getDouble("_ty");
						float tw = (float) pictureHolderObj.getDouble("_tw");
						float th = (float) pictureHolderObj.getDouble("_th");
						boolean isRect = pictureHolderObj.getBoolean("_isRect");
						
						JSONArray pointArray = pictureHolderObj.getJSONArray("point");
						
						ArrayList<CollagePartObject.Point> mPoints = new ArrayList<CollagePartObject.Point>();
						
						// Each point reads _xp and _yp in array order, so the polygon keeps the
						// order given in the JSON.
						for (int j=0; j<pointArray.length(); j++){
							
							mPoints.add(new CollagePartObject.Point(
									(float) pointArray
									.getJSONObject(j).getDouble("_xp"), 
									(float) pointArray
									.getJSONObject(j).getDouble("_yp")));
							
						}
						
						mCollagePartsObjects.add(new CollagePartObject(x, y, width, 
								height, tx, ty, tw, th, isRect, mPoints));
						
				}
			} catch (JSONException e) {
			
			// A collage with a single part stores "pictureHolder" as an object instead of an array
			JSONObject pictureHolderObj = collageObj.getJSONObject("pictureHolder");
			
			float x = (float) pictureHolderObj.getDouble("_x");
			float y = (float) pictureHolderObj.getDouble("_y");
			float width = (float) pictureHolderObj.getDouble("_width");
			float height = (float) pictureHolderObj.getDouble("_height");
			float tx = (float) pictureHolderObj.getDouble("_tx");
			float ty = (float) pictureHolderObj.getDouble("_ty");
			float tw = (float) pictureHolderObj.getDouble("_tw");
			float th = (float) pictureHolderObj.getDouble("_th");
			boolean isRect = pictureHolderObj.getBoolean("_isRect");
			
			JSONArray pointArray = pictureHolderObj.getJSONArray("point");
			
			ArrayList<CollagePartObject.Point> mPoints = new ArrayList<CollagePartObject.Point>();
			
			for (int j=0; j<pointArray.length(); j++){
				
				mPoints.add(new CollagePartObject.Point(
						(float) pointArray
						.getJSONObject(j).getDouble("_xp"), 
						(float) pointArray
						.getJSONObject(j).getDouble("_yp")));
				
			}
			
			mCollagePartsObjects.add(new CollagePartObject(x, y, width, 
					height, tx, ty, tw, th, isRect, mPoints));
			
		}
		
			return mCollagePartsObjects;
						
			} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<CollagePartObject>();
		}
		
	}
	
	private String loadJSONFromAsset(Context mContext) {
		
        String json = null;
        try {
 
            // The whole asset is read with one read call into a buffer sized by available(), then
            // decoded as UTF-8. On IOException the method returns null.
            InputStream is = mContext.getAssets().open("collage.json");
 
            int size = is.available();
 
            byte[] buffer = new byte[size];
 
            is.read(buffer);
 
            is.close();
 
            json = new String(buffer, "UTF-8");
 
 
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
	

}
