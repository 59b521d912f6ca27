package com.ibm.team.filesystem.ui.changes.views.zoom;

/**
 * Notification interface that the context has been updated.
 */
public interface IZoomContextListener {

 /**
  * Called when the context changed, which makes the page refresh its viewer.
  */
 public void contextUpdate();
 
}
