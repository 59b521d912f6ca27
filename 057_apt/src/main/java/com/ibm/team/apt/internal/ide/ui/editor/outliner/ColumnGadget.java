/*
 * Outline tree node that shows a column header built from the label and image of a view entry's
 * ColumnElement. The inner content creates a GColumnHeader only when a label or an image exists,
 * and without one it reports zero size and zero minimal width. The outer node lets the superclass
 * lay out its content, then reports the content's width and its height plus the bottom inset.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.ide.ui.common.structure.ColumnElement;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.ContentOutlineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GColumnHeader;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNode;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNodeContent;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Point;

public class ColumnGadget extends GTreeNode<GTreeNodeContent> {

	private static class NodeContent extends GTreeNodeContent  {

		/**
		 * Stays null when the element has neither a label nor an image.
		 */
		private GColumnHeader fColumnHeader;

		public NodeContent(GTreeNode parent,  IViewEntry<ColumnElement> entry) {
			super(parent);
			
			String label = entry.getElement().getLabel();
			ImageDescriptor image = entry.getElement().getImage();
			if (label != null || image != null) {
				fColumnHeader= new GColumnHeader(this, label, image);
			}
		}
		
		@Override
		protected Point arrangeContent(int initialX, int initialY, int wHint, int hHint) {
			if (fColumnHeader == null) {
				return new Point(0, 0);
			}
			fColumnHeader.layout(initialX, initialY, wHint, hHint);
			// The width is the offered hint rather than the header's own width, so the header
			// fills the space it is given.
			return new Point (wHint, fColumnHeader.getHeight());
		}
		
		@Override
		public int computeMinimalWidth() {
			if (fColumnHeader == null) {
				return 0;
			}
			return fColumnHeader.computeMinimalWidth();
		}
		
	}
	
	
	public ColumnGadget(ContentOutlineItem outlineItem, IViewEntry<ColumnElement> entry) {
		super(outlineItem, 0);
		setContent(new NodeContent(this, entry));
	}
	
	@Override
	protected Point arrangeContent(int initialX, int initialY, int wHint, int hHint) {
		// The superclass lays out the content first, so the width and height read below reflect
		// this layout pass.
		super.arrangeContent(initialX, initialY, wHint, hHint);
		
		GTreeNodeContent content = getContent();
		return new Point(content.getWidth(),
							  content.getHeight() + content.getInsets().bottom());
	}

}
