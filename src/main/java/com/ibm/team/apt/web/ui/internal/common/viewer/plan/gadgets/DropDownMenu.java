/*
 * Builds a popup drop-down menu on top of a SimplePopupMenuManager. Items are added to the manager
 * through addAction, addMenuItem or addEntry. The Menu widget is created from the manager on the
 * first open and reused on later opens. PopupMenuManager.INSTANCE shows the menu and returns a
 * handle, which isOpen and close use. addEntry wraps a label, icon and callback in EntryItem,
 * which forwards a selection to the callback.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.dijit.popup;
import com.ibm.jdojo.jazz.ui.Menu;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
import com.ibm.team.rtc.foundation.api.ui.actions.IMenuItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.rtc.foundation.web.ui.toolbar.PopupMenu;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimplePopupMenuManager;
import com.ibm.team.rtc.foundation.web.ui.util.PopupMenuManager;

public class  DropDownMenu extends DojoObject implements IDestroyable {

	/**
	 * Adapts a plain entry to IMenuItem: it can always be handled, is never checked and has a
	 * fixed style value.
	 */
	private static class EntryItem extends DojoObject implements IMenuItem{
		final private String fId;
		final private String fName;
		final private String fIconUrl;
		final private ISelectionHandler fHandler;
		
		public EntryItem(String id, String name, String iconUrl, ISelectionHandler handler) {
			fId = id;
			fName = name;
			fIconUrl = iconUrl;
			fHandler = handler;
		}

		public String getId() {
			return fId;
		}

		public String getName() {
			return fName;
		}

		public String getIconUrl() {
			return fIconUrl;
		}

		public boolean canHandle() {
			return true;
		}

		public void handle() {
			// Runs the callback given to addEntry.
			fHandler.handle();
		}

		public int getStyle() {
			return 1;
		}

		public boolean isChecked() {
			return false;
		}
	}
	
	public static interface ISelectionHandler extends IJSFunction{
		void handle();
	}
	
	private final IPopupMenuManager fMenuManager;
	private PopupMenuManager.PopupHandle fPopupMenuHandle;

	/**
	 * Null until the first open.
	 */
	private Menu fMenu;

	public DropDownMenu() {
		fMenuManager = new SimplePopupMenuManager() ;
	}
	
	public void open(popup.PopupArgs popupArgs) {
		// Created only once; later opens show the same widget.
		if (fMenu == null) {
			fMenu = new PopupMenu(fMenuManager).create();
		}
		// A null argument is allowed and is replaced by empty popup arguments.
		if (popupArgs == null) {
			popupArgs = new popup.PopupArgs();
		}
		popupArgs.popup = fMenu ;
		// Each open replaces the stored handle with the newest one.
		fPopupMenuHandle = PopupMenuManager.INSTANCE.show(popupArgs);
		fMenu.startup();
		fMenu.focus();
	}

	public boolean isOpen() {
		// False before the first open and after the popup has closed.
		if(fPopupMenuHandle == null || fPopupMenuHandle.isClosed()){
			return false;
		}
		else 
			return true;
	}

	/**
	 * Expects open to have been called, because the handle is set only there.
	 */
	public void close(){
		fPopupMenuHandle.close();
	}
	
	public void addAction(IAction item) {
		fMenuManager.addAction(item);
	}
	
	public void addMenuItem(IMenuItem item) {
		fMenuManager.addItem(item);
	}
	
	public void addEntry(String id, String label, String iconUri, ISelectionHandler handler){
		fMenuManager.addItem(new EntryItem(id, label, iconUri, handler));
	}

	public void destroy() {
		// Nothing is destroyed if the menu was never opened.
		if(fMenu!=null)
			fMenu.destroyRecursive(false);
	}
}
