/*
 * Static helpers for the zoom views: one returns any element of a collection, one swaps root nodes
 * for their children of a given type, and one filters a model's component sync contexts using the
 * exclusion settings in LocalConfiguration.
 */
package com.ibm.team.filesystem.ui.changes.views.zoom;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.ui.changes.configuration.LocalConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ZoomRootUtil {

 public static Object getAny(Collection elements) {
  // Returns the first element in the collection's iteration order, or null when it is empty.
  return elements.size() >= 1 ? elements.toArray()[0] : null;
 }

 /**
  * Swap roots for children.
  */
 public static Collection replaceRootsWithChildren(Collection selection, Class type) {
  List result = new ArrayList();
  // Each IZoomRoot is replaced by those children whose runtime class is type or a subclass of it;
  // other elements pass through unchanged and duplicates are kept. For example, a root with three
  // children, two of them matching, contributes those two.
  for (Object object : selection) {
   if (object instanceof IZoomRoot) {
    IZoomRoot root = (IZoomRoot) object;
    Object[] children = root.getContext().getChildren(root);
    for (Object child : children) {
     if (type.isAssignableFrom(child.getClass())) {
      result.add(child); 
     }
    }
   } else {
    result.add(object);
   }
  }
  return result;
 }
 
 public static List<IComponentSyncContext> getFilteredContexts(IComponentSyncModel model) {
  List<IComponentSyncContext> result = new ArrayList<IComponentSyncContext>();
  
  // Both settings are read once, before the loop, so every context is tested against the same
  // values.
  boolean excludeDisconnected = LocalConfiguration.excludeDisconnectedComponents();
  boolean excludeNoChanges = LocalConfiguration.excludeComponentsWithNoChanges();
  
  for (IComponentSyncContext context : model.getComponentSyncContexts()) {
   if (!ComponentSyncUtil.isExcluded(context, excludeDisconnected, excludeNoChanges)) {
    result.add(context);
   }
  }
  
  return result;
 }
 
}
