package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions;

/**
 * Listener interface for being informed about when the viewer pane is activated and deactivated.
 * 
 */
public interface IViewerPaneListener {
    
    /**
     * Indicates that the viewer part has been activated
     * @param part
     */
    void viewerPartActivated(ViewerPart part);
    
    /**
     * Indicates that the viewer part has been deactivated
     * @param part
     */
    void viewerPartDeactivated(ViewerPart part);

}
