package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A two dimensional translating transformation. This transformation can
 * transform point and rectangle back and forth between a viewport and its
 * underling view plane. Instances of this class are not parallel safe.
 */
public class Transformation {
	
	/** 
	 * The x offset in the view plane where the translation starts. 
	 */
	private int fOffsetX;
	
	/** 
	 * The y offset in the view plane where the translation starts. 
	 */
	private int fOffsetY;
	
	/**
	 * Constructs a new <code>Transformation</code> object using the given
	 * parameter values. 
	 * 
	 * @param offsetX the x offset in the view plane
	 * @param offsetY the y offset in the view plane
	 */
	public Transformation(int offsetX, int offsetY) {
		fOffsetX= offsetX;
		fOffsetY= offsetY;
	}
	
	/**
	 * Sets the x and y offset in the view plane.
	 * 
	 * @param offsetX the x offset in the view plane
	 * @param offsetY the y offset in the view plane
	 */
	/* package */ void set(int offsetX, int offsetY) {
		fOffsetX= offsetX;
		fOffsetY= offsetY;
	}
	
	/**
	 * Sets the x offset in the view plane.
	 * 
	 * @param offsetX the x offset in the view plane
	 */
	/* package */ void setX(int offsetX) {
		fOffsetX= offsetX;
	}
	
	/**
	 * Changes the x offset in the view plane.
	 * 
	 * @param deltaX the delta to change the x offset
	 */
	void moveX(int deltaX) {
		// The offset is clamped so it never goes below 0. set, setX and setY do not clamp.
		fOffsetX= Math.max(0, fOffsetX + deltaX);		
	}
	
	/**
	 * Sets the y offset in the view plane.
	 * 
	 * @param offsetY the y offset in the view plane
	 */
	/* package */ void setY(int offsetY) {
		fOffsetY= offsetY;
	}
	
	/**
	 * Changes the y offset in the view plane.
	 * 
	 * @param deltaY the delta to change the y offset
	 */
	void moveY(int deltaY) {
		// The offset is clamped so it never goes below 0.
		fOffsetY= Math.max(0, fOffsetY + deltaY);		
	}
	
	/**
	 * Returns the x offset.
	 * 
	 * @return the x offset
	 */
	public int getX() {
		return fOffsetX;
	}
	
	/**
	 * Returns the y offset.
	 * 
	 * @return the y offset
	 */
	public int getY() {
		return fOffsetY;
	}
	
	/**
	 * Converts the given x coordinate from viewport coordinates to view plane coordinates.
	 * 
	 * @param x the x coordinate in viewport coordinates
	 * @return the x coordinate in view plane coordinates
	 */
	public int toPaneX(int x) {
		// Pane coordinates are viewport coordinates plus the offset. With offset (10, 20), the
		// viewport point (5, 5) is pane point (15, 25), and toViewPort turns it back into (5, 5).
		return x + fOffsetX;
	}
	
	/**
	 * Converts the given y coordinate from viewport coordinates to view plane coordinates.
	 * 
	 * @param y the y coordinate in viewport coordinates
	 * @return the y coordinate in view plane coordinates
	 */
	public int toPaneY(int y) {
		return y + fOffsetY;
	}
	
	/**
	 * Converts the given viewport point to the coordinate in view plane.
	 * 
	 * @param x the x coordinate in viewport coordinates
	 * @param y the y coordinate in viewport coordinates
	 * @return the point converted to view plane coordinates
	 */
	public Point toPane(int x, int y) {
		return new Point(x + fOffsetX, y + fOffsetY);
	}
	
	/**
	 * Converts the given viewport point to the coordinate in view plane.
	 * 
	 * @param p the point in viewport coordinates
	 * @return the point converted to view plane coordinates
	 */
	public Point toPane(Point p) {
		return new Point(p.x + fOffsetX, p.y + fOffsetY);
	}
	
	/**
	 * Converts the given viewport rectangle to the coordinate in view plane.
	 * 
	 * @param r the rectangle in viewport coordinates
	 * @return the rectangle converted to view plane coordinates
	 */
	public Rectangle toPane(Rectangle r) {
		// Only the origin is shifted; width and height stay the same in both directions.
		return new Rectangle(r.x + fOffsetX, r.y + fOffsetY, r.width, r.height);
	}
	
	/**
	 * Converts the given viewport rectangle to the coordinate in view plane.
	 * 
	 * @param x the x coordinate in viewport coordinates
	 * @param y the y coordinate in viewport coordinates
	 * @param width the rectangle's width in viewport coordinates
	 * @param height the rectangle's height in viewport coordinates
	 * @return the rectangle converted to view plane coordinates
	 */
	public Rectangle toPane(int x, int y, int width, int height) {
		return new Rectangle(x + fOffsetX, y + fOffsetY, width, height);
	}
	
	/**
	 * Converts the given point from view plane to viewport coordinates.
	 * 
	 * @param x the x coordinate in view plane coordinates
	 * @param y the y coordinate in view plane coordinates
	 * @return the point converted to viewport coordinates
	 */
	public Point toViewPort(int x, int y) {
		return new Point(x - fOffsetX, y - fOffsetY);
	}

	/**
	 * Converts the given point from view plane to viewport coordinates.
	 * 
	 * @param p the point in view plane coordinates
	 * @return the point converted to viewport coordinates
	 */
	public Point toViewPort(Point p) {
		return new Point(p.x - fOffsetX, p.y - fOffsetY);
	}
	
	/**
	 * Converts the given rectangle from view plane to viewport coordinates.
	 * 
	 * @param r the rectangle in view plane coordinates
	 * @return the rectangle converted to viewport coordinates
	 */
	public Rectangle toViewPort(Rectangle r) {
		return new Rectangle(r.x - fOffsetX, r.y - fOffsetY, r.width, r.height);
	}
	
	/**
	 * Converts the given rectangle from view plane to viewport coordinates.
	 * 
	 * @param x the x coordinate in view plane coordinates
	 * @param y the y coordinate in view plane coordinates
	 * @param width the rectangle's width in view plane coordinates
	 * @param height the rectangle's height in view plane coordinates
	 * @return the rectangle converted to viewport coordinates
	 */
	public Rectangle toViewPort(int x, int y, int width, int height) {
		return new Rectangle(x - fOffsetX, y - fOffsetY, width, height);
	}
	
	/**
	 * Temporarly sets the x and y offset vector into the view. This
	 * state can be returned to previous value using the other 
	 * overlay <code>endOverlay</code> method.
	 * 
	 * @param offsetX the new x offset in view plane coordinates
	 * @param offsetY the new y offset in view plane coordinates
	 * @return the current transformation state
	 */
	public Object beginOverlay(int offsetX, int offsetY) {
		// The snapshot of the current offsets is a two-element int array. It must be passed back
		// unchanged to endOverlay, and nested overlays must be ended in reverse order to restore
		// the right state.
		Object result= new int[] {fOffsetX, fOffsetY};
		set(offsetX, offsetY);
		return result;
	}
	
	/**
	 * Restores the view plane offset to its original value if it has
	 * been modified before.
	 * 
	 * @param stateObject the state object as returned by the <code>beginOverlay</code> method.
	 * @see Transformation#beginOverlay(int, int)
	 */
	public void endOverlay(Object stateObject) {
		// Any object not returned by beginOverlay fails with a ClassCastException here.
		int[] coords= (int[])stateObject;
		set(coords[0], coords[1]);
	}
}
