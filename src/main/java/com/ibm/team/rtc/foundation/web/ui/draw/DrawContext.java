package com.ibm.team.rtc.foundation.web.ui.draw;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Inline;

/**
 * Draws lines and shapes as absolutely placed divs under one surface element. It tracks a current
 * point, a color and a line style, and drops or trims anything at or past clipX horizontally.
 */
public class DrawContext extends DojoObject {

	public enum Shape {
		ArrowRight("arrowRight") {
			@Override
			void style(CSS2Properties.CSS2Attrs style, int size, String color) {
				// For size 10, p is 5. The top and bottom borders are 5px transparent and the left
				// border is 6px colored, which gives a right-pointing triangle 10px tall and 6px
				// wide.
				int p = size/2;
				style.borderTop = style.borderBottom = px(p)+" solid transparent";
				style.borderLeft = px(p+1)+" solid "+color;
				style.borderRight = "0";
			}
		};

		final String fClassName;

		private Shape(String className) {
			fClassName = className;
		}

		/**
		 * By default a shape adds no inline style and relies on its class name alone.
		 */
		void style(CSS2Properties.CSS2Attrs style, int size, String color) {

		}
	}
	
	private HTMLElement fTargetElement;
	private String fColor = "black";
	private String fLineStyle = "solid";
	private int fX = 0;
	private int fY = 0;
	private int fClipX = 99999;

	public DrawContext(HTMLElement surface, int clipX) {
		fTargetElement = surface;
		fClipX = clipX;
		dojo.addClass(fTargetElement, "renderRoot");
	}
	
	/**
	 * set the color for the next drawing operations
	 * @param color
	 */
	public void color(String color) {
		fColor = color;
	}
	
	public void lineStyle(String lineStyle) {
		fLineStyle = lineStyle;
	}

	/**
	 * set the drawing point to a new position
	 * @param x
	 * @param y
	 */
	public void move(int x, int y) {
		fX = x;
		fY = y;
	}
	
	/**
	 * draw a line from current point either horizontally or vertically in the specified length. Current point
	 * will be moved to the end of the line afterwards
	 * @param length
	 * @param horizontal
	 */
	public void drawLine(int length, boolean horizontal) {
		String classNames = "e l ";
		int x = fX;
		int y = fY;
		
		// The current point moves by the signed length before the length is normalized, so a
		// negative length moves it back.
		if (horizontal)
			fX += length;
		else
			fY += length;
		
		// A negative length starts the div at the far end and uses the absolute length. For
		// example, x=50 with length -20 gives x=30, length 20, and the current point ends at 30.
		if (length < 0) {
			if (horizontal)
				x += length;
			else
				y += length;
			length *= -1;
		}
		
		// Only x is clipped. A line starting at or past clipX is not drawn, but the current point
		// has already moved.
		if (x >= fClipX)
			return;
		// A horizontal line crossing 0 is trimmed to start at 0: x=-5 with length 20 gives x=0,
		// length 15. Vertical lines left of 0, and horizontal lines ending before 0, are dropped.
		if (x < 0)
			if (horizontal && x + length >=0) {
				length += x;
				x = 0;
			} else {
				return;
			}
		
		// Trims the right end to clipX: x=90, length 20 and clipX 100 give length 10.
		if (horizontal && x + length > fClipX)
			length = fClipX - x;
				
		CSS2Properties.CSS2Attrs style = new CSS2Properties.CSS2Attrs().left(px(x)).top(px(y)).borderColor(fColor).borderStyle(fLineStyle);
		if (horizontal) {
			classNames += 'h';
			style.width = px(length);
		} else {
			classNames += 'v';
			style.height = px(length);
		}
		
		// The class ends up as "e l h" or "e l v".
		dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(classNames).style(style), fTargetElement);
	}

	
	/**
	 * draw a shape centered at the current point, does not move current point afterwards
	 * @param shape
	 * @param size
	 */
	public void drawShape(Shape shape, int size) {
		// The shape is dropped whole unless the current x lies in [0, clipX); it is never partly
		// clipped.
		if (fX < 0 || fX >= fClipX)
			return;
		
		// Only the vertical axis is centered, with top at fY - size/2. Left is fX itself.
		CSS2Properties.CSS2Attrs style = new CSS2Properties.CSS2Attrs().left(px(fX)).top(px(fY-size/2));
		shape.style(style, size, fColor);
		dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("e s "+shape.fClassName).style(style), fTargetElement);		
	}
	
	/**
	 * Inlined as a script expression, so px(5) yields "5px".
	 */
	@Inline("(${length}) + \"px\"")
	private static native String px(int length);
	
}
