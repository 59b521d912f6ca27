/*
 * Keeps an SWT widget in sync with the entries of an IMenuExt and batches every change into one
 * deferred update. Additions and removals arrive through AddRemoveConverter and attach or detach a
 * change listener on each action. A change to an action tells the subclass which one changed; a
 * change to the entry list drops the cached sorted list. In both cases the viewer is marked dirty
 * and an update is scheduled once on the current display. The pending update runs from that
 * runnable when isUpdating() holds, or on the widget's next Paint or Show event, and the dirty
 * flag makes sure it runs only once. Disposing the widget detaches everything.
 */
package com.ibm.team.repository.rcp.ui.internal.menus;

import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.AddRemoveConverter;
import com.ibm.team.repository.rcp.ui.internal.viewers.IAddRemoveListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetListener;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

abstract class AbstractMenuViewer {

	private IMenuExt menuEntries;
	private ISetListener<IActionExt> entryListener = new AddRemoveConverter<IActionExt>(new IAddRemoveListener<IActionExt>() {

		public void added(IActionExt added) {
			addEntry(added);
		}
	
		public void removed(IActionExt removed) {
			removeEntry(removed);
		}
		
	});
	
	private ResourceManager resources;
	private IChangeListener actionListener = new IChangeListener() {

		public void changed(Object source, Object property) {
			// The subclass is told which action changed before the shared dirty flag is set and
			// the update is scheduled.
			dirty((IActionExt) source);
			makeDirty();
		}
		
	};
	private Runnable updateRunnable = new Runnable() {

		public void run() {
			// The runnable runs later and may find the widget already disposed.
			if (widget.isDisposed()) {
				return;
			}
			if (isUpdating()) {
				updateIfNecessary();
			}
		}
	
	};
	private Widget widget;
	private Listener widgetListener = new Listener() {

		public void handleEvent(Event event) {
			if (event.type == SWT.Paint || event.type == SWT.Show) {
				updateIfNecessary();
			} else if (event.type == SWT.Dispose) {
				dispose();
			}
		}
		
	};
	
	/**
	 * True while an update is pending. makeDirty schedules only on the false-to-true transition,
	 * so a burst of ten changes queues one runnable.
	 */
	private boolean dirty = false;
	private List sortedEntries = null;
	
	public AbstractMenuViewer(Widget theWidget, IMenuExt entries) {
		menuEntries = entries;
		menuEntries.getEntries().addListener(entryListener);
		widget = theWidget;
		widget.addListener(SWT.Paint, widgetListener);
		widget.addListener(SWT.Show, widgetListener);
		widget.addListener(SWT.Dispose, widgetListener);
		resources = new LocalResourceManager(JFaceResources.getResources());
		
		// Existing entries go through the same path as later additions, so each one gets a
		// listener and the first update is scheduled.
		Iterator<IActionExt> iter = entries.getEntries().toCollection().iterator();

		while (iter.hasNext()) {
			IActionExt nextAction = iter.next();
			addEntry(nextAction);
		}
	}
	
	protected void updateIfNecessary() {
		if (dirty) {
			// The flag is cleared before update(), so a change made during update() schedules a
			// fresh pass instead of being lost.
			dirty = false;
			update();
		}
	}
	
	protected final void makeDirty() {
		if (!dirty) {
			dirty = true;
			scheduleUpdate();
		}
	}

	protected abstract boolean isUpdating();
	
	protected abstract void dirty(IActionExt action);
	
	protected abstract void update();
	
	/**
	 * @return the menuEntries
	 */
	private final IMenuExt getEntries() {
		return menuEntries;
	}
	
	protected final List getSortedEntries() {
		// Built lazily and reset by addEntry and removeEntry; action property changes keep the
		// cached order.
		if (sortedEntries == null) {
			sortedEntries = ActionUtil.getSortedEntries(getEntries());
		}
		return sortedEntries;
	}
	
	protected void removeEntry(IActionExt ext) {
		sortedEntries = null;
		ext.removeChangeListener(actionListener);
		makeDirty();
	}

	private void scheduleUpdate() {
		// Display.getCurrent() is null off the UI thread, so makeDirty is expected to be called on
		// the UI thread.
		SWTUtil.runOnce(Display.getCurrent(), updateRunnable);
	}

	protected void addEntry(IActionExt nextAction) {
		sortedEntries = null;
		nextAction.addChangeListener(actionListener);
		makeDirty();
	}

	/**
	 * @return the resources
	 */
	protected final ResourceManager getResources() {
		return resources;
	}
	
	protected void dispose() { 
		// Each removeEntry detaches the action listener and may schedule an update; the cancelExec
		// at the end comes after these calls.
		Iterator<IActionExt> iter = menuEntries.getEntries().toCollection().iterator();
		while (iter.hasNext()) {
			IActionExt nextAction = iter.next();
			removeEntry(nextAction);
		}
		
		menuEntries.getEntries().removeListener(entryListener);
		resources.dispose();
		widget.removeListener(SWT.Paint, widgetListener);
		widget.removeListener(SWT.Show, widgetListener);
		widget.removeListener(SWT.Dispose, widgetListener);
		SWTUtil.cancelExec(Display.getCurrent(), updateRunnable);
	}

}
