/*
 * A top-level zoom node that exposes its owning context and its elements.
 */
package com.ibm.team.filesystem.ui.changes.views.zoom;

import java.util.Collection;

public interface IZoomRoot {

 public IZoomContext getContext();

 public Collection getElements();
 
}
