/*
 * Draws a horizontal load bar for one load item on a canvas, with a short hours label to its left
 * and a short estimate label to its right when they fit. The constructor wires up a paint handler
 * and the tooltip, dispose, focus, traversal and accessibility listeners. All of them read the
 * item stored by setInput, and painting draws nothing while that item is null. Painting and
 * computeSize share one TextLayout for measuring, and the dispose listener releases it.
 * computeSize reserves twice the label widths plus six paddings, the same form as the paint
 * handler's test for placing labels beside the bar.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.teamload.AbstractLoadItem;
import com.ibm.team.apt.internal.client.teamload.LoadItems;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.BarPainters;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.BarResources;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.LoadBarPainter;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.TextStyleRange;
import com.ibm.team.jface.DoubleBufferPainter;
import com.ibm.team.jface.tooltip.TooltipSupport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Shows the load of an {@link AbstractLoadItem} as a bar, together with
 * labels for the hours and the estimate when there is enough room.
 */
public final class IterationPlanLoadBar extends Canvas {
    
    private BarResources fResources;
    private LoadBarPainter fBarPainter;
    private TextLayout fTextLayout;
    /**
     * Gap in pixels that divide places on each side of every slot; a quarter of UI.height of the
     * control's font, fixed at construction.
     */
    private int fXPadding;
    /**
     * True while the control has keyboard focus; set by the focus listener and read by the paint
     * handler to draw a focus rectangle.
     */
    private boolean fFocus;
    /**
     * Item being shown; while it is null, painting draws nothing, the tooltip element is null and
     * the accessible name is the default message.
     */
    private AbstractLoadItem fInput;
    
