/*
 * Context menu for grid gadgets, built on a SimplePopupMenuManager. Actions, menu items and simple
 * id, label and icon entries are collected in the manager, and open renders a fresh PopupMenu from
 * it. The viewer then shows that menu at the given gadget's node and gives it focus.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.dijit.Menu;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
import com.ibm.team.rtc.foundation.api.ui.actions.IMenuItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.web.ui.toolbar.PopupMenu;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimplePopupMenuManager;

public class GridMenu extends DojoObject {

	public interface ISelectionHandler extends IJSFunction {

		void handle();
	}

	/**
	 * Adapts a label, an icon and a callback into an IMenuItem; it is always enabled and never
	 * checked, and handle simply invokes the callback.
	 */
	private static class EntryItem extends DojoObject implements IMenuItem {
		private final String fId;
		private final String fName;
		private final String fIconUrl;
		/**
		 * Must be non-null, because handle calls it without a check.
		 */
		private ISelectionHandler fHandler;

		public EntryItem(String id, String name, String iconUrl, ISelectionHandler handler) {
			this.fId = id;
			this.fName = name;
			this.fIconUrl = iconUrl;
			this.fHandler = handler;
		}

		public String getId() {
			return this.fId;
		}

		public String getName() {
			return this.fName;
		}

		public String getIconUrl() {
			return this.fIconUrl;
		}

		public boolean canHandle() {
			return true;
		}

		public void handle() {
			this.fHandler.handle();
		}

		public int getStyle() {
			return 1;
		}

		public boolean isChecked() {
			return false;
		}

	}

	private final IPopupMenuManager fMenuManager;
	private final GridViewer fGridViewer;

	public GridMenu(GridViewer gridViewer) {
		super();
		this.fGridViewer = gridViewer;
		this.fMenuManager = new SimplePopupMenuManager();
	}

	/**
	 * A new menu widget is built on every call, so items added between calls appear the next time
	 * the menu opens.
	 */
	public void open(GridGadget forGadget) {
		PopupMenu popupMenu = new PopupMenu(this.fMenuManager);
		Menu menu = popupMenu.create();

		// The gadget must already have been created, because its node anchors the menu.
		this.fGridViewer.showMenu(menu, forGadget.getGadgetNode(), true);
		menu.focus();
	}

	public void destroy(boolean preserveDom) {
		// do nothing
	}

	public void addAction(IAction item) {
		this.fMenuManager.addAction(item);
	}

	public void addMenuItem(IMenuItem item) {
		this.fMenuManager.addItem(item);
	}

	public void addEntry(String id, String label, String iconUri, ISelectionHandler handler) {
		this.fMenuManager.addItem(new EntryItem(id, label, iconUri, handler));
	}
}
