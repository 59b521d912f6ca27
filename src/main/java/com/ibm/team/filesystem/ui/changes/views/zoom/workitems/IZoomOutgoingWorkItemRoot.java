package com.ibm.team.filesystem.ui.changes.views.zoom.workitems;

/**
 * Root for the model iterating outgoing WorkItems.
 */
public interface IZoomOutgoingWorkItemRoot extends IZoomWorkItemRoot {

}
