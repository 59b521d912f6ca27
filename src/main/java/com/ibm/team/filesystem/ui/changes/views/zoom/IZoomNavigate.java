package com.ibm.team.filesystem.ui.changes.views.zoom;

/**
 * View Navigation
 */
public interface IZoomNavigate {
 
 /**
  * Method invoked to get the children of a node.
  * 
  * @param parentElement assume not null
  */
 public Object[] getChildren(Object parentElement);
 
 /**
  * Method invoked to get the a parent node from a child.
  */
 public Object getParent(Object element);
  
}
