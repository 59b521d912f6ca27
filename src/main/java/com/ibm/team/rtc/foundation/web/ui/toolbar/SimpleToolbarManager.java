/*
 * Keeps an ordered list of toolbar items and, once a toolbar has been created in a DOM node, one
 * rendered widget per item, looked up by item id. Items can be added at an index, after an item
 * found by path, or at the end. Before createToolbar runs they are only recorded; after it, each
 * new item is rendered at once at the same position. createToolbar renders the recorded items in
 * list order, picking the widget kind from the item's style bits. The manager listens to items
 * that send property changes, and onPropertyChange uses the id map to pass name, icon, enabled and
 * checked changes to the matching widget.
 */
package com.ibm.team.rtc.foundation.web.ui.toolbar;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.MenuSeparator;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.SimpleToolbar;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSMath;
import com.ibm.team.rtc.foundation.api.ui.actions.IAbstractItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
import com.ibm.team.rtc.foundation.api.ui.actions.IMenuItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.actions.IPropertyChangeEventProvider;
import com.ibm.team.rtc.foundation.api.ui.actions.IPropertyListener;
import com.ibm.team.rtc.foundation.api.ui.actions.IToolBarItem;
import com.ibm.team.rtc.foundation.api.ui.actions.Property;
import com.ibm.team.rtc.foundation.web.ui.actions.ActionItem;
import com.ibm.team.rtc.foundation.web.ui.widgets.AbstractFormWidget;
import com.ibm.team.rtc.foundation.web.ui.widgets.ActionLink;
import com.ibm.team.rtc.foundation.web.ui.widgets.CheckBox;
import com.ibm.team.rtc.foundation.web.ui.widgets.DropDownButton;
import com.ibm.team.rtc.foundation.web.ui.widgets.FlatButton;
import com.ibm.team.rtc.foundation.web.ui.widgets.IconUrlMenuItem;
import com.ibm.team.rtc.foundation.web.ui.widgets.PushButton;

public class SimpleToolbarManager extends DojoObject implements IPropertyListener<IToolBarItem, Property> {

	/**
	 * Items in toolbar order; a position in this list is the same index later passed to the
	 * toolbar when a widget is inserted.
	 */
	private JSArray<IToolBarItem> fItems;
	
	/**
	 * Item id to rendered widget or separator, filled only while a toolbar exists. A second item
	 * with the same id overwrites the entry, so updates and visibility changes then reach only the
	 * newer widget.
	 */
	private JSMap<Object> fActionIdToObject;
	
	/**
	 * Null until createToolbar runs; whether it is set decides if adding an item also renders it.
	 */
	private SimpleToolbar fToolbar;
	
	public SimpleToolbarManager() {
		fItems = new JSArray<IToolBarItem>();
		fActionIdToObject = new JSMap<Object>();
	}
	
	public void addItem(IToolBarItem item) {
		// -1 means append at the end.
		addItemAt(-1, item);
	}
	
	public void addItemAt(int index, IToolBarItem item) {
		// Only non-negative indexes are clamped: 9 with 4 items becomes 4, which then takes the
		// push branch below. A negative index stays negative and also appends.
		if (index >= 0) {
			index = JSMath.min(index, fItems.length);
		}
		if (index >= 0 && index < fItems.length) {
			fItems.splice(index, 0, new IToolBarItem[] { item });
		} else {
			fItems.push(item);
		}
		// The listener is registered even before a toolbar exists; onPropertyChange ignores items
		// that have no widget yet.
		if (item instanceof IPropertyChangeEventProvider) {
			((IPropertyChangeEventProvider)item).addPropertyListener(this);
		}
		// If we have a toolbar already visualized add the item.
		if (fToolbar != null) {
			// The clamped index is passed on; the widget helpers turn a negative index into null,
			// which appends.
			createWidgetForAction(item, index);
		}
	}
	
	public void addItemsAt(int index, final IToolBarItem[] items) {
		if (index >= 0) {
			index = JSMath.min(index, fItems.length);
		}
		for (IToolBarItem item : items) {
			addItemAt(index, item);
			// Advancing keeps the given order: index 2 with items A, B puts A at 2 and B at 3. A
			// negative index is left alone, so each item is appended.
			if (index >= 0) {
				index++;
			}
		}
	}
	
	public void addItemWithPath(String path, IToolBarItem item) {
		int index = computeIndex(path);
		addItemAt(index, item);
	}
	
