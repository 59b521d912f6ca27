/*
 * Draws a Gantt column header as two stacked timeline gadgets, an upper and a lower scale, inside
 * a fill container. Both show the GanttState range at the column's pixel width. The header redraws
 * when the state's range changes or the column is resized. doCreateCellContent registers both
 * listeners and doDestroy removes them. Dragging in the header starts a viewport pan. The resize
 * callbacks hand the drag to the strategy object that startResize returns.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gantt;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.shared.ui.internal.gantt.GanttState;
import com.ibm.team.apt.shared.ui.internal.gantt.IRangeMediator;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IColumnSizeListener;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.SortableColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.AvatarGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IColumnMoveController;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IResizeData;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IResizeDragable;

public class GanttHeaderGadget extends SortableColumnHeaderGadget implements IRangeMediator.IRangeListener, IResizeDragable {

	private final GanttState fGanttState;
	private TimelineGadget fUpperTimelineGadget;
	private TimelineGadget fLowerTimelineGadget;
	private IColumnMoveController fColumnMoveController;
	/**
	 * Kept in a field so that doDestroy can remove the same listener instance it registered.
	 */
	private IColumnSizeListener fSizeListener = new IColumnSizeListener() {
		public void onColumnSizeChange(IColumn column, int newSize, IViewModelReader readAccessor) {
			updateViewport(newSize);
		}
	};
	private HTMLElement fFillContainer;

	public GanttHeaderGadget(GanttState ganttState, IPropertyColumn column, GridViewer viewer, IColumnMoveController columnMoveController) {
		super(column, viewer);
		fGanttState= ganttState;
		fColumnMoveController= columnMoveController;
	}

	public String getMinimalHeight() {
		return "3.3em"; //$NON-NLS-1$
	}
	
	/**
	 * Uses 3 pixels less than the given height; for example, 40 becomes "37px", applied to both
	 * the resize gadget and the fill container. fFillContainer is only set in doCreateCellContent,
	 * so this needs the cell content to exist first.
	 */
	public void setFinalHeight(int pixels) {
		String innerHeight= new StringBuilder(String.valueOf(pixels - 3)).append("px").toString(); //$NON-NLS-1$
		fResizeGadget.setHeight(innerHeight);
		fFillContainer.style.height= innerHeight;
	}

	@Override
	protected void doCreateCellContent(HTMLElement cellContainer) {
		// Registers with the shared state and the viewer's column sizing. doDestroy undoes both;
		// otherwise the destroyed header would stay referenced and keep receiving updates.
		fGanttState.addRangeListener(this);
		fViewer.addColumnSizeListener(fColumn, fSizeListener);
		dojo.addClass(cellContainer, "gantt"); //$NON-NLS-1$
		fFillContainer= (HTMLElement) dojo.create(HTMLTags.DIV,
				new HTMLElement.HTMLElementAttrs().className("fill"), cellContainer); //$NON-NLS-1$
		fUpperTimelineGadget= (TimelineGadget) registerChild(new TimelineGadget(fViewer, true));
		dojo.place(fUpperTimelineGadget.createGadget(), fFillContainer);
		dojo.addClass(fUpperTimelineGadget.getGadgetNode(), "scale upperScale"); //$NON-NLS-1$
		fLowerTimelineGadget= (TimelineGadget) registerChild(new TimelineGadget(fViewer, false));
		dojo.place(fLowerTimelineGadget.createGadget(), fFillContainer);
		dojo.addClass(fLowerTimelineGadget.getGadgetNode(), "scale lowerScale"); //$NON-NLS-1$
		// Draws the first scales at the current column width, since neither listener has fired
		// yet.
		updateViewport(fViewer.getColumnWidth(fColumn));
	}
	
	@Override
	protected void doDestroy() {
		fGanttState.removeRangeListener(this);
		fViewer.removeColumnSizeListener(fColumn, fSizeListener);
		super.doDestroy();
	}

	public void rangeChanged(ITimespan range) {
		updateViewport(fViewer.getColumnWidth(fColumn));
	}

	/**
	 * Both timelines get the same range and width but different scales. The width hint is the
	 * column width in pixels.
	 */
	public void updateViewport(int widthHint) {
		ITimespan range = fGanttState.getRange();
		fUpperTimelineGadget.setViewport(range, fGanttState.getUpperScale(), widthHint);
		fLowerTimelineGadget.setViewport(range, fGanttState.getLowerScale(), widthHint);
	}

	public IResizeData startResize(HTMLElement startElement, int startX, int startY) {
		// Begins a pan from the start x position, using the header node's current pixel width to
		// map pixel movement onto time.
		return new PanGanttViewportFeedback(fGanttState, startX, dojo.position(fGadgetNode).w);
	}

	/**
	 * Each drag callback casts the data back to IGanttResizeStrategy and delegates, so any data
	 * returned by startResize must implement that interface.
	 */
	public void onResizeDrag(IResizeData data, int currentX, int currentY) {
		((IGanttResizeStrategy) data).onResizeDrag(data, currentX, currentY);
	}

	public void doResize(IResizeData data, int endX, int endY) {
		((IGanttResizeStrategy) data).doResize(data, endX, endY);
	}

	public void cancelResize(IResizeData data) {
		((IGanttResizeStrategy) data).cancelResize(data);
	}

	public AvatarGadget createResizeAvatar(IResizeData data) {
		return ((IGanttResizeStrategy) data).createResizeAvatar(data);
	}
	
	protected IColumnMoveController getColumnMoveController() {
		return fColumnMoveController;
	}
	
}
