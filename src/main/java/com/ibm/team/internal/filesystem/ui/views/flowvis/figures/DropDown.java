/*
 * Places a supplied figure and a small down-arrow button side by side, and tracks a three-value
 * mouse state. Mouse entry sets HOVER, or ARMED when button 1 is reported, and exit returns to
 * INITIAL. Any state other than INITIAL draws a rounded outline with a divider before the arrow.
 * ARMED also moves the content by changing the margins.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Rectangle;

public class DropDown extends Figure {

	private IFigure down;
	private IFigure left;

	private int state;
	public final static int INITIAL=0;
	public final static int HOVER=1;
	public final static int ARMED=2;

	public DropDown(IFigure left) {
		ToolbarLayout l= new ToolbarLayout(true);
		l.setStretchMinorAxis(true);
		l.setSpacing(2);
		setLayoutManager(l);
		this.left=left;
		down= new Figure() {
			protected void paintFigure(Graphics graphics) {
				graphics.setBackgroundColor(ColorConstants.black);
				// Centers a triangle six wide and three tall in the button; for bounds 12 by 4 at
				// the origin, x is 3 and y is 0.
				int x= getBounds().x+(getBounds().width-6)/2;
				int y= getBounds().y+(getBounds().height-4)/2;
				graphics.fillPolygon(new int[] {x, y, x+6, y, x+3, y+3});
				super.paintFigure(graphics);				
			}		
		};
		down.setBackgroundColor(ColorConstants.black);
		down.setBounds(new Rectangle(0,0,12,4));
		add(left);
		add(down);
		addMouseMotionListener(new MouseMotionListener() {
			public void mouseDragged(MouseEvent me) {
			}
			public void mouseEntered(MouseEvent me) {
				if (me.button==1)
					setState(ARMED);
				else
					setState(HOVER);
			}
			public void mouseExited(MouseEvent me) {
				setState(INITIAL);
			}
			public void mouseHover(MouseEvent me) {
			}
			public void mouseMoved(MouseEvent me) {
			}
		});
		setState(INITIAL);
	}

	protected void paintFigure(Graphics graphics) {
		// Nothing is drawn for INITIAL; the divider runs along the arrow button's left edge,
		// between the two children.
		if (state!=INITIAL) {
			Rectangle b= getBounds().getCopy();
			b.shrink(1, 1);
			graphics.drawRoundRectangle(b, 3, 3);
			int x= down.getBounds().x;
			graphics.drawLine(x, b.y, x, b.bottom());
		}
	}

	public IFigure getLeftFigure() {
		return left;
	}

	public IFigure getDownButton() {
		return down;
	}
	
	public int getState() {
		return state;
	}
	
	/**
	 * ARMED uses margins 4,3,2,0 in place of 3,2,3,1, which keeps the total size but moves the
	 * content one pixel down and right so it looks pressed.
	 */
	public void setState(int state) {
		this.state=state;
		if (state==ARMED)
			setBorder(new MarginBorder(4,3,2,0));
		else
			setBorder(new MarginBorder(3,2,3,1));
	}

}
