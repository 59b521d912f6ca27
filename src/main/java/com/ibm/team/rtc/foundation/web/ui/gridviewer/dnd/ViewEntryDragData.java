/*
 * Carries one drag: the dragged view entries, in the order the caller passed them, and the viewer
 * they came from. The list is kept as given and is not copied.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.model.IViewModelViewer;

import java.util.List;

public class ViewEntryDragData extends DojoObject implements IDragData {

	private final IViewModelViewer fViewer;
	private final List<IViewEntry<?>> fViewEntries;

	public ViewEntryDragData(List<IViewEntry<?>> viewEntries, IViewModelViewer viewer) {
		fViewEntries = viewEntries;
		fViewer = viewer;
	}

	public List<IViewEntry<?>> getViewEntries() {
		return fViewEntries;
	}

	public IViewModelViewer getViewer() {
		return fViewer;
	}

}
