package com.ibm.team.rtc.foundation.api.ui.actions;

/**
 * Contract for a manager of a popup menu.
 * Implementations should support only synchronously known contributions.
 * For asynchronously loaded actions, see {@link IDeferredPopupMenuManager}.
 * 
 */
public interface IPopupMenuManager extends IActionItemManager<IMenuItem>, IPropertyChangeEventProvider<IPopupMenuManager, IPopupMenuManager.Properties>{
	/**
	 * Keys reported to property listeners; ITEMS stands for the item list as a whole.
	 */
	public enum Properties {
		ITEMS
	}
	/**
	 * Causes the implementations to re-evaluate the popup menu items.
	 * Will be executed after the {@link IDeferredPopupMenuManager#load(IDeferredPopupMenuManager.OnLoad)} has been executed successfully 
	 * and any number of contributions have been added using the internal methods.
	 */
	public void update();
}
