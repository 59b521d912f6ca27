/*
 * Gadget that lays out an even number of children in a grid of four columns, or two columns when
 * the width hint is too small. Every second column is widened or narrowed to match the width hint.
 * Enabling the box passes the state on to each child.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.ide.ui.common.gadgets.GStatusLineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.CompositeGadget;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Gadget;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.graphics.Point;

public class GColumnBox extends CompositeGadget {

	private boolean fEnabled;
	
	private int fHorizontalSpacing= 2;
	private int fVerticalSpacing= 2;

	protected GColumnBox(CompositeGadget parent) {
		super(parent);
	}

	public boolean isEnabled() {
		return fEnabled;
	}
	
	public void setEnabled(boolean enabled) {
		fEnabled= enabled;
		
		for(Gadget child : fChildren) {
			// Each child is cast to GStatusLineItem, so any other child type throws
			// ClassCastException here.
			GStatusLineItem item= (GStatusLineItem) child;
			item.setEnabled(enabled);
		}
	}

	/**
	 * @param horizontalSpacing
	 */
	public void setHorizontalSpacing(int horizontalSpacing) {
		fHorizontalSpacing= horizontalSpacing;
	}

	/**
	 * @param verticalSpacing
	 */
	public void setVerticalSpacing(int verticalSpacing) {
		fVerticalSpacing= verticalSpacing;
	}

	@Override
	public int computeMinimalWidth() {
		verifyChildCount();
		
		// The minimal width is the two-column width, which is also the layout's fallback.
		return computeCompleteWidth(computeColumnWidths(true));
	}

	@Override
	protected Point arrangeContent(int x, int y, int wHint, int hHint) {
		verifyChildCount();
		
		int[] columnWidths= computeColumnWidths(false);
		int completeWidth= computeCompleteWidth(columnWidths);
		
		if(wHint != -1) {
			if(wHint < completeWidth) {
				// fall back to two columns
				columnWidths= computeColumnWidths(true);
				completeWidth= computeCompleteWidth(columnWidths);
			}
		}
		
		if(wHint != -1) {
			// widen every second column to fill the available width:
			int correction= 2*(wHint-completeWidth) / columnWidths.length;
			for(int i= 1; i < columnWidths.length; i+= 2) {
				columnWidths[i]+= correction;
				completeWidth+= correction;
			}
			
		}
		
		int currentY= y;
		int rowHeight= 0;
		int currentX= x;

		for(int i= 0; i < fChildren.length; i++) {
			int column= i % columnWidths.length;
			if(column == 0) {
				// Adds the spacing before the first row as well; the returned height subtracts it
				// again.
				currentY+= rowHeight + fVerticalSpacing;
				currentX= x;
			}
			
			final int columnWidth= columnWidths[column];

			final Gadget child= fChildren[i];
			child.layout(currentX, currentY, columnWidth, -1);
			rowHeight= max(child.getHeight(), rowHeight);
			currentX+= columnWidth + fHorizontalSpacing;
		}
		
		// Example: rows of height 10 and 12 with spacing 2 start at y+2 and y+14, so the height is
		// 14 + 12 - 2 = 24.
		return new Point(completeWidth, max(currentY - y + rowHeight - fVerticalSpacing, 0));
	}

	private int[] computeColumnWidths(boolean singleColumn) {
		verifyChildCount();
		
		int columnCount= singleColumn ? 2 : 4 ;
		final int[] result= new int[columnCount];
		// Child i goes in column i % columnCount. For example, six children in four columns give
		// two rows, and out-of-range slots are skipped.
		final int rows= (int) Math.ceil((double) fChildren.length / columnCount);

		for(int i= 0; i < columnCount; i++) {
			int columnWidth= 0;
			
			for(int j= 0; j < rows; j++) {
				if(j * columnCount + i < fChildren.length) {
					final Gadget element= fChildren[j * columnCount + i];
					columnWidth= max(element.computeMinimalWidth(), columnWidth);
				}
			}
			
			result[i]= columnWidth;
		}

		return result;
	}
	
	private int computeCompleteWidth(int[] columnWidths) {
		int result= 0;
		for(int columnWidth : columnWidths) {
			result+= columnWidth + fHorizontalSpacing;
		}
		
		// Leaves out the spacing after the last column. With no columns the result is 0.
		return max(result - fHorizontalSpacing, 0);
	}

	private void verifyChildCount() {
		// Both layouts need an even child count; an odd count fails the Assert.
		Assert.isTrue(fChildren.length % 2 == 0);
	}
}