	public void addItemsWithPath(String path, final IToolBarItem[] items) {
		int index = computeIndex(path);
		addItemsAt(index, items);
	}
	
	/**
	 * Turns a path into an insert position. An empty path gives the front (0); a null path, or one
	 * that matches no item, gives the end; a match gives the slot just after that item. For items
	 * [a, sep, b] and path "b" the result is 3.
	 */
	private int computeIndex(String path) {
		int index = fItems.length;
		if (path != null && path.length() == 0) {
			index = 0;
		} else if (path != null) {
			// Insert after the first non-separator item whose id matches the path
			for (int i = 0; i < fItems.length; i++) {
				IToolBarItem item = fItems.get(i);
				// Style 16 is rendered as a separator in createWidgetForAction, so a separator
				// with the same id is never used as the anchor.
				if (path.equals(item.getId()) && item.getStyle() != 16) {
					index = i + 1;
					break;
				}
			}
		}
		return index;
	}
	
	public void addAction(IAction action) {
		// Actions that already are toolbar items are used as they are; any other action is wrapped
		// in an ActionItem.
		if (action instanceof IToolBarItem) {
			addItem((IToolBarItem)action);
		} else {
			addItem(new ActionItem(action));
		}
	}
	
	public void addActionAt(int index, IAction action) {
		if (action instanceof IToolBarItem) {
			addItemAt(index, (IToolBarItem)action);
		} else {
			addItemAt(index, new ActionItem(action));
		}
	}
	
	public void addActionsAt(int index, final IAction[] actions) {
		IToolBarItem[] items = new IToolBarItem[actions.length];
		for (IAction action : actions) {
			if (action instanceof IToolBarItem) {
				JSArrays.push(items, (IToolBarItem)action);
			} else {
				JSArrays.push(items, new ActionItem(action));
			}
		}
		addItemsAt(index, items);
	}
	
	public void addActionWithPath(String path, IAction action) {
		if (action instanceof IToolBarItem) {
			addItemWithPath(path, (IToolBarItem)action);
		} else {
			addItemWithPath(path, new ActionItem(action));
		}
	}
	
	public void addActionsWithPath(String path, final IAction[] actions) {
		IToolBarItem[] items = new IToolBarItem[actions.length];
		for (IAction action : actions) {
			if (action instanceof IToolBarItem) {
				JSArrays.push(items, (IToolBarItem)action);
			} else {
				JSArrays.push(items, new ActionItem(action));
			}
		}
		addItemsWithPath(path, items);
	}
	
	/**
	 * Linear scan that returns the first item whose id matches, or null when none does.
	 */
	public IToolBarItem getAction(String id) {
		for(int i = 0; i < fItems.length; i++) {
			IToolBarItem toReturn = fItems.get(i);
			if (toReturn.getId() == id) {
				return toReturn;
			}
		}
		return null;
	}
	
	public IToolBarItem[] getItems() {
		return fItems.toArray();
	}
	
	/**
	 * Destroys each rendered entry in the id map, then the toolbar, so createToolbar must have run
	 * first.
	 */
	public void destroy(boolean preserveDom) {
		for (String key : fActionIdToObject.keys()) {
			Object item = fActionIdToObject.get(key);
			// Separators are stored as whatever addSeparator returns, so only entries that are
			// widgets are destroyed one by one.
			if (item instanceof _Widget) {
				((_Widget)item).destroy(preserveDom);
			}
		}
		fToolbar.destroy(preserveDom);
	}
	
	public SimpleToolbar createToolbar(HTMLElement node) {
		// Only the first call builds and places the toolbar; later calls return the same instance
		// and ignore node.
		if (fToolbar == null) {
			fToolbar = new SimpleToolbar();
			dojo.place(fToolbar.domNode, node);
			for(int i = 0; i < fItems.length; i++) {
				IToolBarItem action = fItems.get(i);
				// -1 appends, so the widgets come out in list order.
				createWidgetForAction(action, -1);
			}
		}
		return fToolbar;
	}
	
