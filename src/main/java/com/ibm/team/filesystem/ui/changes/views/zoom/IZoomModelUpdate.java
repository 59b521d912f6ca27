package com.ibm.team.filesystem.ui.changes.views.zoom;

/**
 * Notification interface that the underlying model has changed and/or
 * that the context is out of date.
 */
public interface IZoomModelUpdate {

 /**
  * Method invoked to report that the context is up to date or needs
  * refresh.  Whatever updates to the view content providers are needed
  * for performance should be done here.
  * 
  * This is an opportunity to update internal structures and not make
  * updates on access such as a getter interfaces.  A fast getter
  * will help the view scroll smoothly.  Invoke once.  Pull all API
  * reporting through this one update.
  */
 public void modelUpdate();
}
