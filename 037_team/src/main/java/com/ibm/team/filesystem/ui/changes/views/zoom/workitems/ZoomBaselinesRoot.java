package com.ibm.team.filesystem.ui.changes.views.zoom.workitems;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineGroup;
import com.ibm.team.filesystem.ui.changes.views.zoom.IZoomContext;

import java.util.Collection;

/**
 * This class is the hierarchy root for baselines in the changes view.  The zoom context guides the creation of its children.
 */
public class ZoomBaselinesRoot implements IZoomBaselinesRoot {
	
	IZoomContext context;
	Collection<IBaselineGroup> baselines;
	
	/**
	 * The given collection is kept as it is, and getElements returns that same collection.
	 */
	public ZoomBaselinesRoot(Collection<IBaselineGroup> baselines, IZoomContext context) {
		this.baselines = baselines;
		this.context = context;
	}
	
	public IZoomContext getContext() {
		return context;
	}

	public Collection getElements() {
		return baselines;
	}
	
}