	/**
	 * Styles are tested as bit masks in a fixed order, and the first match wins: style 40 (8|32)
	 * gives a drop-down, not a link. An item that has none of the listed bits gets no widget.
	 */
	private void createWidgetForAction(IToolBarItem item, int index) {
		if (hasStyle(item, 1)) {
			addFlatButtonAction(item, index);
		} else if (hasStyle(item, 2)) {
			addPushButtonAction(item, index);
		} else if (hasStyle(item, 4)) {
			addCheckBoxAction(item, index);
		} else if (hasStyle(item, 8)) {
			addPopupMenuItem(item, index);
		} else if (hasStyle(item, 32)) {
			addLinkAction(item, index);
		} else if (hasStyle(item, 16)) {
			// A null index makes the toolbar append the separator.
			Object separator = fToolbar.addSeparator(index >= 0 ? index : null);
			fActionIdToObject.put(item.getId(), separator);
		}
	}

	private void addFlatButtonAction(final IToolBarItem action, int index) {
		FlatButton.FlatButtonParameters params = new FlatButton.FlatButtonParameters(action.getName(), action.getIconUrl(), new AbstractFormWidget.IClickHandler() {
			public boolean handleClick(MouseEvent event) {
				action.handle();
				return false;
			}
		});
		FlatButton flatButton = new FlatButton(params);
		SimpleToolbar.AddButtonsParams args = new SimpleToolbar.AddButtonsParams();
		args.index = index >= 0 ? index : null;
		fToolbar.addWidget(flatButton, args);
		fActionIdToObject.put(action.getId(), flatButton);
		// The starting enabled state comes from canHandle; later changes arrive through
		// onPropertyChange.
		updateEnabled(flatButton, action.canHandle());
	}
	
	private void addPushButtonAction(final IToolBarItem action, int index) {
		PushButton.PushButtonParameters params = new PushButton.PushButtonParameters();
		params.label = action.getName();
		params.onClickHandler = new AbstractFormWidget.IClickHandler() {
			public boolean handleClick(MouseEvent event) {
				action.handle();
				return false;
			}
		};
		PushButton pushButton = new PushButton(params);
		SimpleToolbar.AddButtonsParams args = new SimpleToolbar.AddButtonsParams();
		args.index = index >= 0 ? index : null;
		fToolbar.addWidget(pushButton, args);
		fActionIdToObject.put(action.getId(), pushButton);
		updateEnabled(pushButton, action.canHandle());
	}
	
	private void addCheckBoxAction(final IToolBarItem action, int index) {
		CheckBox.CheckBoxParameters params = new CheckBox.CheckBoxParameters();
		params.label = action.getName();
		params.checked = action.isChecked();
		params.onClickHandler = new AbstractFormWidget.IClickHandler() {
			public boolean handleClick(MouseEvent event) {
				action.handle();
				return false;
			}
		};
		CheckBox checkbox = new CheckBox(params);
		SimpleToolbar.AddButtonsParams args = new SimpleToolbar.AddButtonsParams();
		args.index = index >= 0 ? index : null;
		fToolbar.addWidget(checkbox, args);
		fActionIdToObject.put(action.getId(), checkbox);
		updateEnabled(checkbox, action.canHandle());
	}
	
	private void addPopupMenuItem(final IToolBarItem action, int index) {
		DropDownButton.DropDownButtonParams params = new DropDownButton.DropDownButtonParams(action.getName(), action.getIconUrl());
		// For a popup item, clicking the button runs its default action; any other item is itself
		// the click action.
		params.fOnActionClick = action instanceof IPopupMenuItem ? ((IPopupMenuItem)action).getDefaultAction() : (IAbstractItem)action;
		if (action instanceof IPopupMenuItem) {
			// The menu is asked for from the item through this creator, not built here.
			params.fPopupMenuCreator = new DropDownButton.IPopupMenuCreator() {
				public IPopupMenuManager getPopupMenu() {
					return ((IPopupMenuItem)action).getPopupMenu();
				}
			};
		}
		// When the link bit (32) is set as well, the name is shown as a label; otherwise the label
		// stays null.
		params.fLabel = hasStyle(action, 32) ? action.getName() : null;
		DropDownButton dropDown = new DropDownButton(params);
		SimpleToolbar.AddButtonsParams args = new SimpleToolbar.AddButtonsParams();
		args.index = index >= 0 ? index : null;
		fToolbar.addWidget(dropDown, args);
		fActionIdToObject.put(action.getId(), dropDown);
		updateEnabled(dropDown, action.canHandle());
	}
	
