/*
 * A grid row that also accepts dropped view entries. canDrop decides where the drop would land
 * from the pointer's vertical position within the row content. It then asks the modification
 * policy whether the move is allowed and, if so, returns a response holding the move. drop applies
 * that response through the same policy.
 */
package com.ibm.team.workitem.web.ui.internal.page.categories;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy.Location;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridRow;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.DropEvent;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDropResponse;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDropTarget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.ViewEntryDragData;

import java.util.List;

public class CategoryGridRow extends GridRow implements IDropTarget {

	public CategoryGridRow(IViewEntry<? extends IMappable> entry, IEntryColumn entryColumn,
			IViewModelReader readAccessor, IGridGadgetFactory gadgetFactory,
			GridViewer viewer) {
		super((IViewEntry) entry, entryColumn,
				readAccessor, gadgetFactory, viewer);
	}
	
	@Override
	protected HTMLElement doCreateContent() {
		HTMLElement contentNode = super.doCreateContent();
		return contentNode;
	}
	
	public IDropResponse canDrop(DropEvent event) {
		// Only drags carrying view entries are considered. A null result means the row refuses the
		// drop.
		if (!((Object) event.dragData instanceof ViewEntryDragData))
			return null;
		
		List<IViewEntry<?>> draggedEntries = ((ViewEntryDragData) (Object) event.dragData).getViewEntries();
		
		dojo.Coordinates position = dojo.position(fContentElement);
		Location location = Location.Child;
		
		// Within 4 pixels of the top edge the drop goes Before, within 4 of the bottom edge After,
		// and otherwise it nests as Child. For a row at y=100 with h=20, clientY 102 gives Before,
		// 117 gives After (120-117=3) and 110 gives Child.
		if (event.location.clientY - position.y < 4)
			location = Location.Before;
		else if ((position.y + position.h) - event.location.clientY < 4)
			location = Location.After;

		if (getModificationPolicy().canMove(draggedEntries, fViewEntry, location))
			return new CategoriesModificationPolicyDropResponse(draggedEntries, fViewEntry, location);
				
		return null;
	}

	/**
	 * Only responses produced by canDrop are applied; any other response returns false and changes
	 * nothing.
	 */
	public boolean drop(IDropResponse dropResponse) {
		if (!(dropResponse instanceof CategoriesModificationPolicyDropResponse))
			return false;

		((CategoriesModificationPolicyDropResponse)dropResponse).apply(getModificationPolicy());
		return true;
	}
}
