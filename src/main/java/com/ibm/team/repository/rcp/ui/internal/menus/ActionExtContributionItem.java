/*
 * Adapts an IActionExt into a JFace contribution item that fills menus and toolbars and keeps the
 * created widget in step with the action. The item listens to the action only while it has a
 * parent manager. Each change notification is forwarded through updateRunner, scheduled once on
 * the display captured at construction. When visibility flips, updateRunner marks the parent
 * manager dirty and schedules a ContributionUpdator, because fill creates no widget for a hidden
 * action. It then refreshes an existing MenuItem from the action. Image resources are created on
 * first fill and disposed when the created widget is disposed.
 */
package com.ibm.team.repository.rcp.ui.internal.menus;

import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Widget;

public final class ActionExtContributionItem extends ContributionItem {

	private IActionExt action;
	private Widget menuItem;
	private Runnable updateRunner = new Runnable() {

		public void run() {
			// If the visibility has changed, we need to throw away the toolbar
			// and rebuild it
			boolean isVisible = action.isVisible();
			
			// Example: the action goes from visible to hidden, so wasVisible true differs from
			// false, the manager is marked dirty and a layout pass is queued. Later
			// appearance-only changes skip this branch.
			if (isVisible != wasVisible) {
				wasVisible = isVisible;
				
				// Also need to call markDirty(). Mimic org.eclipse.jface.action.IContributionItem.markDirty()
				IContributionManager contManager = getParent();
				if (contManager != null) {
					contManager.markDirty();
				
					// Have to mimic org.eclipse.jface.action.ToolBarManager.refreshItemLayout()
					SWTUtil.runOnce(Display.getCurrent(), new ContributionUpdator(contManager));
				}
			}

			setVisible(action.isVisible());
			
			// Only menu items are refreshed in place, and a widget already disposed is skipped.
			if (menuItem instanceof MenuItem && (!menuItem.isDisposed())) {
				MenuItem mi = (MenuItem) menuItem;
				ActionUtil.updateAction(mi, resources, action);
			}
		}
		
	};
	/**
	 * Captured in the constructor and asserted non-null, so the item must be created on the UI
	 * thread.
	 */
	protected Display display;
	
	private boolean listenerAdded = false;
	/**
	 * Seeded from the action in the constructor, so the first runner compares against the state
	 * the item was built with.
	 */
	private boolean wasVisible = true;
	private IChangeListener changeListener = new IChangeListener() {
       public void changed(Object source, Object property) {
           // Make sure the items are updated in the UI thread
       	if (display != null) {
       		// Notifications may come from any thread; runOnce moves the refresh onto the display
       		// thread.
       		SWTUtil.runOnce(display, updateRunner);
       	}
       }
	};

   private DisposeListener disposeListener = new DisposeListener() {

		public void widgetDisposed(DisposeEvent e) {
			handleWidgetDisposed();
		}
   	
   };

	private ResourceManager resources = null;
   
	public ActionExtContributionItem(IActionExt action) {
		super(action.getId());
		wasVisible = action.isVisible();
      this.action = action;
      
      display = Display.getCurrent();
      Assert.isNotNull(display);
	}

	protected void handleWidgetDisposed() {
		// Reset to null so a later fill builds a fresh resource manager.
		if (resources != null) {
			resources.dispose();
			resources = null;
		}
	}
   
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.ContributionItem#dispose()
	 */
	public void dispose() {
		// Detaches here too, in case dispose() comes while the item still has a parent.
		if (listenerAdded) {
			action.removeChangeListener(changeListener);
			listenerAdded = false;
		}
		
		super.dispose();
	}
   
   /* (non-Javadoc)
 * @see org.eclipse.jface.action.IContributionItem#fill(org.eclipse.swt.widgets.Menu, int)
 */
	public void fill(Menu menu, int index) {
		// Resources are created lazily, and again after a widget disposal has released them.
		if (resources == null) {
			resources = new LocalResourceManager(JFaceResources.getResources());
		}
		
		// A hidden action gets no widget; updateRunner triggers a rebuild once it becomes visible.
		if (action.isVisible()) {
			menuItem = ActionUtil.createItem(menu, resources, index, action);
			menuItem.addDisposeListener(disposeListener);
		}
	}

	/**
	 * @see org.eclipse.jface.action.IContributionItem#fill(org.eclipse.swt.widgets.ToolBar, int)
	 */
	public void fill(ToolBar parent, int index) {
		if (resources == null) {
			resources = new LocalResourceManager(JFaceResources.getResources());
		}
		
		if (action.isVisible()) {
			menuItem = ActionUtil.createItem(parent, resources, index, action);
			menuItem.addDisposeListener(disposeListener);
		}
	}

	public boolean isVisible() {
		return action.isVisible();
	}
	
	public boolean isDynamic() {
		return super.isDynamic();
	}

	public boolean isEnabled() {
		return action.isEnabled();
	}

	public boolean isSeparator() {
		// An action whose style is SWT.SEPARATOR is reported as a separator.
		if (action.getStyle() == SWT.SEPARATOR) {
			return true;
		}
		
		return false;
	}
	
	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}

	/**
	 * Override ContributionItem.setParent() so that a change listener will be put on
	 * the underlying IActionExt. This listener will listen for changes to the IActionExt
	 * and use these changes to resync the UI.
	 * @see org.eclipse.jface.action.IContributionItem#setParent(org.eclipse.jface.action.IContributionManager)
	 */
	public void setParent(IContributionManager parent) {
		IContributionManager oldParent = getParent();
		super.setParent(parent);
		// Only the null-to-parent transition attaches the listener and only the parent-to-null
		// transition detaches it. Moving directly between two managers keeps the listener, and
		// listenerAdded prevents a double registration.
		if (oldParent == null && parent != null) {
			if (!listenerAdded) {
				listenerAdded = true;
				action.addChangeListener(changeListener);
			}
		} else if (oldParent != null && parent == null) {
			if (listenerAdded) {
				action.removeChangeListener(changeListener);
				listenerAdded = false;
			}
		}
	}

}
