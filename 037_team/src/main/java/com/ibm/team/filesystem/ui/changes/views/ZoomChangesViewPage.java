/*
 * Shows the changes view as one work-item tree at a time, where the selected bookmark decides
 * which activity flow the tree lists. Switching bookmarks first tears down the old context, tree
 * and configuration, saving the old tree's expanded elements under the old bookmark. It then
 * builds a new tree, zoom context, viewer and configuration for the new flow, and restores that
 * bookmark's saved expansion and the previous selection. The context reports its own updates
 * through a listener that refreshes the viewer on the UI thread. Preference changes that UiPlugin
 * counts as change properties make the context rebuild.
 */
package com.ibm.team.filesystem.ui.changes.views;

import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ActivityIterator;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.configuration.LocalConfiguration;
import com.ibm.team.filesystem.ui.changes.views.zoom.IZoomContext;
import com.ibm.team.filesystem.ui.changes.views.zoom.IZoomContextListener;
import com.ibm.team.filesystem.ui.changes.views.zoom.ZoomTreeContentProvider;
import com.ibm.team.filesystem.ui.changes.views.zoom.workitems.WorkItemsZoomContext;
import com.ibm.team.filesystem.ui.changes.views.zoom.workitems.WorkItemsZoomDecorator;
import com.ibm.team.filesystem.ui.changes.views.zoom.workitems.WorkItemsZoomLabelProvider;
import com.ibm.team.filesystem.ui.changes.views.zoom.workitems.WorkItemsZoomSorter;
import com.ibm.team.internal.filesystem.ui.changes.CustomTreeViewer;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;

 public class ZoomChangesViewPage extends ChangesViewPage {

	 IZoomContext context;
	 Display display;
	 ZoomBookmark bookmark;
	 IPropertyChangeListener propertyChangeListener;
	 
	 /**
	  * Expanded elements kept per bookmark, so that returning to a bookmark restores its tree
	  * expansion; clearBookmark fills this in just before the tree is disposed.
	  */
	 Map<ZoomBookmark, Object[]> expandedElements = new HashMap<ZoomBookmark, Object[]>();
	 
	 public ZoomChangesViewPage (Composite parent, LocalWorkspaceChangesView viewPart) {
	  super(parent, viewPart);
	        
	  display = parent.getDisplay();
   
	  // Since bookmark is still null here, this takes the full rebuild path and creates the
	  // pending work-item tree, but with activate false it skips init, flat mode and layout.
	  setBookmark(ZoomBookmark.PENDING_WORKITEM, false);

	  // Reads the context field when an event arrives, so it reaches whichever context the current
	  // bookmark created.
	  propertyChangeListener = new IPropertyChangeListener() {
	   
	   public void propertyChange(PropertyChangeEvent event) {
	    String property = event.getProperty();
	    if (UiPlugin.isChangeProperty(property)) {
	     context.modelUpdate();
	    }
	   }
	  };
	  UiPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(propertyChangeListener);
	 }
	 
	 public boolean hasContent() {
	  // Asks the context for its top-level children, with the context itself as the parent, which
	  // matches the viewer input set in setBookmarkWorkItems.
	  Object[] children = (context != null) ? context.getChildren(context) : null;
	  if (children != null && children.length > 0) {
	   return true;
	  } else {
	   return false;
	  }
	 }
	 
	 public ZoomBookmark getBookmark() {
	  return bookmark;
	 }
	 
	 public void setBookmark(ZoomBookmark bookmark, boolean activate) {
	  /*
	   * Special case: Selecting the current bookmark again only lays out
	   * the page, switching to flat mode if the bookmark is being activated.
	   */
	  if (bookmark == this.bookmark) {
	   if ( activate ) viewPart.setFlatMode(true);
	   layout();
	   return;
	  }
	            
	  // Read before clearBookmark disposes the tree, so the same selection can be applied to the
	  // new viewer at the end.
	  IStructuredSelection activeSelection = viewPart.getActiveSelection ();
	  
	  clearBookmark();
	  this.bookmark = bookmark;
	  
	  // Maps four bookmarks to flows: pending to OUTGOING_ACTIVE, outgoing to OUTGOING, incoming
	  // to INCOMING, and suspended change sets to SUSPENDED.
	  if (bookmark == ZoomBookmark.PENDING_WORKITEM) setBookmarkWorkItems(ActivityIterator.Flow.OUTGOING_ACTIVE);
	  if (bookmark == ZoomBookmark.OUTGOING_WORKITEM) setBookmarkWorkItems(ActivityIterator.Flow.OUTGOING);
	  if (bookmark == ZoomBookmark.INCOMING_WORKITEM) setBookmarkWorkItems(ActivityIterator.Flow.INCOMING);
	  if (bookmark == ZoomBookmark.SUSPENDED_CHANGESETS) setBookmarkWorkItems(ActivityIterator.Flow.SUSPENDED);
	  
	  if (activate) {
	   init();
	   viewPart.setFlatMode(true);
	   layout();
	  }

	  // Null on the first visit to a bookmark; otherwise this is the expansion saved when that
	  // bookmark was last left.
	  Object[] elements = expandedElements.get (bookmark);
	  if (elements != null)
	    viewer.setExpandedElements (elements);
	  
	  if ( activeSelection != null ) setSelection (activeSelection);
	 }
	 
	 @Override
	 protected void initViewer() {
	  
	 }
	 
	 @Override
	 public void hookInput() {

	 }
	 
	 private void clearBookmark() {
	  if (context != null) {
	   context.dispose();
	  }

	  // Must run while the old tree still exists, because the expansion is read from it; it is
	  // stored under the bookmark being left.
	  if ( viewer != null ) expandedElements.put (bookmark, viewer.getExpandedElements ());
	  if (tree != null) {
	   tree.dispose();
	  }
	  if (localConfiguration != null) {
	   localConfiguration.dispose();
	  }	  
	 }
	 
	 private void setBookmarkWorkItems(ActivityIterator.Flow flow) {
	  // The new tree is a child of this page composite and replaces the one disposed in
	  // clearBookmark.
	  tree = new Tree(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
	  context = new WorkItemsZoomContext(
	    FileSystemResourcesPlugin.getComponentSyncModel(), new IZoomContextListener() {
	     
	     public void contextUpdate() {
	      // The context may report from any thread, so the refresh is posted to the UI thread with
	      // asyncExec.
	      if (display.isDisposed())
	       return;
	      
	      display.asyncExec(new Runnable() {
	       public void run() {
	        // A bookmark switch can dispose this tree before the queued runnable runs.
	        if ( tree.isDisposed() ) return;
	        // Expansion is captured before the refresh and reapplied after it, so a model update
	        // does not collapse the tree.
	        Object[] elements = viewer.getExpandedElements();
	        viewer.refresh();
	        viewer.setExpandedElements(elements);
	       }
	      });
	     }
	    }, flow); 
	  // The context is initialized before the viewer that reads it is created.
	  context.init();
	  labelProvider = new WorkItemsZoomLabelProvider();
	  labelDecorator = new WorkItemsZoomDecorator(context);
	  
	  viewer = new CustomTreeViewer(tree);
	  ((CustomTreeViewer) viewer).init(new DecoratingLabelProvider(   
	    labelProvider, labelDecorator));
	  viewer.setUseHashlookup(true);
	  viewer.setContentProvider(new ZoomTreeContentProvider (new LocalWorkspaceChangesViewContentProvider()));

	  localConfiguration = new LocalConfiguration(viewPart, viewer);
	  ((CustomTreeViewer) viewer).setLocalConfiguration(localConfiguration);
	  
	  viewPart.getSite().setSelectionProvider(viewer);
	  viewer.setSorter(new WorkItemsZoomSorter());
	  // Setting the input last passes the context to ZoomTreeContentProvider through inputChanged,
	  // after the sorter and content provider are in place.
	  viewer.setInput (context);
	 }
	 
	 @Override
	 public void dispose() {
	  // The listener is removed first so that a late preference event cannot call modelUpdate on a
	  // disposed or null context.
	  UiPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(propertyChangeListener);
	  propertyChangeListener = null;
	  if (context != null) {
	   context.dispose();
	  }
	  context = null;
	  super.dispose();
	 }
 
}
