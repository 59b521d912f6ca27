/*
 * Draws a note with a folded bottom-right corner (the dogear) and word-wrapped text inside a
 * margin that keeps the text clear of the fold. paintFigure fills a five-point outline and, when
 * the border flag is set, hands the fold to a GradientPaint whose first runnable fills it with a
 * pattern and whose last runnable draws its two edges. setBackgroundColor derives the fold colour,
 * so it must run before a bordered fold is painted. Highlight and hover share one PaintHover,
 * which is set up for an inner pass and then an outer pass.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis.figures;

import com.ibm.team.internal.filesystem.ui.views.flowvis.gradient.GradientPaint;
import com.ibm.team.internal.filesystem.ui.views.flowvis.gradient.PaintRunnable;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.text.FlowPage;
import org.eclipse.draw2d.text.ParagraphTextLayout;
import org.eclipse.draw2d.text.TextFlow;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * A <code>NoteFigure</code> looks like a Post-It(R) note
 *
 */
public class NoteFigure extends Figure implements IHighlightableFigure {
	
	private TextFlow textFlow;
	private boolean border;
	private int dogear;
	private boolean highlight;
	private boolean hover;
	private GradientPaint gradient;
	private ResourceManager resourceManager;
	private Color dogearColor;
	private PaintHover paintHover;
	
	public NoteFigure(ResourceManager resourceManager){
		this.resourceManager = resourceManager;

		dogear = 16;

		// Margin of dogear+2 = 18 pixels on every side, so wrapped text never runs under the
		// folded corner.
		MarginBorder marginBorder = new MarginBorder(dogear+2);
		setBorder(marginBorder);
		
		FlowPage flowPage = new FlowPage();
		textFlow = new TextFlow();
		textFlow.setLayoutManager(new ParagraphTextLayout(textFlow, ParagraphTextLayout.WORD_WRAP_SOFT));
		flowPage.add(textFlow);
		setLayoutManager(new StackLayout());
		add(flowPage);
		
		paintHover = new PaintHover(resourceManager, 2);
		
		gradient = new GradientPaint(new PaintRunnable(){
			public void paint(Graphics g) {
				Rectangle b = getBounds();
				// The pattern runs across the fold's bounding square, from dogearColor to the
				// foreground colour; the triangle below spans from (right-19, bottom-19) to 2
				// pixels short of the bounds on each axis.
				g.setBackgroundPattern(new Pattern(Display.getCurrent(),b.right() - dogear - 3, b.bottom() - dogear -3, b.right() - 3, b.bottom() - 3, dogearColor, getForegroundColor()));
				g.fillPolygon(new int[]{b.right() - dogear - 3, b.bottom() - dogear -3,b.right() - 2, b.bottom() - dogear -3, b.right() - dogear - 3, b.bottom() - 2});
			}
		}, null, 
		
		new PaintRunnable(){
			public void paint(Graphics g) {
				Rectangle b = getBounds();
				// Runs with or without a gradient, because the safe runnable passed above is null;
				// the two lines trace the fold's top and left edges.
				g.drawLine(b.right() - dogear - 3, b.bottom() - dogear -3,b.right() - 3, b.bottom() - dogear -3);
				g.drawLine(b.right() - dogear - 3, b.bottom() - dogear -3,b.right() - dogear - 3, b.bottom() - 3);
			}
		});
	}
	
	public void setOpaqueBorder(boolean border) {
		this.border = border;
		repaint();
	}
	
	public void setText(String text){
		textFlow.setText(text);
	}
	
	public String getText(){
		return textFlow.getText();
	}
	
	public void setFont(Font f){
		textFlow.setFont(f);
	}
	
	public void setFontColor(Color fg){
		textFlow.setForegroundColor(fg);
	}
	
	protected void paintBorder(Graphics graphics) {
		if (border) {
			// Opaque notes outline the cut-corner polygon; transparent ones draw a plain rectangle
			// inset 3 pixels per side, like the polygon.
			if (isOpaque()){
				graphics.drawPolygon(getOutline());
			} else {
				Rectangle b = getBounds().getCopy();
				graphics.drawRectangle(b.x + 3, b.y + 3, b.width - 6, b.height - 6);
			}
		}
	}
	