	public IterationPlanLoadBar(Composite parent, int style, final int horizontalAlignment) {
		// SWT.NO_BACKGROUND is added to the caller's style, so the platform does not clear the
		// background before painting.
		super(parent, style | SWT.NO_BACKGROUND);
		fResources= new BarResources(this);
		fBarPainter= new LoadBarPainter(fResources);
		fTextLayout= new TextLayout(parent.getDisplay());
		fXPadding= UI.height(getFont()) / 4;
		
		new DoubleBufferPainter(this) {
			@Override
			public void doPaint(PaintEvent e) {
				if (fInput == null)
					return;
				e.gc.setAdvanced(true);
				Rectangle clientArea= getClientArea();
				// Restores default ascent, descent and alignment and turns off wrapping (width -1)
				// on the shared layout, because computeSize and earlier paints leave their own
				// text and settings on it.
				fTextLayout.setAscent(-1);
				fTextLayout.setDescent(-1);
				fTextLayout.setWidth(-1);
				fTextLayout.setText(""); //$NON-NLS-1$
				fTextLayout.setAlignment(SWT.LEFT);
				// Measuring with the GC's font makes the label extents match the text that is
				// drawn.
				fTextLayout.setFont(e.gc.getFont());
				String textHours= LoadItems.getTextHoursShort(fInput);
				fTextLayout.setText(textHours);
				Rectangle extentHourLabel= fTextLayout.getBounds();
				String textEstimate= LoadItems.getTextEstimateShort(fInput);
				fTextLayout.setText(textEstimate);
				Rectangle extentQualityLabel= fTextLayout.getBounds();

				int barWidth= 0;
				// A non-null message replaces both labels, and only the bar is painted.
				String message= LoadItems.getMessage(fInput) != null ? LoadItems.getMessage(fInput).getMessage() : null;
				// Right alignment cuts the area down to its right-most part: twice the message
				// width plus two paddings, or, without a message, 44 average message-font
				// characters plus six paddings. Example without a message: width 400, average
				// character 6 and padding 3 give barWidth 132 and a need of 264 + 18 = 282, so x
				// moves by 118 and the width becomes 282. An area that is already narrower is left
				// unchanged.
				if ((horizontalAlignment & SWT.RIGHT) != 0) {
				    int xOffset= 0;
				    int totalXPadding= 0;
				    if (message != null) {
				        totalXPadding= 2 * fXPadding;
				        xOffset= e.gc.stringExtent(message).x * 2;
				        barWidth= xOffset;
				    } else {
				        totalXPadding= 6 * fXPadding;
				        barWidth= fResources.getMessageFontMetrics().getAverageCharWidth() * 22;
				        xOffset= barWidth * 2;
				    }
				    xOffset = xOffset + totalXPadding;
				    xOffset= clientArea.width - xOffset;
				    xOffset= Math.max(0, xOffset);
				    clientArea.x+= xOffset;
				    clientArea.width-= xOffset;
				}
				if (message != null) {
				    // bounds is the whole area less one padding on each side; narrowing clientArea
				    // afterwards only changes the focus rectangle drawn at the end.
				    Rectangle bounds= divide(clientArea, new int[] { -1 }, fXPadding)[0];
	                if (clientArea.width > barWidth) {
	                    int delta= clientArea.width - barWidth;
	                    clientArea.x+= delta;
	                    clientArea.width-= delta;
	                }                    
				    fBarPainter.paint(e.gc, bounds, fInput);
				} else {
	                // The labels fit only if their total width is at most half the width left
	                // after six paddings. Otherwise the bar alone is painted, in the right-most
	                // barWidth pixels when the area is wider than that.
	                if (extentQualityLabel.width + extentHourLabel.width > (clientArea.width - 6 * fXPadding) *  0.5f) {
		                if (clientArea.width > barWidth) {
		                    int delta= clientArea.width - barWidth;
		                    clientArea.x+= delta;
		                    clientArea.width-= delta;
		                }                    
	                    fBarPainter.paint(e.gc, clientArea, fInput);
	                } else {
		                // Three slots: hours label, flexible bar and estimate label, each label
		                // slot exactly as wide as its measured text.
		                Rectangle[] rectangles = divide(clientArea, new int[] { extentHourLabel.width, -1, extentQualityLabel.width }, fXPadding);
		                // The layout last held the estimate text, so the hours text is set again
		                // before its colour ranges are added.
		                fTextLayout.setText(textHours);
		                TextStyleRange[] styleRanges = getTextStyleRanges(textHours);
		                if (styleRanges != null) {
							for (TextStyleRange range : styleRanges) {
								range.addTo(fTextLayout);
							}
						}
		                // Hours go through the TextLayout so their colour ranges apply; the
		                // estimate is drawn transparently with drawString.
		                Point point = BarPainters.align(rectangles[0], extentHourLabel.width, extentHourLabel.height, BarPainters.Alignment.Center);
		                fTextLayout.draw(e.gc, point.x, point.y);
		                fBarPainter.paint(e.gc, rectangles[1], fInput);
		                
		                point = BarPainters.align(rectangles[2], extentQualityLabel.width, extentQualityLabel.height, BarPainters.Alignment.Center);
		                e.gc.drawString(textEstimate, point.x, point.y, true);
	                }
                }
                if (fFocus)
                    e.gc.drawFocus(clientArea.x, clientArea.y, clientArea.width, clientArea.height);
			}

            // Splits bounds horizontally into one slot per entry of widths, with xPadding on both
            // sides of each slot. A -1 entry marks a flexible slot that shares, by integer
            // division, whatever is left after all paddings and fixed widths; that share goes
            // negative when they exceed bounds. Example: x 0, width 200, widths {40, -1, 30} and
            // padding 3 leave 200 - 18 - 70 = 112, giving slots at x 3, 49 and 167 with widths 40,
            // 112 and 30.
            private Rectangle[] divide(Rectangle bounds, int[] widths, int xPadding) {
                Rectangle[] result= new Rectangle[widths.length];
                int remainingWidth= bounds.width;
                int nDefaultWidth= 0;
                for (int i= 0; i < widths.length; i++) {
                    int width= widths[i];
                    remainingWidth-= 2 * xPadding;
                    if (width != -1)
                        remainingWidth-= Math.max(0, width);
                    else
                        nDefaultWidth++;
                    // x is set by the final loop; every slot keeps the full height of bounds.
                    result[i]= new Rectangle(-1, bounds.y, width, bounds.height);
                }
                if (nDefaultWidth > 0) {
                    for (Rectangle rect : result) {
						if (rect.width == -1) {
							rect.width= remainingWidth / nDefaultWidth;
						}
					}
                }
           
                int currentX= bounds.x;
                for (Rectangle rect : result) {
					currentX+= xPadding;
					rect.x= currentX;
					currentX+= rect.width + xPadding;
				}
                return result;
            }
            
            // Colours the hours text after its last '|', red when the item is overbooked and green
            // otherwise. The range leaves out the character just before the last 'h', or the last
            // character when there is no 'h'. Example: '|' at 3 and 'h' at 9 give a range starting
            // at 4 of length 4. Returns null when there is no '|', and the caller checks for that.
            private TextStyleRange[] getTextStyleRanges(String textHours) {
                int s1= textHours.lastIndexOf('|');
                int e1= textHours.lastIndexOf('h');
                if (e1 == -1)
                    e1= textHours.length();
                if (s1 != -1) {
                    Color textColor= LoadItems.isOverbooked(fInput) ? fBarPainter.getBarResources().getRed() : fBarPainter.getBarResources().getGreen();
                    TextStyleRange[] ranges= { new TextStyleRange(s1 + 1, Math.max(0, e1 - s1 - 2), new TextStyle(null, textColor, null)) };
                    return ranges;
                }
                return null;
            }
		};
		
		// The tooltip element is the current item wherever the pointer is.
		new TooltipSupport(this, true, false) {
            @Override
            public Object getElement(Control control, int x, int y) {
		        return fInput;
            }
		};

		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// The layout was created by this control, so it is released together with it.
				fTextLayout.dispose();
			}
		});
		
		addKeyListener(new KeyAdapter() {
		    // doing nothing
		});
		// Focus changes trigger a repaint so the focus rectangle appears or disappears.
		addFocusListener(new FocusAdapter() {
			@Override
            public void focusGained(FocusEvent e) {
				fFocus= true;
				redraw();
			}

			@Override
            public void focusLost(FocusEvent e) {				
				fFocus= false;
				redraw();
			}
		});
		// Setting doit lets escape, return, tab and page traversals go ahead instead of being
		// cancelled by the canvas; other traversals keep their default.
		addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				switch (e.detail) {
				case SWT.TRAVERSE_ESCAPE:
				case SWT.TRAVERSE_RETURN:
				case SWT.TRAVERSE_TAB_PREVIOUS:
				case SWT.TRAVERSE_TAB_NEXT:
				case SWT.TRAVERSE_PAGE_PREVIOUS:
				case SWT.TRAVERSE_PAGE_NEXT:
					e.doit = true;
					break;
				}
			}
		});
		
		getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
            public void getName(AccessibleEvent e) {
				// Screen readers get the full hours text, not the short one that is painted.
				if (fInput != null)
					e.result = LoadItems.getTextHours(fInput);
				else
					e.result= Messages.IterationPlanLoadBar_ACCESSIBLE_DEFAULT; 
			}
		});
	}
	
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
	    int width= wHint;
		int height= computeMinimalHeight();
		
		if (fInput != null) {
		    boolean msg= LoadItems.getMessage(fInput) != null;
		    width= 0;
		    if (msg) {
		        fTextLayout.setText(LoadItems.getMessage(fInput).getMessage());
		        width= Math.max(fTextLayout.getBounds().width, height * 12);
		    } else {
		        fTextLayout.setText(LoadItems.getTextHours(fInput));
		        width+=  fTextLayout.getBounds().width;
		        fTextLayout.setText(LoadItems.getTextEstimate(fInput));
		        width+=  fTextLayout.getBounds().width;
		        width= width * 2;
		        width= width + 6 * fXPadding;
		    }
		    
		}

		if (wHint != SWT.DEFAULT)
			width= wHint;
		if (hHint != SWT.DEFAULT)
			height= hHint;
		
		return new Point(width, height);
	}
	
	/**
	 * Only repaints; the control's size is not recomputed here.
	 */
	public void setInput(AbstractLoadItem input) {
	    fInput= input;
	    redraw();
	}
	
	/**
	 * Delegates to the bar painter; computeSize uses it as the default height.
	 */
	public int computeMinimalHeight() {
		return fBarPainter.computeMinimalHeight();
	}
	
	public int computeTrimHeight(int height) {
		return fBarPainter.computeTrimHeight(height);
	}
}
