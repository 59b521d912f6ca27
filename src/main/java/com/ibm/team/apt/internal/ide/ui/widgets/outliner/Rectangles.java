/*
 * Static helpers that copy, compare, overwrite, move and resize SWT Rectangles field by field.
 * Only create allocates; the assign, move and resize helpers change their rectangle argument in
 * place.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class Rectangles {
	
	/**
	 * Returns a new, independent rectangle; a null argument throws NullPointerException.
	 */
	public static Rectangle create(Rectangle rect) {
		return new Rectangle(rect.x, rect.y, rect.width, rect.height);
	}

	/**
	 * Compares all four fields and returns false at the first mismatch.
	 */
	public static boolean equals(Rectangle rect, int x, int y, int width, int height) {
		if (rect.x != x) 
			return false;
		if (rect.y != y) 
			return false;
		if (rect.width != width) 
			return false;
		if (rect.height != height) 
			return false;
		return true;
	}
	
	public static boolean equals(Rectangle left, Rectangle right) {
		if (left.x != right.x) 
			return false;
		if (left.y != right.y) 
			return false;
		if (left.width != right.width) 
			return false;
		if (left.height != right.height) 
			return false;
		return true;
	}

	public static void assign(Rectangle dest, int x, int y, int width, int height) {
		dest.x= x;
		dest.y= y;
		dest.width= width;
		dest.height= height;
	}
	
	public static void assign(Rectangle dest, Rectangle source) {
		dest.x= source.x;
		dest.y= source.y;
		dest.width= source.width;
		dest.height= source.height;
	}

	/**
	 * Offsets x and y by the given amounts; width and height stay the same.
	 */
	public static void move(Rectangle rect, int x, int y) {
		rect.x += x;
		rect.y += y;
	}
	
	public static void move(Rectangle rect, Point delta) {
		rect.x += delta.x;
		rect.y += delta.y;
	}
	
	/**
	 * Deltas may be negative and nothing clamps them, so width or height can drop below zero.
	 */
	public static void resize(Rectangle rect, int deltaWidth, int deltaHeight) {
		rect.width += deltaWidth;
		rect.height += deltaHeight;
	}
	
	public static void resize(Rectangle rect, Point delta) {
		rect.width += delta.x;
		rect.height += delta.y;
	}
	
}