	protected void paintFigure(Graphics graphics) { 
		if (isOpaque()){
			PointList points = getOutline(); 
			// fillPolygon uses the background colour, and the fold shading is added only when the
			// border flag is set.
			graphics.fillPolygon(points); 
			if (border) {
				gradient.paint(graphics);
			}
		}

		Rectangle b = getBounds();
		// paint the selection rectangle
		if (isHighlighted() || isHover()) {
			// Inner pass: setSelected picks highlight colours over hover colours; the outer pass
			// below reuses that choice without setting it again.
			paintHover.setBounds(getBounds());
			paintHover.setInside(true);
			Rectangle inside = paintHover.getRectangle();	
			paintHover.setSelected(isHighlighted());
			Color c = paintHover.getColor();
			if (isOpaque()){
				int corner = 2;
				int diagonalOffset = 1;
				// The corner values 2 and 4 match what PaintHover.getCorner gives for a corner of
				// 2 in its inner and outer modes.
				paintOutline(graphics, b, inside, c, corner, diagonalOffset);
			} else {
				paintHover.paint(graphics);
			}
		}		
		if (isHighlighted() || isHover()) {
			paintHover.setInside(false);
			Rectangle outside = paintHover.getRectangle();
			Color c = paintHover.getColor();
			if (isOpaque()){
				int corner = 4;
				int diagonalOffset = 2;
				paintOutline(graphics, b, outside, c, corner, diagonalOffset);
			} else {
				paintHover.paint(graphics);
			}
		}		
	}
	
	private void paintOutline(Graphics graphics, Rectangle b, Rectangle r, Color c, int corner, int diagonalOffset) {
		// top side
		graphics.setLineWidth((int)graphics.getAbsoluteScale());
		graphics.setForegroundColor(c);
		// This clip hides the bottom 18-pixel band and the next one hides the right 18-pixel band,
		// so together the rounded rectangle shows everywhere except the square under the fold;
		// restoreState clears each clip before the next pass.
		graphics.setClip(new Rectangle(b.x, b.y, b.width, b.height - dogear - 2));
		graphics.drawRoundRectangle(r, corner, corner);
		graphics.restoreState();
		// left side
		graphics.setLineWidth((int)graphics.getAbsoluteScale());
		graphics.setForegroundColor(c);
		graphics.setClip(new Rectangle(b.x, b.y, b.width - dogear - 2, b.height));
		graphics.drawRoundRectangle(r, corner, corner);
		graphics.restoreState();
		// dogear
		graphics.setLineWidth((int)graphics.getAbsoluteScale());
		graphics.setForegroundColor(c);
		// A diagonal across the fold closes the outline where the clipped rectangle was hidden.
		graphics.drawLine(r.right(),r.bottom() - dogear - diagonalOffset,r.right() - dogear - diagonalOffset,r.bottom());
		graphics.restoreState();
	}
	
	private PointList getOutline(){ 
		PointList points = new PointList(); 
		Rectangle b = getBounds().getCopy(); 
		// Example: bounds (0,0,100,60) inset to (3,3,94,54) give the points (3,3), (97,3),
		// (97,41), (81,57) and (3,57), cutting the bottom-right corner by 16 pixels.
		b.x+=3; 
		b.y+=3; 
		b.width-=6; 
		b.height-=6; 
		points.addPoint(b.x, b.y); 
		points.addPoint(b.right(), b.y); 
		points.addPoint(b.right(), b.bottom() - dogear); 
		points.addPoint(b.right() - dogear, b.bottom()); 
		points.addPoint(b.x, b.bottom()); 
		return points; 
	}
	
	public boolean isHighlighted() {
		return highlight;
	}
	
	public void setHighlight(boolean highlight) {
		this.highlight = highlight;
		repaint();
	}
	
	public void setBackgroundColor(Color bg) {
		super.setBackgroundColor(bg);
		int red = bg.getRed();
		int blue = bg.getBlue();
		int green = bg.getGreen();
		// Quarters the smallest channel, so the fold is a deeper shade of the note colour; e.g.
		// (255,255,128) becomes (255,255,32).
		if (red < blue) {
			if (green < red) {
				green >>= 2;
			} else {
				red >>= 2;
			}
		} else {
			if (green < blue) {
				green >>= 2;
			} else {
				blue >>= 2;
			}
		}
		dogearColor = resourceManager.createColor(new RGB(red, green, blue));
	}

	public boolean isHover() {
		return hover;
	}

	public void setHover(boolean hover) {
		this.hover = hover;
		repaint();
	}
}
