package com.ibm.team.filesystem.ui.changes.views.zoom.workitems;

/**
 * Root for the model iterating incoming WorkItems.
 */
public interface IZoomIncomingWorkItemRoot extends IZoomWorkItemRoot {

}
