package com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd;

/**
 * Distributes to drop target operations.
 *
 */
public interface IDropTarget {

    /**
     * Called when a Object item is being dragged over this drop target. If
     * the drop target supports dropping the Object item at the given location,
     * then it should return a non-null response.
     * The drop target should decide which <code>DROP</code> operation it
     * is willing to perform and communicate the desired operation through
     * the response.
     *
     * @param event the drag data and the location of the drop
     * @return response. Or null if the drop is not supported.
     */
    public IDropResponse canDrop(DropEvent event);

    /**
     * Performs the drop operations.
     *
     * @param response the drop response that was previously created by <code>canDrop</code>
     * @return returns true to indicate a successful drop.
     */
    public boolean drop(IDropResponse response);
}
