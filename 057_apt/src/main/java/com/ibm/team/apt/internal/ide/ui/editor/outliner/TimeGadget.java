/*
 * Draws the group header row for one time span in the plan outline. NodeContent reads the group's
 * child plan items once, at construction, and counts the open and resolved ones. It then shows the
 * span label followed by a status text built from those counts. Layout places the status label
 * after the name and lines up their baselines. TimeGadget wraps that content, shifts it up one
 * pixel, and paints a filled band with edge lines behind it.
 */
package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.PlanOutlineResources;
import com.ibm.team.apt.internal.ide.ui.common.gadgets.GroupGadget;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.common.structure.TimeElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.TimeSpanDefinition;
import com.ibm.team.apt.internal.ide.ui.util.GCState;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.ContentOutlineItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GLabel;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNode;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNodeContent;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Insets;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineResources;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Rectangles;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

import java.util.Iterator;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class TimeGadget extends GroupGadget {

	static class NodeContent extends GTreeNodeContent {
		GLabel fNameLabel;
		GLabel fStatusLabel;
		private Insets fInsets;
		private final TimeSpanDefinition fTimeElement;

		
		
		public NodeContent(GTreeNode parent, IViewEntry<TimeElement> groupEntry) {
			super(parent);
			// getElement() returns this time span, not the TimeElement that the group entry holds.
			this.fTimeElement = groupEntry.getElement().getTimeSpan();
			PlanOutlineResources planResources = (PlanOutlineResources) getOutlineResources();
			fNameLabel = new GLabel(this, fTimeElement.getLabel(), 64);
			fNameLabel.setColor(planResources.getGroupStatusColor());
			fNameLabel.setFont(planResources.getGroupStatusFont());
			fNameLabel.setReturnParentElement(true);
			
			
			// counts[0]: open plan items, counts[1]: resolved plan items
			int[] counts = groupEntry.getModel().readModel(new IViewModelReadFunction<int[], RuntimeException>() {
				@Override
				public int[] run(IViewModelReader readAccessor) throws RuntimeException {
					int i[] = new int[2];
					for(Iterator iterator = EntryUtils.elementsOfType(readAccessor.getChildren(groupEntry), PlanItem.class).iterator(); iterator.hasNext(); ){
						PlanItem element = (PlanItem)iterator.next();
						// Resolved items go into slot 1 and all others into slot 0, which gives
						// the layout described above.
						i[element.isResolved()?1:0]++;
					}
					return i;
				}
			});
			
			int openCount = counts[0];
			int closedCount = counts[1];
			String text = "";
			// With 3 resolved and 2 open the CLOSED_OPEN text is bound with (3, 2). With both
			// counts zero the status text stays empty.
			if (closedCount > 0 && openCount > 0) {
				text = NLS.bind(Messages.TimeGadget_DETAILS_CLOSED_OPEN, closedCount, openCount);
			}else if (closedCount > 0) {
				text = NLS.bind(Messages.TimeGadget_DETAILS_CLOSED, closedCount);
			}else if (openCount > 0) {
				text = NLS.bind(Messages.TimeGadget_DETAILS_OPEN, openCount);
			}
			
			fStatusLabel = new GLabel(this, text, 64);
			fStatusLabel.setColor(planResources.getGroupStatusColor());
			fStatusLabel.setFont(planResources.getGroupStatusFont());
			fInsets = new Insets(2,4,2,4);
		}

		@Override
		public int computeMinimalWidth() {
			// The minimum is the wider of the two labels, not their sum, although arrangeContent
			// places them side by side.
			return max(fNameLabel.computeMinimalWidth(),fStatusLabel.computeMinimalWidth());
		}

		@Override
		protected Point arrangeContent(int x, int y, int wHint, int hHint) {
			int tx = x;
			// Hints of -1 let the name take its natural size.
			fNameLabel	.layout(tx, y, -1 ,-1);
			// Two space widths separate the name from the status text.
			tx += fNameLabel.getWidth() + ((PlanOutlineResources)getOutlineResources()).getSpaceWidth()*2;
			// The status label gets whatever width the hint leaves. With wHint 100 and a name part
			// 60 wide it gets 40. With wHint -1 the result would be -61, so it is raised to -1,
			// meaning unconstrained.
			fStatusLabel.layout(tx, y,Math.max(-1, wHint - (tx-x)),-1);
			tx += fStatusLabel.getWidth(); 
			// Example: a name 16 high with descent 4 and a status 12 high with descent 3 moves the
			// status down by 4 - 1 = 3.
			if (fStatusLabel.getHeight() < fNameLabel.getHeight())
				fStatusLabel.move(0, fNameLabel.getHeight() - fStatusLabel.getHeight() - (fNameLabel.getDescent() - fStatusLabel.getDescent()));//align the status text's baseline with the name
			// The width is at least wHint, and the height is that of the taller label.
			return new Point(max(wHint, fNameLabel.getWidth()+fStatusLabel.getWidth()),max(fNameLabel.getHeight(), fStatusLabel.getHeight()));
		}

		@Override
		public void paint(GC gc, OutlineResources resources){
			super.paint(gc, resources);
			if (getOutlineResources().debugLayout) {
				Rectangle bounds = getTransformation().toViewPort(fBounds);
				// Width and height are reduced by one so the debug frame sits inside the bounds.
				gc.drawRectangle(bounds.x, bounds.y, bounds.width-1, bounds.height-1);
			}
		}
		
		/**
		 * Keeps the current x, y and width, and lets the height be recomputed (-1) before the
		 * content is redrawn.
		 */
		public void relayout(){
			Rectangle oldBounds = Rectangles.create(getBounds());
			layout(oldBounds.x, oldBounds.y, oldBounds.width, -1);
			getOutlineItem().getOutline().redraw(this, false);
		}

		@Override
		public Insets getInsets() {
			return fInsets;
		}

		@Override
		public Object getElement() {
			return fTimeElement;
		}
	}

	public TimeGadget(ContentOutlineItem item, IViewEntry<TimeElement> groupEntry, Image collapsed, Image expanded) {
		super(item,collapsed,expanded , 16778240);
		setContent(new NodeContent(this, groupEntry));
	}
	
	/*
	 * @see com.ibm.team.apt.internal.ide.ui.widgets.outliner.GTreeNode#arrangeContent(int, int, int, int)
	 */
	@Override
	protected Point arrangeContent(int x, int y, int hint, int hint2) {
		// The whole content is laid out one pixel higher than requested.
		return super.arrangeContent(x, y-1,hint, hint2);
	}
	
	@Override
	protected void paintBackground(GC gc, OutlineResources resources) {
		// The GC state is restored in finally, so the colours set here do not carry over into
		// later painting, even if drawing throws.
		GCState state = GCState.save(gc, 264);  

		try{
			PlanOutlineResources planResources = (PlanOutlineResources) resources;
			Rectangle rect = getTransformation().toViewPort(getBounds());
			
			gc.setBackground(planResources.getSubHeadingMain());
			gc.fillRectangle(rect);
			
			gc.setForeground(planResources.getSubHeadingStart());
			// The start colour draws the top edge and the line two pixels above the bottom. The
			// end colour then draws the very last row.
			gc.drawLine(rect.x, rect.y, rect.x+rect.width, rect.y);
			
			gc.drawLine(rect.x, rect.y+rect.height-2, rect.x+rect.width, rect.y+rect.height-2);

			gc.setForeground(planResources.getSubHeadingEnd());
			gc.drawLine(rect.x, rect.y+rect.height-1, rect.x+rect.width, rect.y+rect.height-1);
			
		}finally{
			state.restore();
		}
	}
}
