package com.ibm.team.rtc.foundation.web.ui.toolbar;

import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
import com.ibm.team.rtc.foundation.api.ui.actions.IMenuItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager.Properties;
import com.ibm.team.rtc.foundation.api.ui.actions.IPropertyListener;
import com.ibm.team.rtc.foundation.web.ui.actions.ActionItem;
import com.ibm.team.rtc.foundation.web.ui.util.ListenerList;

/**
 * Implementation of the <code>IPopupMenuManager</code> interface.
 * Holds a list of drop down actions.
 * 
 * The provided <code>IMenuItems</code> are taken as they are. Eg. if a separator is not at the correct position 
 * it will be displayed on the UI anyway. Use the <code>getItems</code> to get an optimized view on the action items. 
 * Leading, trailing and consecutive separators as well as items of style 64 will be filtered out. 
 */
public class SimplePopupMenuManager extends ActionItemManager<IMenuItem> implements IPopupMenuManager {
	
	public SimplePopupMenuManager()	{
	}
	
	/**
	 * Adds an action to the list of drop down actions.
	 */
	public void addAction(IAction action) {
		if (action instanceof IMenuItem) {
			addItem((IMenuItem)action);
		} else {
			addItem(new ActionItem(action));
		}
	}

	/**
	 * Adds an action to the list of drop down actions at the given index.
	 */
	public void addActionAt(int index, IAction action) {
		if (action instanceof IMenuItem) {
			addItemAt(index, (IMenuItem)action);
		} else {
			addItemAt(index, new ActionItem(action));
		}
	}

	/**
	 * Adds a list of actions to the list of drop down actions at the given index.
	 */
	public void addActionsAt(int index, IAction[] actions) {
		// Non-menu actions are wrapped in ActionItem. Order is kept, so the whole block is
		// inserted at index as given.
		IMenuItem[] items = new IMenuItem[0];
		for (IAction action : actions) {
			if (action instanceof IMenuItem) {
				JSArrays.push(items, (IMenuItem)action);
			} else {
				JSArrays.push(items, new ActionItem(action));
			}
		}
		addItemsAt(index, items);
	}
	
	/**
	 * Adds an action to the list of drop down actions under the given path.
	 */
	public void addActionWithPath(String path, IAction action) {		
		if (action instanceof IMenuItem) {
			addItemWithPath(path, (IMenuItem)action);
		} else {
			addItemWithPath(path, new ActionItem(action));
		}
	}
	
	/**
	 * Adds actions to the list of drop down actions under the given path.
	 */
	public void addActionsWithPath(String path, IAction[] actions) {
		IMenuItem[] items = new IMenuItem[0];
		for (IAction action : actions) {
			if (action instanceof IMenuItem) {
				JSArrays.push(items, (IMenuItem)action);
			} else {
				JSArrays.push(items, new ActionItem(action));
			}
		}
		addItemsWithPath(path, items);
	}

	@Override
	public IMenuItem[] getItems() {
		JSArray<IMenuItem> result = new JSArray<IMenuItem>();
		boolean lastItemIsSeparator= false;
		// Example: raw styles [16, 1, 16, 16, 1, 16] give [1, 16, 1].
		for (int i = 0; i < fItems.length; i++) {
			IMenuItem item = fItems.get(i);
			// Styles are matched exactly, so a section (48) falls to default and is not treated as
			// a separator.
			switch (item.getStyle()) {
			case 16:
				// do not add the separator if it is the last item
				if (i == 0 || i == (fItems.length - 1) || lastItemIsSeparator) {
					// eliminate separators at the beginning, end and pairs of separators
					lastItemIsSeparator= true;
					break;
				}
				lastItemIsSeparator= true;
				result.push(item);
				break;	
			// Style 64 items leave lastItemIsSeparator unchanged, so separator, 64 item, separator
			// yields a single separator.
			case 64:
				// skip items of style 64
				break;
			default:
				lastItemIsSeparator= false;
				result.push(item);
			}
		}		
		return (IMenuItem[])(result.toArray());
	}
	
	
	public void update() {
		// newValue is the raw, unfiltered list; DeferredMenuListener reads getItems() instead.
		firePropertyChangeEvent(Properties.ITEMS, fItems);
	}
	
	
	/**
	 * Created on the first addPropertyListener call; until then remove and fire do nothing.
	 */
	private ListenerList<IPropertyListener<? super IPopupMenuManager, ? super Properties>> fPropertyListener = null;
	
	public void addPropertyListener(IPropertyListener<? super IPopupMenuManager, ? super Properties> listener) {
		if (fPropertyListener == null) {
			fPropertyListener= new ListenerList<IPropertyListener<? super IPopupMenuManager, ? super Properties>>();
		}
		fPropertyListener.addListener(listener);
	}

	public void removePropertyListener(IPropertyListener<? super IPopupMenuManager, ? super Properties> listener) {
		if (fPropertyListener == null) {
			return;
		}
		fPropertyListener.removeListener(listener);		
	}
	
	private void firePropertyChangeEvent(Properties property, Object newValue) {
		if (fPropertyListener == null) {
			return;
		}
		IPropertyListener<? super IPopupMenuManager, ? super Properties>[] listeners= fPropertyListener.getListeners();
		for (IPropertyListener<? super IPopupMenuManager, ? super Properties> listener : listeners) {
			listener.onPropertyChange(this, property, newValue);
		}
	}
}
