/*
 * Merges navigation, model updates and lifecycle into one zoom context type.
 */
package com.ibm.team.filesystem.ui.changes.views.zoom;

public interface IZoomContext extends IZoomNavigate, IZoomModelUpdate, IZoomManager {

}
