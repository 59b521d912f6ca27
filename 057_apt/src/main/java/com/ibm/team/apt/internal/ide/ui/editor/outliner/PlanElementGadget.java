/*
 * Base tree node for plan elements that frames its content with a marker column on the left and an
 * id column on the right. It reports those two as extra columns around the content's own columns
 * to the column-based layout. The constructor picks at most one colorize tag and turns its color
 * into a row tint. arrangeContent hands the content only the width between the two columns. paint
 * fills the column backgrounds, tints the row, draws grid lines and then lets the base class paint
 * the content on top. Subclasses supply the marker gadget and the id link.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.ide.ui.common.PlanOutlineResources;
import com.ibm.team.apt.internal.ide.ui.common.gadgets.GMarkerGadget;
import com.ibm.team.apt.internal.ide.ui.common.quickquery.ColorizeTag;
import com.ibm.team.apt.internal.ide.ui.util.GCState;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.ContentOutlineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GLink;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GShell;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNode;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNodeContent;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineResources;

import java.util.List;

import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public abstract class PlanElementGadget<T extends PlanElement, C extends GTreeNodeContent & IColumnBasedGadget> extends GTreeNode<C> implements IColumnBasedGadget {

	/**
	 * Style bit that subclasses pass for placeholder rows.
	 */
	protected final static int PLACE_HOLDER= 4;
	
	/**
	 * Stays null when no colorize tag applies, in which case no tint is painted.
	 */
	private Color fMarkerRowColor;
	private T fPlanElement;
	
	public PlanElementGadget(ContentOutlineItem item, T planElement, List<ColorizeTag> colorTags, int style) {
		super(item, style);
		fPlanElement= planElement;
		fMarkerRowColor= null;
		ColorizeTag highest= null;
		// The tag with the smallest priority number wins, and on a tie the earlier tag is kept:
		// with priorities 3, 1, 1 the first tag with priority 1 is chosen.
		for (ColorizeTag colorTag : colorTags) {
			if(highest != null && highest.getPriority() <= colorTag.getPriority()) {
				continue;
			}
			highest= colorTag;
		}
		if(highest != null) {
			// The color comes from the outline's resource manager rather than being constructed
			// directly.
			ResourceManager resourceManager= getOutlineResources().getResourceManager();
			fMarkerRowColor= resourceManager.createColor(highest.getColor());
		}
	}
	
	protected int getMarkerColumnWidth() {
		// This reads the live width of the column registered under the same id that getColumnId
		// reports for index 0.
		return getOutline().getColumn("xxx.internal.problem.marker").getWidth(); //$NON-NLS-1$
	}
	
	protected int getIdColumnWidth() {
		return getOutline().getColumn("xxx.internal.problem.id").getWidth(); //$NON-NLS-1$
	}
	
	public T getPlanElement() {
		return fPlanElement;
	}

	protected Point arrangeContent(int x, int y, int wHint, int hHint) {
		int markerColumn= getMarkerColumnWidth();
		int idColumn= getIdColumnWidth();
		// The content starts after the marker column and loses both reserved widths: marker 16, id
		// 60 and wHint 400 give the content x+16 and a hint of 324, and 76 is added back to the
		// width it returns.
		Point size= super.arrangeContent(x + markerColumn, y, wHint - (markerColumn + idColumn), hHint);
		size.x+= markerColumn + idColumn;
		return size;
	}
	
	public void paint(GC gc, OutlineResources resources) {
		int markerColumn= getMarkerColumnWidth();
		PlanOutlineResources planResources= (PlanOutlineResources) resources;
		// The bounds are converted to viewport coordinates; y is the bottom pixel row, where the
		// separator line goes.
		Rectangle rect= getTransformation().toViewPort(getBounds());
		int y= rect.y + rect.height - 1;
		int idOffset= getIdColumnWidth();
		// The GC state is saved so that the background, alpha and line settings changed below are
		// undone before the content paints.
		GCState state= GCState.save(gc, 2314);
		gc.setBackground(planResources.getMarkerIdColumnColor());
		gc.fillRectangle(rect.x, rect.y, markerColumn, rect.height);
		gc.fillRectangle(rect.x + rect.width - idOffset, rect.y, idOffset, rect.height);
		if(fMarkerRowColor != null) {
			gc.setBackground(fMarkerRowColor);
			// The marker cell gets a strong tint; the rest of the row gets a faint tint only when
			// bit 1 of the selection mode is clear.
			gc.setAlpha(192);
			gc.fillRectangle(rect.x, rect.y, markerColumn - 1, rect.height - 1);
			if((getSelectionMode() & 1) != 1) {
				gc.setAlpha(52);
				gc.fillRectangle(rect.x + markerColumn, rect.y, rect.width - markerColumn - 1, rect.height - 1);
			}
		}
		gc.setForeground(planResources.getTableGridColor());
		gc.setLineAttributes(planResources.getTableGridStyle());

		// The bottom separator is drawn only when the next visible row is another plan element, or
		// when there is no next row.
		if(nextIsPlanElementGadget()) {
			gc.drawLine(rect.x, y, rect.x + rect.width, y);
		}
		
		// vertical lines next to the marker and id columns
		gc.drawLine(rect.x + markerColumn, rect.y, rect.x + markerColumn, rect.y + rect.height);
		// This line sits one pixel left of the id column, matching the filled id background.
		gc.drawLine(rect.x + rect.width - (idOffset + 1), rect.y, rect.x + rect.width - (idOffset + 1), rect.y + rect.height);
		state.restore();
		
		// The content is painted last, so it lies over the backgrounds and grid lines.
		super.paint(gc, resources);
	}

	protected boolean nextIsPlanElementGadget() {
		OutlineItem item= getOutlineItem();
		item= getOutline().getNextVisibleItem(item);
		// The last visible row counts as followed by a plan element, so it still gets its bottom
		// line.
		if(item == null) {
			return true;
		}
		if(!(item instanceof ContentOutlineItem)) {
			return false;
		}
		GShell content= ((ContentOutlineItem)item).getContent();
		return content instanceof PlanElementGadget;
	}

	
	protected PlanOutlineResources getPlanOutlineResources() {
		return (PlanOutlineResources) getOutlineResources();
	}

	public abstract GMarkerGadget getMarkerGadget();
	public abstract GLink getLink();

	public int getColumnCount() {
		// Marker column, plus the content's columns, plus the id column: a content with 3 columns
		// gives 5, with indices 0 and 4 reserved.
		return 1 + (((IColumnBasedGadget)getContent()).getColumnCount()) + 1;
	}

	public String getColumnId(int index) {
		if(index == 0) {
			return "xxx.internal.problem.marker"; //$NON-NLS-1$
		}
		if(index == getColumnCount() - 1) {
			return "xxx.internal.problem.id"; //$NON-NLS-1$
		}
		// Middle indices are shifted down by one to address the content's own columns.
		return ((IColumnBasedGadget)getContent()).getColumnId(index - 1);
	}

	public int getColumnWidth(int index) {
		int count= getColumnCount();
		if(index == 0) {
			// The marker column has a fixed width of 16.
			return 16;
		}
		// Any index from count-1 upward is treated as the id column.
		if(index >= count-1) {
			// With a link, the width is the link's minimal width plus the id spacing on both
			// sides; otherwise it is the outline's current id column width.
			return getLink() != null
				? 2 * getPlanOutlineResources().getIdSpacing() + getLink().computeMinimalWidth()
				: getIdColumnWidth();
		}
		return ((IColumnBasedGadget)getContent()).getColumnWidth(index - 1);
	}
}
