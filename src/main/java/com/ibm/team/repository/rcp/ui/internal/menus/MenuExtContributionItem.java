/*
 * Shows the entries of an IMenuExt inside a JFace menu or toolbar as a dynamic contribution item.
 * The constructor and setMenu subscribe to the entry set and to each entry's change events.
 * Visible entries being added or removed, and visibility changes, mark the item and its parent
 * dirty and schedule a deferred parent update; appearance, enablement and selection changes update
 * the existing widget in place. fill builds one widget per visible entry through ActionUtil and
 * records it in a map that dispose listeners keep current.
 */
package com.ibm.team.repository.rcp.ui.internal.menus;

import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.AddRemoveConverter;
import com.ibm.team.repository.rcp.ui.internal.viewers.IAddRemoveListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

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
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Displays a set of submenu entries as a contribution item.
 * 
 * Clients may instantiate this class but must not subclass it.
 * 
 */
public class MenuExtContributionItem extends ContributionItem {

	/**
	 * Widget data key that links each created widget back to its action; the dispose listener
	 * reads it to drop the map entry.
	 */
	protected static final String ITEM_DATA = "item_data"; //$NON-NLS-1$
	private IMenuExt action;
	
	/**
	 * Guards markDirty so repeated changes mark the parent and schedule the update only once while
	 * the flag is set.
	 */
	private boolean dirty = false;
	
	protected Display display;
	
	private ResourceManager resources = null;	
	
	// Cached refresh operation
	private Runnable updator = new Runnable() {
		public void run() {
	    	IContributionManager top = getParent();
	    	if (top != null) {
	    		top.update(false);
	    	}    		    	
		}			
	};
		
	private ISetListener<IActionExt> entryListener = new AddRemoveConverter<IActionExt>(
	        new IAddRemoveListener<IActionExt>() {
				public void added(IActionExt newAction) {
					actionAdded(newAction);
				}

				public void removed(IActionExt oldAction) {
					actionRemoved(oldAction);
				}
	});

	private IChangeListener actionListener = new IChangeListener() {
		public void changed(Object source, Object property) {
			// These changes can be applied to the existing widget; a visibility change adds or
			// removes widgets and so needs a rebuild.
			if (property == IActionExt.PROP_APPEARANCE || property == IActionExt.PROP_ENABLEMENT || property == IActionExt.PROP_SELECTED) {
				updateAction((IActionExt) source);
			}
			if (property == IActionExt.PROP_VISIBILITY) {
				markDirty();
			}								
		}
	};
	
	/**
	 * Maps each action to the widget last created for it by _fill; the entry is removed when that
	 * widget is disposed.
	 */
	private HashMap mapElementOntoItem = new HashMap();
	private DisposeListener itemDisposeListener = new DisposeListener() {
		public void widgetDisposed(DisposeEvent e) {
			Widget w = e.widget;
			IActionExt action = (IActionExt) w.getData(ITEM_DATA);
			if (action != null) {
				mapElementOntoItem.remove(action);
			}
		}
	};	

	/**
	 * {@inheritDoc}
	 */
	public MenuExtContributionItem() {
		this(EmptyMenu.getInstance());
	}

	/**
	 * {@inheritDoc}
	 */
	public MenuExtContributionItem(IMenuExt action) {
		// Display.getCurrent returns null off the UI thread; _fill refreshes this field each time
		// it runs.
		this.display = Display.getCurrent();
		this.resources = new LocalResourceManager(JFaceResources.getResources());
		this.action = action;
		
		// The listener is added before the existing entries are walked, and each existing entry
		// goes through actionAdded as if it had just been added.
		action.getEntries().addListener(entryListener);
		Iterator iter = action.getEntries().toCollection().iterator();
		while (iter.hasNext()) {
			IActionExt next = (IActionExt) iter.next();
			actionAdded(next);
		}		
	}
	
	public void setMenu(IMenuExt newMenu) {
		Assert.isNotNull(newMenu);
		
		// Every old entry is detached through actionRemoved before the new menu's entries are
		// attached, so no action keeps calling back into this item after the switch.
		Iterator iter = action.getEntries().toCollection().iterator();
		while (iter.hasNext()) {
			IActionExt next = (IActionExt) iter.next();
			actionRemoved(next);
		}
		action.getEntries().removeListener(entryListener);
		
		action = newMenu;
		
		Iterator iter1 = action.getEntries().toCollection().iterator();
		while (iter1.hasNext()) {
			IActionExt next = (IActionExt) iter1.next();
			actionAdded(next);
		}

		action.getEntries().addListener(entryListener);
	}	
	
