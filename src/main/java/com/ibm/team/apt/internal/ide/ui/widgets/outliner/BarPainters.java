/*
 * Static helpers for painting bars: a filled triangular twistie pointing in one of four
 * directions, a calculation that places a box of given size inside bounds, and text drawing
 * clipped to bounds.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import com.ibm.team.apt.internal.ide.ui.util.GCState;

import java.util.EnumSet;
import java.util.Iterator;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class BarPainters {

	public enum Direction {
		Left,
		Top,
		Right,
		Bottom,
	}
	
	public enum Alignment {
		Top,
		Center,
		Bottom,
		Left,
		Right
	}
	
	/**
	 * The tip is at (startX,startY) and the base lies hotzoneDim away on the side opposite the
	 * direction, so the triangle is 2·hotzoneDim wide and hotzoneDim deep. Example: Left with d=5
	 * at (10,10) gives vertices (10,10), (15,15), (15,5).
	 */
	public static void paintTwistie(GC gc, Direction twistieDirection, int startX, int startY, int hotzoneDim) {
		switch (twistieDirection) {
		case Left:
			gc.fillPolygon(new int[] { startX, startY, startX + hotzoneDim, startY + hotzoneDim, startX + hotzoneDim, startY-hotzoneDim });
		break;
		case Top:
			gc.fillPolygon(new int[] { startX, startY, startX - hotzoneDim, startY + hotzoneDim, startX + hotzoneDim, startY+hotzoneDim });
		break;
		case Right:
			gc.fillPolygon(new int[] { startX, startY, startX - hotzoneDim, startY + hotzoneDim, startX - hotzoneDim, startY-hotzoneDim });
		break;
		case Bottom:
			gc.fillPolygon(new int[] { startX, startY, startX - hotzoneDim, startY - hotzoneDim, startX + hotzoneDim, startY-hotzoneDim });
		break;
		default:
		break;
		}
	}


	/**
	 * Each alignment sets dx and/or dy; the EnumSet iterates in declaration order, so later
	 * constants overwrite earlier ones whatever the argument order, and duplicates count once.
	 * Example: bounds (0,0,100,20), box 40x10, Bottom gives (30,10).
	 */
	public static Point align(Rectangle bounds, int width, int height, Alignment align1, Alignment... alignments) {
		int dx= 0;
		int dy= 0;
		EnumSet<Alignment> alignSet= EnumSet.of(align1, alignments);
		for (Iterator<Alignment> iterator= alignSet.iterator(); iterator.hasNext();) {
			switch (iterator.next()) {
			case Top:
				dx= (bounds.width - width) / 2;
				break;
			case Center:
				dx= (bounds.width - width) / 2;
				dy= (bounds.height - height) / 2;
				break;
			case Bottom:
				dx= (bounds.width - width) / 2;
				dy= bounds.height - height;
				break;
			case Left:
				dy= (bounds.height - height) / 2;
				break;
			case Right:
				dy= (bounds.height - height) / 2;
				dx= bounds.width - width;
				break;
			default:
				break;
			}
		}
		return new Point(bounds.x + dx, bounds.y + dy);		
	}

	/**
	 * Draw the text in the given bounds with the given gc
	 * at the given point.
	 * 
	 * @param gc
	 * @param bounds
	 * @param divisionString
	 * @param point
	 */
	public static void drawString(GC gc, Rectangle bounds, String divisionString, Point point) {
		// Clipping keeps the text inside bounds and the background is left transparent; the
		// finally block restores the GC state even if drawing throws.
		GCState state= GCState.save(gc, 32);
		try {
			gc.setClipping(bounds);
			gc.drawString(divisionString, point.x, point.y, true);
		} finally {
			state.restore();
		}
	}
	
	
}