	private void addLinkAction(final IToolBarItem action, int index) {
		ActionLink.ActionLinkParameters params = new ActionLink.ActionLinkParameters();
		params.label = action.getName();
		params.onClick = new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				// The link is never given an enabled state, so canHandle is checked at click time
				// instead.
				dojo.stopEvent(event);
				if (action.canHandle()) {
					action.handle();
				}
			}
		};
		ActionLink widget = new ActionLink(params);
		SimpleToolbar.AddButtonsParams args = new SimpleToolbar.AddButtonsParams();
		args.index = index >= 0 ? index : null;
		fToolbar.addWidget(widget, args);
		fActionIdToObject.put(action.getId(), widget);
	}

	private _Widget createMenuItem(final IMenuItem item) {
		_Widget toReturn;
		if (item.getStyle() == 16) {
			toReturn = new MenuSeparator();
		} else {
			IconUrlMenuItem.IconUrlMenuItemAttrs attributes = new IconUrlMenuItem.IconUrlMenuItemAttrs(Html.escape(item.getName()), item.getIconUrl());
			IconUrlMenuItem menuItem = new IconUrlMenuItem(attributes);
			menuItem.set("disabled", !item.canHandle());
			menuItem.onClick = new IEventHandler<MouseEvent>() {
				public void handle(MouseEvent event) {
					event.preventDefault();
					item.handle();
				}
			};
			toReturn = menuItem;
		}
		return toReturn;
	}

	public void setVisible(IToolBarItem item, boolean isVisible) {
		if (fToolbar != null) {
			// Does nothing before a toolbar exists; the widget is found by the item's id.
			Object widget = fActionIdToObject.get(item.getId());
			if (isVisible) {
				fToolbar.showItem(widget);
			} else {
				fToolbar.hideItem(widget);
			}
		}
	}
	
	public void onPropertyChange(IToolBarItem source, Property property,
			Object newValue) {
		// Items not yet rendered have no entry and are skipped. Values are cast by property, so
		// Name and IconUrl must be strings and Enabled and Checked must be booleans.
		Object widget = fActionIdToObject.get(source.getId());
		if (widget == null) {
			return;
		}
		switch (property) {
		case Name:
			updateName(widget, (String)newValue);
			break;
		case IconUrl:
			updateIconUrl(widget, (String)newValue);
			break;
		case Enabled:
			updateEnabled(widget, (Boolean)newValue);
			break;
		case Checked:
			updateChecked(widget, (Boolean)newValue);
			break;
		}
	}

	/**
	 * Widgets with their own label setter are updated directly; any other widget, such as a push
	 * button or check box, is relabelled through the toolbar's updateButton.
	 */
	private void updateName(Object widget, String newValue) {
		if (widget instanceof ActionLink) {
			((ActionLink)widget).update(Property.Name, newValue);
		} else if (widget instanceof DropDownButton) {
			((DropDownButton)widget).setLabel(newValue);
		} else if (widget instanceof FlatButton) {
			((FlatButton)widget).setLabel(newValue);
		} else {
			SimpleToolbar.AddButtonsParams args = new SimpleToolbar.AddButtonsParams();
			args.label = newValue;
			fToolbar.updateButton(widget, args);
		}
	}

	private void updateEnabled(Object widget, boolean enabled) {
		// Form widgets keep their own enabled state; anything else is switched through the
		// toolbar.
		if (widget instanceof AbstractFormWidget) {
			((AbstractFormWidget)widget).setEnabled(enabled);
		} else {
			if (enabled) {
				fToolbar.enableButton(widget);
			} else {
				fToolbar.disableButton(widget);
			}
		}
	}

	private void updateChecked(Object widget, boolean checked) {
		if (widget instanceof CheckBox) {
			((CheckBox)widget).setChecked(checked);
		} else if (widget instanceof DropDownButton) {
			((DropDownButton)widget).setChecked(checked);
		} else if (widget instanceof FlatButton) {
			((FlatButton)widget).setChecked(checked);
		} else {
			// Widgets without their own checked setter are shown as pressed or not by the toolbar.
			fToolbar.setPressed(widget, checked);
		}
		
	}

	private void updateIconUrl(Object widget, String newValue) {
		// Only drop-down buttons take an icon change; other widgets ignore it.
		if (widget instanceof DropDownButton) {
			((DropDownButton)widget).setIconUrl(newValue);
		}
	}
	
	/**
	 * True only when every bit of style is set in the item's style: an item with style 9 passes
	 * for 1 and for 8 but not for 2.
	 */
	private static boolean hasStyle(IToolBarItem item, int style) {
		if ((item.getStyle() & style) == style ) {
			return true;
		}
		return false;
	}
}
