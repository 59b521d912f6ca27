package com.ibm.team.filesystem.ui.changes.views.zoom.workitems;

import com.ibm.team.filesystem.ui.changes.views.zoom.IZoomRoot;

/**
 * Root nodes for baselines.
 */
public interface IZoomBaselinesRoot extends IZoomRoot {

}
