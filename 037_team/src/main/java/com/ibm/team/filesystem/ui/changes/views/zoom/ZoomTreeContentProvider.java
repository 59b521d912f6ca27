package com.ibm.team.filesystem.ui.changes.views.zoom;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IBaselineGroup;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Asks the zoom context first and falls back to the default
 * content provider when the context has no answer.
 * This matters while the hierarchy in the zoom model is in flux:
 * the view may ask about a parent-child relationship before the
 * zoom model has updated its information.
 */
public class ZoomTreeContentProvider implements ITreeContentProvider {

 /**
  * Set only by inputChanged for an IZoomContext input, and null until then.
  */
 IZoomContext context;
 ITreeContentProvider defaultProvider; 

 public ZoomTreeContentProvider(ITreeContentProvider defaultProvider) {
  this.defaultProvider = defaultProvider;
 }
 
 public void dispose() {
  
 }

 public Object[] getChildren(Object parentElement) {
  // A null from the context means no answer, so the default provider is asked. An empty array
  // counts as an answer.
  Object[] children = (context != null) ? context.getChildren(parentElement) : null;
  if (children == null && defaultProvider != null) {
   children = defaultProvider.getChildren(parentElement);
  }
  return children;
 }
 
 public Object[] getElements(Object inputElement) {
  return getChildren(inputElement);
 }

 public Object getParent(Object element) {
  Object parent = (context != null) ? context.getParent(element) : null;
  if (parent == null && defaultProvider != null) {
   parent = defaultProvider.getParent(element);
  }
  return parent;
 }

 public boolean hasChildren(Object element) {
  // Without a context nothing can be expanded, even though the default provider could answer.
  if (context == null) {
   return false;
  }
  // Baseline groups always show as expandable without their children being computed.
  if (element instanceof IBaselineGroup) {
   return true;
  }
  Object[] children = getChildren(element);
  if (children == null || children.length == 0) {
   return false;
  }
  return true;
 }

 public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
  // Any other input leaves the previous context in place.
  if (newInput instanceof IZoomContext) {
   context = (IZoomContext) newInput;
  }
 }

}
