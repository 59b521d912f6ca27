package com.ibm.team.filesystem.ui.changes.views.zoom;

/**
 * Initialization and disposal of the context.
 */
public interface IZoomManager {

 /**
  * Method invoked when the context is created
  * and ready to use.
  */
 public void init();
 
 /**
  * Method invoked to dispose of the context
  * once it is no longer or being used.
  */
 public void dispose();
 
}
