/*
 * Supplies the horizontal grip placed in a column header, through which the grid's resize handling
 * resizes that column. startResize records the starting screen X in a ResizeFeedback. No live
 * feedback or avatar is produced during the drag. doResize passes the horizontal movement to the
 * viewer when the drag ends, and a cancel changes nothing.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.AvatarGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IResizeData;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IResizeDragable;

public class ColumnResizeGadget extends GridGadget implements IResizeDragable {

	private final IColumn fColumn;
	private HTMLElement fGripElement;
	
	public ColumnResizeGadget(IColumn column, GridViewer viewer) {
		super(viewer);
		this.fColumn = column;
	}
	
	/**
	 * fGripElement is set only in doCreate, so this must follow it.
	 */
	public void setHeight(String height){
		this.fGripElement.style.height = height;
	}

	@Override
	protected HTMLElement doCreate() {
		final String classNames = "columnResize com-ibm-team-rtc-gridViewer-dndResizeHorizontal";
		HTMLElement result = dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(classNames));
		this.fGripElement = dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("gripper"), result);
		return result;
	}

	public IResizeData startResize(HTMLElement resizeHandle, int screenX, int screenY) {
		return new ResizeFeedback(screenX);
	}

	public void onResizeDrag(IResizeData resizeData, int screenX, int screenY) {
		//Need' do nothing
	}

	public void cancelResize(IResizeData resizeData) {
		//Need' do nothing
	}

	/**
	 * getDelta gives start minus current, so negating it passes the rightward movement. Example: a
	 * start at 100 and a drop at 130 give a delta of -30, and resizeColumn receives 30.
	 */
	public void doResize(IResizeData resizeData, int screenX, int screenY) {
		ResizeFeedback feedback = (ResizeFeedback)resizeData;
		fViewer.resizeColumn(fColumn, -feedback.getDelta(screenX));
	}

	public AvatarGadget createResizeAvatar(IResizeData resizeData) {
		// Creation of a drag avatar is denied
		return null;
	}

	private static class ResizeFeedback extends DojoObject implements IResizeData {

		private final int fStartX;

		public ResizeFeedback(int startX) {
			this.fStartX = startX;
		}

		public ResizeType getResizeType() {
			return ResizeType.Horizontal;
		}
		
		public int getDelta(int screenX) {
			return fStartX - screenX;
		}
	}
}