	/**
	 * {@inheritDoc}
	 */
	public void setParent(IContributionManager parent) {
		super.setParent(parent);
	}
	
	protected void markDirty() {
		if (!dirty) {
			dirty = true;
		
			if (getParent() != null) {
				getParent().markDirty();
			    SWTUtil.runOnce(display, updator);
		    }
		}
	}
		  
	/**
	 * Does nothing when the action has no widget yet or its widget was disposed.
	 */
	protected void updateAction(IActionExt ext) {
		Object item = getItem(ext);
		if (item instanceof ToolItem) {
			ToolItem toolitem = (ToolItem) item;
			ActionUtil.updateAction(toolitem, resources, ext);
		} else if (item instanceof MenuItem) {
			MenuItem menuItem = (MenuItem) item;
			ActionUtil.updateAction(menuItem, resources, ext);			
		}
	}
		
	private Object getItem(IActionExt ext) {
		Object result = mapElementOntoItem.get(ext);		
		return result;
	}
	
	protected void actionRemoved(IActionExt oldAction) {
		oldAction.removeChangeListener(actionListener);
		// Only visible entries affect what is displayed, so hidden ones are detached without
		// forcing a rebuild.
		if (oldAction.isVisible()) {
			markDirty();
		}
	}

	protected void actionAdded(IActionExt newAction) {
		newAction.addChangeListener(actionListener);
		if (newAction.isVisible()) {
			markDirty();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void dispose() {
		// Switching to the empty menu detaches every action and the old entry set before the
		// images are released.
		setMenu(EmptyMenu.getInstance());
		resources.dispose();
		super.dispose();
	}
	
	private List getSortedItems() {
		return ActionUtil.getSortedEntries(action);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void fill(Menu parent, int index) {
		_fill(parent, index);
	}
	
	private void _fill(Object parent, int index) {
		List sortedItems = getSortedItems();
		
		Iterator iter = sortedItems.iterator();
		while (iter.hasNext()) {
			IActionExt next = (IActionExt) iter.next();
    		if (next.isVisible()) {
    			Widget menuItem = null;
    			
    			if (parent instanceof Menu) {
    				menuItem = ActionUtil.createItem((Menu) parent, resources, index, next);
    			} else if (parent instanceof ToolBar) {
    				menuItem = ActionUtil.createItem((ToolBar) parent, resources, index, next);
    			}
    			
    			if (menuItem != null) {
					menuItem.setData(ITEM_DATA, next);
					mapElementOntoItem.put(next, menuItem);
					menuItem.addDisposeListener(itemDisposeListener);
					// Each created widget moves the insert point, so visible entries appear one
					// after another; with index 3 and entries A, hidden B and C, A lands at 3 and
					// C at 4.
					index++;
    			}
			}  		
		}
		this.display = Display.getCurrent();		
	}

	public void fill(ToolBar parent, int index) {		
		_fill(parent, index);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean isDynamic() {
		// Dynamic tells the parent manager to call fill again on each update instead of reusing
		// earlier widgets.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isVisible() {
	    // Visible if at least one entry is visible; an empty menu is invisible.
	    Iterator iter = action.getEntries().toCollection().iterator();
	    while (iter.hasNext()) {
	        IActionExt next = (IActionExt) iter.next();
	        if (next.isVisible()) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean isEnabled() {
	    Iterator iter = action.getEntries().toCollection().iterator();
	    while (iter.hasNext()) {
	        IActionExt next = (IActionExt) iter.next();
	        if (next.isEnabled()) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * {@inheritDoc}
	 */	
	public boolean isSeparator() {
		// True only for a non-empty menu whose entries are all separators; an empty menu returns
		// false.
		boolean empty = true;
	    Iterator iter = action.getEntries().toCollection().iterator();
	    while (iter.hasNext()) {
	        IActionExt next = (IActionExt) iter.next();
	        if (next.getStyle() != SWT.SEPARATOR) {
	            return false;
	        }
	        empty = false;
	    }
		return !empty;
	}
}
