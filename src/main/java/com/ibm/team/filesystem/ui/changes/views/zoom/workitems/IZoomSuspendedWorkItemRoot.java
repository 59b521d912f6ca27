package com.ibm.team.filesystem.ui.changes.views.zoom.workitems;

/**
 * Root for the model iterating suspended ChangeSets.
 */
public interface IZoomSuspendedWorkItemRoot {

}
