package com.belmebex.photocollagetest.collage;

import java.util.ArrayList;

/**
 * One part of a predefined collage as CollageJSONParser reads it. x, y, width and height are
 * fractions of the collage width; tx, ty, tw and th are the padding coefficients that CollagePart
 * applies when the parts shrink; the points are fractions of the part's own size.
 */
public class CollagePartObject {

	private float x, y, width, height, tx, ty, tw, th;
	private boolean isRect;
	private ArrayList<Point> points;

	public CollagePartObject(float x, float y, float width, float height, float tx, float ty,
			float tw, float th, boolean isRect, ArrayList<Point> points) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.tx = tx;
		this.ty = ty;
		this.tw = tw;
		this.th = th;
		this.isRect = isRect;
		this.points = points;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public float getTx() {
		return tx;
	}

	public float getTy() {
		return ty;
	}

	public float getTw() {
		return tw;
	}

	public float getTh() {
		return th;
	}

	public boolean isRect() {
		return isRect;
	}

	public ArrayList<Point> getPoints() {
		return points;
	}

	public static class Point {

		private float x, y;

		public Point(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}
	}
}
