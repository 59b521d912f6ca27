/*
 * Shows one wrapping text message as a row in the My Work outline. The inner content class reads
 * the outer gadget's message, builds a single label from it, centers that label when the row is
 * wider, and returns the message as its element. Double-clicking the row toggles its outline
 * item's expansion, and no selection is painted.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.ide.ui.common.MessageElement;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.ContentOutlineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GLabel;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNode;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNodeContent;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.IEventHandler;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Insets;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineResources;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Rectangles;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A gadget that shows a message in the My Work outline.
 * 
 */
public class MyWorkMessageGadget extends GTreeNode<GTreeNodeContent> {
	/**
	 * Read by the inner content class through the outer instance, so it must be set before that
	 * content is created.
	 */
	private final MessageElement fMessage;
	
	public MyWorkMessageGadget(ContentOutlineItem item, MessageElement message) {
		super(item, 0);
		fMessage = message;
		// Must come after fMessage is assigned, because the content constructor reads the message
		// to build its label.
		setContent(new MyWorkMessageContent(this));
	}
	
	@Override
	protected void handleMouseDoubleClick(IEventHandler receiver,
			MouseEvent e) {
		// Assumes the row belongs to a MyWorkOutlineItem; any other item type fails with
		// ClassCastException.
		MyWorkOutlineItem outlineItem = (MyWorkOutlineItem) getOutlineItem();
		outlineItem.setExpanded(!outlineItem.getExpanded(),true);
	}
	
	@Override
	protected void paintSelection(GC gc, OutlineResources resources) {
		// this gadget is not selectable
	}
			
	public class MyWorkMessageContent extends GTreeNodeContent {
		GLabel fMessageLabel;
		private Insets fInsets;
		
		public MyWorkMessageContent(GTreeNode parent) {
			super(parent);
			MyWorkResources timelineResources = getTimelineResources();
			fMessageLabel = new GLabel(this, fMessage.getMessage(), SWT.WRAP);
			fMessageLabel.setColor(timelineResources.getGroupStatusColor());
			fMessageLabel.setFont(timelineResources.getGroupStatusFont());
			fInsets = new Insets(2, 4, 2, 4);
		}

		@Override
		public int computeMinimalWidth() {
			return fMessageLabel.computeMinimalWidth();
		}

		@Override
		protected Point arrangeContent(int x, int y, int wHint, int hHint) {
			fMessageLabel.layout(x, y, -1, -1);
			if (fMessageLabel.getWidth() < wHint) {
				// Offsets the label by half the spare width, e.g. wHint 200 and a label 120 wide
				// give an offset of 40.
				fMessageLabel.move((wHint - fMessageLabel.getWidth()) / 2, 0);
			}
			// Width is never below wHint but grows to fit a wider label; height is the label's
			// height.
			return new Point(max(wHint, fMessageLabel.getWidth()), fMessageLabel.getHeight());
		}
		
		public void relayout() {
			Rectangle oldBounds = Rectangles.create(getBounds());
			// Keeps the current position and width and passes -1 for the height so the wrapped
			// label can take a new one, then redraws this content.
			layout(oldBounds.x, oldBounds.y, oldBounds.width, -1);
			getOutlineItem().getOutline().redraw(this, false);
		}

		@Override
		public Insets getInsets() {
			return fInsets;
		}
		
		private MyWorkResources getTimelineResources() {
			return (MyWorkResources) getOutlineResources();
		}
		
		@Override
		public Object getElement() {
			return fMessage;
		}
		
	}
}
